/*
 * Removes near-duplicate points from lists of either coordinate type and returns a new list. Each
 * point is wrapped in an inner class whose equality allows the tolerance, and the list's contains
 * check is used to keep only the first point of each run of close points. Input order is kept, and
 * the input list is left unchanged.
 */
package com.sylevik.geometricapi.util;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

import java.util.ArrayList;
import java.util.List;

public class CoordinateFilter {

    private Double tolerance;

    public CoordinateFilter(Double tolerance) {
        this.tolerance = tolerance;
    }

    class Coordinate {

        double x;
        double y;

        public Coordinate(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Coordinate that = (Coordinate) o;

            // Points match only when both axis differences are strictly under the tolerance, so a
            // gap exactly equal to it counts as distinct. Unboxing a null tolerance here throws
            // NullPointerException.
            if (Math.abs(that.x - this.x) < tolerance && Math.abs(that.y - this.y) < tolerance) return true;

            return false;
        }

        @Override
        public int hashCode() {
            long temp;
            temp = Double.doubleToLongBits(x);
            int result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(y);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    public List<Coordinates> filterDuplicates(List<Coordinates> coordinatesList) {
        List<Coordinate> wrappedCoordinates = new ArrayList<>();

        for (Coordinates coordinates : coordinatesList) {
            wrappedCoordinates.add(new Coordinate(coordinates.getX(), coordinates.getY()));
        }

        // Keeps the first of each group of coordinates that are equal within the tolerance
        List<Coordinate> uniqueCoordinates = new ArrayList<>();
        for (Coordinate coordinate : wrappedCoordinates) {
            // Each point is compared only against points already kept. With a tolerance of 0.5 and
            // the input (0,0), (0.3,0), (0.6,0), the second point is dropped as close to (0,0).
            // The third is 0.6 from (0,0), so it is kept, even though it is only 0.3 from the
            // dropped point.
            if (!uniqueCoordinates.contains(coordinate)) uniqueCoordinates.add(coordinate);
        }

        List<Coordinates> outcoordinatesList = new ArrayList<>();

        for(Coordinate coordinate: uniqueCoordinates){
            // The output holds new objects built from the kept x and y values, not the caller's
            // instances.
            outcoordinatesList.add(new Coordinates(coordinate.x, coordinate.y));
        }

        return outcoordinatesList;
    }

    /**
     * Works the same way as filterDuplicates; only x and y are passed to the new JTS coordinates,
     * so any other field of the input is not carried over.
     */
    public List<org.locationtech.jts.geom.Coordinate> filterJTSDuplicates(List<org.locationtech.jts.geom.Coordinate> coordinatesList) {
        List<Coordinate> wrappedCoordinates = new ArrayList<>();

        for (org.locationtech.jts.geom.Coordinate jtsCoordinate : coordinatesList) {
            wrappedCoordinates.add(new Coordinate(jtsCoordinate.x, jtsCoordinate.y));
        }

        // Keeps the first of each group of coordinates that are equal within the tolerance
        List<Coordinate> uniqueCoordinates = new ArrayList<>();
        for (Coordinate coordinate : wrappedCoordinates) {
            if (!uniqueCoordinates.contains(coordinate)) uniqueCoordinates.add(coordinate);
        }

        List<org.locationtech.jts.geom.Coordinate> outcoordinatesList = new ArrayList<>();

        for(Coordinate coordinate: uniqueCoordinates){
            outcoordinatesList.add(new org.locationtech.jts.geom.Coordinate(coordinate.x, coordinate.y));
        }

        return outcoordinatesList;
    }
}
