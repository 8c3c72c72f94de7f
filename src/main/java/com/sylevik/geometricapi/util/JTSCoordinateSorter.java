package com.sylevik.geometricapi.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

public class JTSCoordinateSorter {

    /**
     * Greedy nearest-neighbour chain from vertices.get(0). Each step scans every remaining point,
     * so the cost grows with the square of the size.
     */
    public List<Coordinate> sortPolyline(List<Coordinate> vertices, Coordinate origin) {
        // With fewer than two vertices, the very same list instance is returned.
        if (vertices.size() < 2) return vertices;

        List<Coordinate> sortedVertices = new LinkedList<Coordinate>();

        List<Coordinate> remainingVertices = new LinkedList<Coordinate>(vertices);

        Coordinate currentVertex = vertices.get(0);

        remainingVertices.remove(0);
        sortedVertices.add(currentVertex);

        do {
            // On a tie the earliest remaining point wins. Removal is by equals, so duplicate
            // points are taken one at a time.
            currentVertex = JTSCoordinateSorter.getNearestCoordinate(remainingVertices, currentVertex);

            //remove the nearest vertex from our remaining vertices
            remainingVertices.remove(currentVertex);

            if(currentVertex!=null)sortedVertices.add(currentVertex);
        } while (!remainingVertices.isEmpty());

        // Without a reference point the chain keeps vertices.get(0) as its start.
        if (origin == null) return sortedVertices;

        //re-order so that the first vertex is closest to the specified point
        Coordinate startPoint = sortedVertices.get(0);
        Coordinate endPoint = sortedVertices.get(sortedVertices.size() - 1);

        //reverse when the last vertex is closer to the point than the first
        if (origin.distance(startPoint) > origin.distance(endPoint)) {

            List<Coordinate> reversed = new LinkedList<Coordinate>();

            for (int n = sortedVertices.size() - 1; n >= 0; n--) {
                reversed.add(sortedVertices.get(n));
            }

            return reversed;
        } else {
            return sortedVertices;
        }
    }

    public List<Coordinate> sortPolyline(List<Coordinate> vertices) {
        return sortPolyline(vertices, null);
    }

    public List<Coordinate> sort(List<Coordinate> vertices, Coordinate origin) {
        // Sorts a copy, so the input list keeps its order. The result is ordered by x, then by y.
        Coordinate[] coords = vertices.toArray(new Coordinate[]{});

        //This comparator sorts the points based first off of their x-value and then off of their y-values
        Comparator<Coordinate> comparator = (first, second) -> {
            if (first.x != second.x) {
                return Double.compare(first.x, second.x);  //use the default compare for doubles if x-values are different
            } else {
                return Double.compare(first.y, second.y);  //compare the y-values if the x-values are equal
            }
        };

        //use the sort method found in Arrays with the above comparator
        Arrays.sort(coords, comparator);

        //create new list to return
        List<Coordinate> sortedVertices = new LinkedList<Coordinate>();

        for (Coordinate coord : coords) {
            sortedVertices.add(coord);
        }

        //handle origin (an empty list has nothing to re-order)
        if (origin == null || sortedVertices.isEmpty()) return sortedVertices;

        //re-order so that the first vertex is closest to the specified point
        Coordinate startPoint = sortedVertices.get(0);
        Coordinate endPoint = sortedVertices.get(sortedVertices.size() - 1);

        //reverse when the last vertex is closer to the point than the first
        if (origin.distance(startPoint) > origin.distance(endPoint)) {

            List<Coordinate> reversed = new LinkedList<Coordinate>();

            for (int n = sortedVertices.size() - 1; n >= 0; n--) {
                reversed.add(sortedVertices.get(n));
            }

            return reversed;
        } else {
            return sortedVertices;
        }
    }

    public List<Coordinate> sort(List<Coordinate> vertices) {
        return sort(vertices, null);
    }

    /**
     * Returns null for an empty list. Any exception during the scan is printed and also yields
     * null.
     */
    public static Coordinate getNearestCoordinate(List<Coordinate> Points, Coordinate Reference) {
        try {
            Coordinate nearestPoint = null;
            Double shortestDistance = null;

            for (Coordinate thePoint : Points) {
                Double theDistance = thePoint.distance(Reference);

                // Strict less-than keeps the first of equally near points.
                if ((shortestDistance == null) || (theDistance < shortestDistance)) {
                    shortestDistance = theDistance;
                    nearestPoint = thePoint;
                }
            }

            return nearestPoint;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
