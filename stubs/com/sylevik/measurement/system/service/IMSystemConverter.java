// Stand-in for the host program's measurement system bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.measurement.system.service;

/** Factors between the user's measurement system and SI. */
public interface IMSystemConverter {

	Double fromSILengthFactor();

	Double toSIDiameterFactor();

	Double toSourceDischarge(ELEMENTO_IRRIGUO element);
}
