// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.interpolation;

/** Terrain heights from the plane z = a + b*x + c*y. */
public class PlaneInterpolationService implements InterpolationService {

	private final double a;
	private final double b;
	private final double c;

	/** Flat terrain at height 0. */
	public PlaneInterpolationService() {
		this(0, 0, 0);
	}

	public PlaneInterpolationService(double a, double b, double c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	@Override
	public Double getZ(double x, double y) {
		return a + b * x + c * y;
	}
}
