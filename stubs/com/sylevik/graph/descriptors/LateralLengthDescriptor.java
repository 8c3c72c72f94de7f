// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.descriptors;

/** The length of one lateral of a sector. */
public class LateralLengthDescriptor {

	private final double length;

	public LateralLengthDescriptor(double length) {
		this.length = length;
	}

	public double getLength() {
		return length;
	}
}
