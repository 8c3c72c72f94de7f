// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.geometry;

import java.util.ArrayList;

/** A list of points whose contains is true for a point within the tolerance of one of them. */
public class I2DCartesianPlaceableList extends ArrayList<I2DCartesianPlaceable> {

	private static final long serialVersionUID = 1L;

	private final double tolerance;

	/** Exact matching. */
	public I2DCartesianPlaceableList() {
		this(0d);
	}

	public I2DCartesianPlaceableList(Double tolerance) {
		this.tolerance = tolerance;
	}

	@Override
	public boolean contains(Object o) {
		if (!(o instanceof I2DCartesianPlaceable)) {
			return super.contains(o);
		}
		I2DCartesianPlaceable p = (I2DCartesianPlaceable) o;
		for (I2DCartesianPlaceable q : this) {
			if (q != null && q.distance(p) <= tolerance) {
				return true;
			}
		}
		return false;
	}
}
