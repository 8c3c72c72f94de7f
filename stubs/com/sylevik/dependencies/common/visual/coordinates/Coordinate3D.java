// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.visual.coordinates;

/** A point with its height. */
public class Coordinate3D extends Coordinates {

	private Double z;

	public Coordinate3D(double x, double y, double z) {
		super(x, y);
		this.z = z;
	}

	public Double getZ() {
		return z;
	}
}
