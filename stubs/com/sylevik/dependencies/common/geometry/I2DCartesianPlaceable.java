// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.geometry;

/** A point of the plane. */
public interface I2DCartesianPlaceable {

	Double getX();

	Double getY();

	void setX(Double x);

	void setY(Double y);

	/** Euclidean distance to the other point. */
	default Double distance(I2DCartesianPlaceable other) {
		return Math.hypot(getX() - other.getX(), getY() - other.getY());
	}
}
