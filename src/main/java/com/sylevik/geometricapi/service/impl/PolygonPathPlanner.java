/*
 * Plans an order for visiting coordinates and filters coordinates by ray casting against a
 * polygon. The path starts at the first sweepline coordinate and repeatedly steps to the nearest
 * unvisited one. It is then repaired in place by reversing stretches between crossing segments
 * until no pair crosses. Separately, coordinates are kept only if a long ray from them at a given
 * angle crosses at most one polygon edge.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

public class PolygonPathPlanner {

    public List<Coordinate> nearestNeighbourPath(Polygon polygon, List<Coordinate> sweepline) {

        List<Coordinate> path = new ArrayList<>();
        // Coordinates with equal x and y collapse in this set, so each such position appears once
        // in the path; an empty sweepline fails at get(0).
        Set<Coordinate> pending = new HashSet<>(sweepline);

        // Start from first coordinate
        Coordinate current = sweepline.get(0);
        path.add(current);
        pending.remove(current);

        while (!pending.isEmpty()) {
            Coordinate nearest = nearestCoordinate(current, pending);
            path.add(nearest);
            current = nearest;
            pending.remove(current);
        }

        removeCrossings(polygon, path);

        return path;
    }

    /**
     * Linear scan; returns null for an empty set, and on a tie keeps whichever coordinate the set
     * yields first.
     */
    public Coordinate nearestCoordinate(Coordinate current, Set<Coordinate> pending) {
        Coordinate closest = null;
        double minDistance = Double.MAX_VALUE;
        
        for (Coordinate c : pending) {
            double distance = current.distance(c);
            if (distance < minDistance) {
                minDistance = distance;
                closest = c;
            }
        }
        
        return closest;
    }

    public static void removeCrossings(Polygon polygon, List<Coordinate> path) {

        GeometryFactory geometryFactory = new GeometryFactory();
        boolean crossingFound;

        do {
            crossingFound = false;

            // Only non-adjacent segments are paired, since neighbours share an endpoint; for
            // A(0,0),B(1,1),C(1,0),D(0,1), AB crosses CD, and reversing B..C gives A,C,B,D with no
            // crossing.
            for (int i = 0; i < path.size() - 2; i++) {
                LineString segment1 = geometryFactory.createLineString(new Coordinate[]{path.get(i), path.get(i+1)});

                for (int j = i+2; j < path.size() - 1; j++) {
                    LineString segment2 = geometryFactory.createLineString(new Coordinate[]{path.get(j), path.get(j+1)});
                    
                    if (segment1.crosses(segment2)) {
                        // 2-opt: reversing the stretch between the two segments uncrosses them and
                        // shortens the path, so the rounds come to an end
                        Collections.reverse(path.subList(i+1, j+1));
                        // Segment i is rebuilt because the reversal changed its end point.
                        segment1 = geometryFactory.createLineString(new Coordinate[]{path.get(i), path.get(i+1)});
                        crossingFound = true;
                    }
                }
            }
        } while (crossingFound);
    }

    /**
     * Angle is in radians, as hasClearRay passes it straight to cos and sin; kept coordinates stay
     * in their input order.
     */
    public List<Coordinate> removeBlockedCoordinates(Polygon polygon, List<Coordinate> coordinates, double angle) {
        GeometryFactory geometryFactory = new GeometryFactory();

        List<Coordinate> clearCoordinates = new ArrayList<>();
        
        for (Coordinate coord : coordinates) {
            if (hasClearRay(polygon, coord, angle)) {
                clearCoordinates.add(coord);
            }
        }

        return clearCoordinates;
    }

    public static boolean hasClearRay(Polygon polygon, Coordinate point, double angle) {

        GeometryFactory geometryFactory = new GeometryFactory();
        // Edges farther than this along the ray are never counted.
        double rayLength = 10000.0;  // arbitrarily large value

        // Start from the point and extend in the direction of the angle
        double endX = point.x + rayLength * Math.cos(angle);
        double endY = point.y + rayLength * Math.sin(angle);
        Coordinate rayEnd = new Coordinate(endX, endY);
        LineString ray = geometryFactory.createLineString(new Coordinate[]{point, rayEnd});

        int crossingCount = 0;
        
        // Edges ring by ring, the shell's then each hole's, so no edge joins two rings.
        for (int r = 0; r <= polygon.getNumInteriorRing(); r++) {
            // Ring coordinate arrays repeat the first point at the end, so length minus one edges
            // close each ring.
            Coordinate[] ring = (r == 0 ? polygon.getExteriorRing() : polygon.getInteriorRingN(r - 1)).getCoordinates();
            for (int i = 0; i < ring.length - 1; i++) {
                LineString polygonEdge = geometryFactory.createLineString(new Coordinate[]{
                    ring[i], 
                    ring[i+1]
                });

                // crosses needs the interiors to meet, so a ray that only touches an edge's end,
                // or starts on the edge, adds nothing.
                if (ray.crosses(polygonEdge)) {
                    crossingCount++;
                }
            }
        }

        // If the ray only crosses the edge once (or less), we can consider it clear
        return crossingCount <= 1;
    }
}
