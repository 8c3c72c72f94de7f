// Stand-in for the host program's measurement system bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.measurement.system.service;

/** Kinds of irrigation element a unit conversion can be asked for. */
public enum ELEMENTO_IRRIGUO {
	EROGATORE
}
