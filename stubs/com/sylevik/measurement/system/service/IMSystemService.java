// Stand-in for the host program's measurement system bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.measurement.system.service;

/** Host service giving the current measurement system's converter. */
public interface IMSystemService {

	IMSystemConverter getmSystemConverter();
}
