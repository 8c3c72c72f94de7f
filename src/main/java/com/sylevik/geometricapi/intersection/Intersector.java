package com.sylevik.geometricapi.intersection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.locationtech.jts.algorithm.LineIntersector;
import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.algorithm.locate.SimplePointInAreaLocator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Location;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.util.LinearComponentExtracter;
import org.locationtech.jts.geom.util.PointExtracter;

public class Intersector {

    /** Points closer than this are one point. */
    private static final double TOLERANCE = 1e-9;

    /**
     * Points where the segment meets the geometry's boundary: the rings of a polygon, the lines of
     * a linear geometry, and any point of a puntal one. Where the segment runs along an edge, both
     * ends of the shared part are given. The result is never null, holds no point twice and is
     * ordered along the segment from p0; each point is a new Coordinate.
     */
    public static List<Coordinate> findIntersection(Geometry geometry, LineSegment segment) {
        List<Coordinate> found = new ArrayList<>();
        LineIntersector intersector = new RobustLineIntersector();
        for (Object line : LinearComponentExtracter.getLines(geometry)) {
            Coordinate[] coords = ((LineString) line).getCoordinates();
            for (int i = 0; i < coords.length - 1; i++) {
                intersector.computeIntersection(segment.p0, segment.p1, coords[i], coords[i + 1]);
                for (int k = 0; k < intersector.getIntersectionNum(); k++) {
                    found.add(new Coordinate(intersector.getIntersection(k)));
                }
            }
        }
        for (Object point : PointExtracter.getPoints(geometry)) {
            Coordinate c = ((Point) point).getCoordinate();
            if (c != null && segment.distance(c) <= TOLERANCE) {
                found.add(new Coordinate(c));
            }
        }
        found.sort(Comparator.comparingDouble(segment::projectionFactor));
        List<Coordinate> result = new ArrayList<>();
        for (Coordinate c : found) {
            if (result.isEmpty() || result.get(result.size() - 1).distance(c) > TOLERANCE) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * @return the point the two segments share (one of them where they overlap), or null where
     *         they do not meet
     */
    public static Coordinate findIntersection(LineSegment first, LineSegment second) {
        return first.intersection(second);
    }

    /**
     * @return whether the point lies in the geometry's area, its boundary included
     */
    public static boolean isPointInsidePolygon(Geometry geometry, Coordinate point) {
        return SimplePointInAreaLocator.locate(point, geometry) != Location.EXTERIOR;
    }
}
