// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.geometry;

/** A segment between two points. */
public class Segment {

	private final I2DCartesianPlaceable start;
	private final I2DCartesianPlaceable end;

	public Segment(I2DCartesianPlaceable start, I2DCartesianPlaceable end) {
		this.start = start;
		this.end = end;
	}

	public Double getLenght() {
		return start.distance(end);
	}

	public I2DCartesianPlaceable getStart() {
		return start;
	}

	public I2DCartesianPlaceable getEnd() {
		return end;
	}
}
