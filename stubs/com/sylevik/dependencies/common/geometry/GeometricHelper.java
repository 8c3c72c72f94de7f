// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.geometry;

import java.util.ArrayList;
import java.util.List;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

/** Plane geometry helpers. */
public class GeometricHelper {

	/** Euclidean distance between the two points. */
	public static double calculateDistance(I2DCartesianPlaceable a, I2DCartesianPlaceable b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	/** The point halfway between (x1, y1) and (x2, y2). */
	public static Coordinates getMidPoint(double x1, double y1, double x2, double y2) {
		return new Coordinates((x1 + x2) / 2, (y1 + y2) / 2);
	}

	/**
	 * Splits the segment into the given number of equal parts: the parts + 1 points from start to end, both ends
	 * included.
	 */
	public static List<Coordinates> splitSegmentInEqualParts(Coordinates start, Coordinates end, int parts) {
		List<Coordinates> ret = new ArrayList<Coordinates>();
		for (int i = 0; i <= parts; i++) {
			double t = (double) i / parts;
			ret.add(new Coordinates(start.getX() * (1 - t) + end.getX() * t, start.getY() * (1 - t) + end.getY() * t));
		}
		return ret;
	}

	/**
	 * Steps from start towards end by the given spacing: the parts + 1 points at 0, spacing, ... parts * spacing from
	 * start.
	 */
	public static List<Coordinates> splitSegmentInEqualParts(Coordinates start, Coordinates end, Double spacing, int parts) {
		List<Coordinates> ret = new ArrayList<Coordinates>();
		double length = calculateDistance(start, end);
		for (int i = 0; i <= parts; i++) {
			double t = i * spacing / length;
			ret.add(new Coordinates(start.getX() * (1 - t) + end.getX() * t, start.getY() * (1 - t) + end.getY() * t));
		}
		return ret;
	}
}
