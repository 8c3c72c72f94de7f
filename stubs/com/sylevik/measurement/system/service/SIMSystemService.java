// Stand-in for the host program's measurement system bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.measurement.system.service;

/** A measurement system service in SI units. */
public class SIMSystemService implements IMSystemService {

	private final IMSystemConverter converter = new SIMSystemConverter();

	@Override
	public IMSystemConverter getmSystemConverter() {
		return converter;
	}
}
