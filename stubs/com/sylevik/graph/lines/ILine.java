// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.lines;

import java.util.List;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** An ordered list of points. */
public interface ILine {

	List<I2DCartesianPlaceable> getPoints();

	boolean isEmpty();

	/** A copy ordered along the line, starting at the end nearest the given point. */
	ILine sort(I2DCartesianPlaceable ref);
}
