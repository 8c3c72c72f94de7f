/*
 * Builds a visibility graph: findValidSegments gathers the start, the goal and every obstacle
 * vertex, tests each ordered pair with isSegmentClear, and returns a weighted edge for each clear
 * pair. isSegmentClear reads and fills a static cache that findValidSegments empties at the start
 * of each call. isSegmentOfPath separately checks whether a segment lies along a given coordinate
 * path.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.test.TestingUtils;
import com.sylevik.geometricapi.intersection.Intersector;
import com.sylevik.geometricapi.util.JTSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.Polygon;

public class SegmentVisibility {

    /**
     * Cleared on every call of findValidSegments, so it holds only the current obstacles' answers;
     * entries are stored for both directions.
     */
    private static final Map<Coordinate, Map<Coordinate, Boolean>> visibilityCache = new HashMap<>();

    public static List<VisibilityEdge> findValidSegments(List<Geometry> obstacles, Coordinate start, Coordinate goal) {
        List<VisibilityEdge> segments = new ArrayList<>();
        boolean cacheEnabled = VisibilityEdge.isCacheEnabled();
        visibilityCache.clear();

        // A HashSet keeps one copy of each vertex that several obstacles share or that is repeated
        // to close a ring, since Coordinate equality compares only x and y.
        Set<Coordinate> allCoordinates = collectOtherCoordinates(obstacles, start, goal);
        allCoordinates.add(start);
        allCoordinates.add(goal);

        // Ordered pairs are tested, so a clear pair yields two edges, a to b and b to a; with
        // caching on, the second direction is answered from the cache.
        for (Coordinate a : allCoordinates) {
            for (Coordinate b : allCoordinates) {
                if (!a.equals(b) && isSegmentClear(a, b, obstacles)) {
                    double cost = segmentLength(a, b);
                    segments.add(new VisibilityEdge(a, b, cost));
                }
            }
        }

        return segments;
    }

    private static Set<Coordinate> collectOtherCoordinates(List<Geometry> geometries, Coordinate start, Coordinate goal) {
        boolean debug = VisibilityEdge.isDebugEnabled();
        Set<Coordinate> coordinates = new HashSet<>();
        for (Geometry geom : geometries) {
            for (Coordinate c : geom.getCoordinates()) {
                if (!c.equals(start) && !c.equals(goal)) {
                    coordinates.add(c);
                }
            }
        }
        return coordinates;
    }

    private static boolean isSegmentClear(Coordinate a, Coordinate b, List<Geometry> obstacles) {
        boolean cacheEnabled = VisibilityEdge.isCacheEnabled();
        // The cache is read only when caching is enabled.
        if (cacheEnabled && visibilityCache.containsKey(a) && visibilityCache.get(a).containsKey(b)) {
            return visibilityCache.get(a).get(b);
        }

        LineSegment segment = new LineSegment(a, b);

        for (Geometry geometry : obstacles) {
            // A null or empty result, or exactly one intersection, leaves this obstacle
            // non-blocking; only several intersections are examined further.
            List<?> intersections = Intersector.findIntersection(geometry, segment);
            if (intersections != null && !intersections.isEmpty()) {
                if (intersections.size() > 1) {
                    // Assumes every obstacle is a Polygon. Several intersections block unless both
                    // ends lie on the same polygon edge, whether caching is enabled or not.
                    if (!JTSUtil.arePointsOnSameEdge((Polygon) geometry, a, b)) {
                        cacheVisibility(a, b, false);
                        return false;
                    }
                }
            }
        }

        // Reached only after every obstacle has passed, and written whether or not caching is
        // enabled.
        cacheVisibility(a, b, true);
        return true;
    }

    private static void cacheVisibility(Coordinate a, Coordinate b, boolean value) {
        // computeIfAbsent creates each inner map on first use, so neither end needs an earlier
        // entry.
        visibilityCache.computeIfAbsent(a, k -> new HashMap<>()).put(b, value);
        visibilityCache.computeIfAbsent(b, k -> new HashMap<>()).put(a, value);
    }

    private static double segmentLength(Coordinate a, Coordinate b) {
        // Euclidean distance in x and y only; for example, (0,0) to (3,4) costs 5.
        return a.distance(b);
    }

    /**
     * Checks whether the segment between the two given coordinates matches, in either direction,
     * two consecutive coordinates of the path, as compared by TestingUtils.findPosition.
     */
    public static boolean isSegmentOfPath(Coordinate aInput, Coordinate bInput, List<Coordinate> path) {
        boolean cacheEnabled = VisibilityEdge.isCacheEnabled();
        // A path with fewer than two coordinates has no segment, so the loop never runs and the
        // result is false.
        for (int i = 0; i < path.size() - 1; i++) {
            Coordinate pathA = path.get(i);
            Coordinate pathB = path.get(i + 1);
            // Each end is matched with TestingUtils.findPosition on the raw x and y values rather
            // than with Coordinate equality.
            boolean straightway = TestingUtils.findPosition(aInput.x, aInput.y, pathA.x, pathA.y)
                    && TestingUtils.findPosition(bInput.x, bInput.y, pathB.x, pathB.y);
            boolean reverseWay = TestingUtils.findPosition(bInput.x, bInput.y, pathA.x, pathA.y)
                    && TestingUtils.findPosition(aInput.x, aInput.y, pathB.x, pathB.y);
            if (straightway || reverseWay) {
                return true;
            }
        }
        return false;
    }
}
