// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.lines;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.locationtech.jts.geom.LineSegment;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** The line along which hydrants are connected. */
public class HydrantLine extends Line {

	@Override
	protected Line create() {
		return new HydrantLine();
	}

	/** Adds the line's points not held yet. */
	public void addLine(Line line) {
		for (I2DCartesianPlaceable point : line.getPoints()) {
			if (!contains(point)) add(point);
		}
	}

	/**
	 * Moves every point (each object once) by the distance perpendicular to the segment: a
	 * positive distance moves it to the segment's left.
	 */
	public void shift(LineSegment segment, Double distance) {
		double len = segment.getLength();
		double nx = -(segment.p1.y - segment.p0.y) / len * distance;
		double ny = (segment.p1.x - segment.p0.x) / len * distance;
		Set<I2DCartesianPlaceable> moved = Collections.newSetFromMap(new IdentityHashMap<I2DCartesianPlaceable, Boolean>());
		for (I2DCartesianPlaceable point : points) {
			if (moved.add(point)) {
				point.setX(point.getX() + nx);
				point.setY(point.getY() + ny);
			}
		}
	}
}
