// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.interpolation;

/** Host service giving the terrain height at a point. */
public interface InterpolationService {

	Double getZ(double x, double y);
}
