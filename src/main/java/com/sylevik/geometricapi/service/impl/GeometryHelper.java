/*
 * Static JTS helpers with no shared state. rangePolygon writes every vertex in the skew basis of
 * the two directions and builds the parallelogram from the extreme coefficients. span divides area
 * by envelope height, and isConvex compares a polygon's area with its convex hull's.
 */
package com.sylevik.geometricapi.service.impl;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

/**
 * Geometry helpers for PartitionBuilder's slanted ranges.
 */
public class GeometryHelper {

	/**
	 * The smallest parallelogram holding the geometry whose sides run along angle and rangeAngle
	 * (radians). When the two directions are parallel, the second side is taken perpendicular to
	 * angle, giving the bounding rectangle along angle. Turned by -angle, its sides along angle
	 * become horizontal.
	 */
	public static Geometry rangePolygon(Geometry geometry, Double angle, Double rangeAngle) {
		double ux = Math.cos(angle);
		double uy = Math.sin(angle);
		double vx = Math.cos(rangeAngle);
		double vy = Math.sin(rangeAngle);
		// det is the cross product of u and v. Near zero the directions are parallel and cannot
		// span the plane, so v becomes u turned a quarter turn anticlockwise, whose cross product
		// with u is exactly 1.
		double det = ux * vy - uy * vx;
		if (Math.abs(det) < 1e-9) {
			vx = -uy;
			vy = ux;
			det = 1;
		}
		// Each vertex c is written as s·u + t·v; the extremes of s and t bound the parallelogram.
		double sMin = Double.POSITIVE_INFINITY;
		double sMax = Double.NEGATIVE_INFINITY;
		double tMin = Double.POSITIVE_INFINITY;
		double tMax = Double.NEGATIVE_INFINITY;
		for (Coordinate c : geometry.getCoordinates()) {
			// Cramer's rule solves c = s·u + t·v. With angle 0 and rangeAngle π/2, u = (1,0), v =
			// (0,1) and det = 1, so s = x, t = y and the result is the envelope.
			double s = (c.x * vy - vx * c.y) / det;
			double t = (ux * c.y - uy * c.x) / det;
			sMin = Math.min(sMin, s);
			sMax = Math.max(sMax, s);
			tMin = Math.min(tMin, t);
			tMax = Math.max(tMax, t);
		}
		Coordinate first = corner(sMin, tMin, ux, uy, vx, vy);
		// The ring closes on a copy of its first corner, as createPolygon needs a closed ring.
		return geometry.getFactory().createPolygon(new Coordinate[] {
				first,
				corner(sMax, tMin, ux, uy, vx, vy),
				corner(sMax, tMax, ux, uy, vx, vy),
				corner(sMin, tMax, ux, uy, vx, vy),
				new Coordinate(first) });
	}

	private static Coordinate corner(double s, double t, double ux, double uy, double vx, double vy) {
		return new Coordinate(s * ux + t * vx, s * uy + t * vy);
	}

	/**
	 * The mean horizontal width: area over envelope height. For a range polygon turned so that
	 * two sides are horizontal, it is the length of those sides. A geometry with no height gives
	 * its envelope width.
	 */
	public static Double span(Geometry geometry) {
		Envelope envelope = geometry.getEnvelopeInternal();
		if (envelope.getHeight() == 0) {
			return envelope.getWidth();
		}
		return geometry.getArea() / envelope.getHeight();
	}

	/**
	 * Whether the polygon fills its convex hull, up to rounding (a relative 1e-9 of the area).
	 */
	public static boolean isConvex(Polygon polygon) {
		double hullArea = polygon.convexHull().getArea();
		// A hole lowers getArea but not the hull's area, so a polygon with a hole counts as not
		// convex.
		return hullArea - polygon.getArea() <= 1e-9 * hullArea;
	}
}
