/*
 * Finds where a line segment meets a JTS geometry's boundary, with tolerances that absorb small
 * errors in how segments are drawn. findIntersection(geometry, segment) collects candidate points
 * from every edge of every linear component and from every point. It then sorts them along the
 * segment and drops near-duplicates. findInsideParts pairs those points into the pieces of the
 * segment lying inside the geometry, testing each piece's midpoint with isPointInsidePolygon.
 */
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
     * Lines are drawn with their direction truncated to 4 decimals (JTSUtil.getLineSegment): a
     * point along a segment is known to within this share of its distance from the middle.
     */
    private static final double DIRECTION_TOLERANCE = 2e-4;

    /**
     * Points where the segment meets the geometry's boundary: the rings of a polygon, the lines of
     * a linear geometry, and any point of a puntal one. Where the segment runs along an edge, both
     * ends of the shared part are given. An edge with an end within tolerance(middle, end) of the
     * segment meets it at that end alone, and an end of the segment within TOLERANCE of an edge
     * meets it there. The result is never null, holds no point twice and is ordered along the
     * segment from p0; each point is a new Coordinate.
     */
    public static List<Coordinate> findIntersection(Geometry geometry, LineSegment segment) {
        List<Coordinate> found = new ArrayList<>();
        Coordinate middle = segment.midPoint();
        LineIntersector intersector = new RobustLineIntersector();
        for (Object line : LinearComponentExtracter.getLines(geometry)) {
            Coordinate[] coords = ((LineString) line).getCoordinates();
            for (int i = 0; i < coords.length - 1; i++) {
                // A vertex near the segment counts as the meeting point itself, so a line passing
                // a corner gives that corner and not a second, slightly different crossing.
                boolean touches = addIfNear(found, coords[i], segment, tolerance(middle, coords[i]));
                touches |= addIfNear(found, coords[i + 1], segment, tolerance(middle, coords[i + 1]));
                // The exact crossing is computed only when neither end is near; overlapping
                // collinear segments give two points here.
                if (!touches) {
                    intersector.computeIntersection(segment.p0, segment.p1, coords[i], coords[i + 1]);
                    for (int k = 0; k < intersector.getIntersectionNum(); k++) {
                        found.add(new Coordinate(intersector.getIntersection(k)));
                    }
                }
                LineSegment edge = new LineSegment(coords[i], coords[i + 1]);
                // Adds an end of the segment that lies on an edge's interior, as when the segment
                // stops on the boundary.
                addIfNear(found, segment.p0, edge, TOLERANCE);
                addIfNear(found, segment.p1, edge, TOLERANCE);
            }
        }
        for (Object point : PointExtracter.getPoints(geometry)) {
            Coordinate c = ((Point) point).getCoordinate();
            if (c != null && segment.distance(c) <= TOLERANCE) {
                found.add(new Coordinate(c));
            }
        }
        // Sorting by position along the segment puts near-equal points next to each other, so the
        // pass below only has to compare each point with the last one kept.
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
     * The ends of the parts of the segment inside the geometry (its boundary included), in pairs:
     * each part's start, then its end, ordered along the segment from p0.
     */
    public static List<Coordinate> findInsideParts(Geometry geometry, LineSegment segment) {
        List<Coordinate> hits = findIntersection(geometry, segment);
        List<Coordinate> ends = new ArrayList<>();
        // For the segment (-5,5) to (45,5) across HostExample's field, the hits are (0,5) and
        // (40,5). Their midpoint (20,5) is inside, so (0,5) opens a part, and since the list ends
        // with the part still open, (40,5) closes it.
        for (int i = 0; i + 1 < hits.size(); i++) {
            boolean inside = isPointInsidePolygon(geometry, new LineSegment(hits.get(i), hits.get(i + 1)).midPoint());
            // a part starts where an inside piece follows an outside one, and ends where it stops
            if (inside == (ends.size() % 2 == 0)) {
                ends.add(hits.get(i));
            }
        }
        // A part still open after the last piece is closed at the last hit; an empty or
        // single-point hit list yields no parts.
        if (ends.size() % 2 == 1) {
            ends.add(hits.get(hits.size() - 1));
        }
        return ends;
    }

    /** TOLERANCE, and DIRECTION_TOLERANCE of the point's distance from the segment's middle. */
    private static double tolerance(Coordinate middle, Coordinate point) {
        // A vertex 1000 from the middle gets 1e-9 + 0.2 of slack, since a truncated direction
        // drifts further from the true line the further it is followed.
        return TOLERANCE + DIRECTION_TOLERANCE * middle.distance(point);
    }

    /** Adds the point where it lies within tolerance of the segment; says whether it does. */
    private static boolean addIfNear(List<Coordinate> found, Coordinate point, LineSegment segment, double tolerance) {
        boolean near = segment.distance(point) <= tolerance;
        if (near) {
            found.add(new Coordinate(point));
        }
        return near;
    }

    /**
     * @return the point the two segments share (one of them where they overlap), or null where
     *         they do not meet
     */
    public static Coordinate findIntersection(LineSegment first, LineSegment second) {
        return first.intersection(second);
    }

    /**
     * @return whether the point lies in the geometry's area, its boundary (within TOLERANCE) included
     */
    public static boolean isPointInsidePolygon(Geometry geometry, Coordinate point) {
        // The boundary distance test also admits points just outside, within TOLERANCE, which the
        // locator alone reports as exterior.
        return SimplePointInAreaLocator.locate(point, geometry) != Location.EXTERIOR
                || geometry.getBoundary().distance(geometry.getFactory().createPoint(point)) <= TOLERANCE;
    }
}
