// Stand-in for the host program's measurement system bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.measurement.system.service;

/** The converter of the SI system: every factor is 1. */
public class SIMSystemConverter implements IMSystemConverter {

	@Override
	public Double fromSILengthFactor() {
		return 1.0;
	}

	@Override
	public Double toSIDiameterFactor() {
		return 1.0;
	}

	@Override
	public Double toSourceDischarge(ELEMENTO_IRRIGUO element) {
		return 1.0;
	}
}
