package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.GeometricHelper;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.helpers.I2DCartesianSorter;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.utils.IGraphGeometryEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.algorithm.hull.ConcaveHull;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public class GeometryEngine implements IGraphGeometryEngine {

    private static final String sessionParameterName;

    @Override
    public Geometry calculateConcaveHull(List<INetworkNode> points) {
        Coordinate[] coordinates = new Coordinate[points.size()];
        for(int i=0; i < points.size(); i++) {
            var node = points.get(i);
            coordinates[i] = new Coordinate(node.getX(), node.getY());
        }
        var geometry = JTSUtil.getGeometry(coordinates);
        ConcaveHull hull = new ConcaveHull(geometry);
        return hull.getHull();
    }

    @Override
    public List<I2DCartesianPlaceable> sortPolyline(List<I2DCartesianPlaceable> coordinatesList,
            I2DCartesianPlaceable origin) {

        // Sort the points
        List<I2DCartesianPlaceable> sortedPoints = new I2DCartesianSorter().sort(coordinatesList);
        
        if (origin != null) {
                
                // Determine the distances between the origin and the starting and ending points
                I2DCartesianPlaceable startPoint = sortedPoints.get(0);
                I2DCartesianPlaceable endPoint = sortedPoints.get(sortedPoints.size() - 1);
                
                double distanceToStart = GeometricHelper.calculateDistance(origin, startPoint);
                double distanceToEnd = GeometricHelper.calculateDistance(origin, endPoint);
                
                // If the end point is closer to the origin, reverse the point list
                if (distanceToStart > distanceToEnd) {
                    List<I2DCartesianPlaceable> reversedPoints = new LinkedList<>();
                    for (int i = sortedPoints.size() - 1; i >= 0; i--) {
                        reversedPoints.add(sortedPoints.get(i));
                    }
                    return reversedPoints;
                }
        }

        return sortedPoints;
    }

    
    public List<I2DCartesianPlaceable> sortPolyline(List<I2DCartesianPlaceable> coordinatesList) {
        return sortPolyline(coordinatesList, null);
    }

    public List<I2DCartesianPlaceable> sort(List<I2DCartesianPlaceable> coordinatesList,
    I2DCartesianPlaceable origin) {

    // Convert the list to an array for in-place sorting
    I2DCartesianPlaceable[] coordinates = coordinatesList.toArray(new I2DCartesianPlaceable[0]);

    // Sort the list, first by x, and if x matches, then by y
    Arrays.sort(coordinates, (first, second) -> {
        if (!first.getX().equals(second.getX())) {
            return Double.compare(first.getX(), second.getX());
        } else {
            return Double.compare(first.getY(), second.getY());
        }
    });

    // Convert the sorted array back to a List
    List<I2DCartesianPlaceable> sortedCoordinatesList = new LinkedList<>();
    for (I2DCartesianPlaceable coordinate : coordinates) {
        sortedCoordinatesList.add(coordinate);
    }

    // If an origin is provided, check if the row should be reversed
    if (origin != null) {
        // Determine the distances between the origin and the starting and ending points
        I2DCartesianPlaceable startPoint = sortedCoordinatesList.get(0);
        I2DCartesianPlaceable endPoint = sortedCoordinatesList.get(sortedCoordinatesList.size() - 1);

        double distanceToStart = GeometricHelper.calculateDistance(origin, startPoint);
        double distanceToEnd = GeometricHelper.calculateDistance(origin, endPoint);

        // If the end point is closer to the origin, reverse the point list
        if (distanceToStart > distanceToEnd) {
            List<I2DCartesianPlaceable> reversedPoints = new LinkedList<>();
            for (int i = sortedCoordinatesList.size() - 1; i >= 0; i--) {
                reversedPoints.add(sortedCoordinatesList.get(i));
            }
            return reversedPoints;
        }
    }

    return sortedCoordinatesList;
    }

    public List<I2DCartesianPlaceable> sortByAngle(List<I2DCartesianPlaceable> coordinatesList,
            I2DCartesianPlaceable origin, Double angleRad) {

        // Create a copy of the list so we don't modify the original
        List<I2DCartesianPlaceable> sortedCoordinatesList = new LinkedList<>(coordinatesList);

        // Define the direction of the line
        double directionX = Math.cos(angleRad);
        double directionY = Math.sin(angleRad);

        // Sort the coordinates based on their projection onto the line
        Collections.sort(sortedCoordinatesList, new ProjectionComparator(directionX, directionY));

        // Create the sorted list
        List<I2DCartesianPlaceable> sortedList = new LinkedList<>();
        for (I2DCartesianPlaceable coordinate : sortedCoordinatesList) {
            sortedList.add(coordinate);
        }

        // If an origin is provided, check if the row should be reversed
        if (origin != null) {
            // Determine the distances between the origin and the starting and ending points
            I2DCartesianPlaceable startPoint = sortedList.get(0);
            I2DCartesianPlaceable endPoint = sortedList.get(sortedList.size() - 1);

            double distanceToStart = GeometricHelper.calculateDistance(origin, startPoint);
            double distanceToEnd = GeometricHelper.calculateDistance(origin, endPoint);

            // If the end point is closer to the origin, reverse the point list
            if (distanceToStart > distanceToEnd) {
                List<I2DCartesianPlaceable> reversedPoints = new LinkedList<>();
                for (int i = sortedList.size() - 1; i >= 0; i--) {
                    reversedPoints.add(sortedList.get(i));
                }
                return reversedPoints;
            }
        }

        return sortedList;
    }

    public List<I2DCartesianPlaceable> sort(List<I2DCartesianPlaceable> coordinatesList) {
        return sort(coordinatesList, null);
    }
    
    @Override
    public List<ITerrainBound> sortTerrainsByCentroids(List<ITerrainBound> terrains, Double preferenceRad) {
        Map<I2DCartesianPlaceable, ITerrainBound> map = new HashMap<>();
        List<ITerrainBound> result = new ArrayList<>();
        if(terrains.size() <= 1) {//if there is only one or none, no sort is necessary
            result.addAll(terrains);
            return result;
        }
        List<I2DCartesianPlaceable> sortableCentroids = new ArrayList<>();
        for (ITerrainBound terrainBound : terrains) {
            Coordinate centre = terrainBound.getEnvelope().centre();
            Coordinates centroid = new Coordinates(centre.x, centre.y);
            sortableCentroids.add(centroid);
            map.put(centroid, terrainBound);
        }

        List<I2DCartesianPlaceable> sorted;

        I2DCartesianPlaceable origin = (I2DCartesianPlaceable)
            ((INetwork)SessionFactory.getSessionInstance().getParameterCurrentValue(sessionParameterName)).getNetworkSource();

        if (preferenceRad != null) {
            sorted = sortByAngle(sortableCentroids, origin, preferenceRad);
        } else {
            sorted = sort(sortableCentroids, origin);
        }
        for (I2DCartesianPlaceable sortedCentroid : sorted) {
            result.add(map.get(sortedCentroid));
        }

        return result;
    }

    private static String stringKey;

    public static void setStringKey(String key) {
        stringKey = key;
    }

    public static String getStringKey() {
        return stringKey;
    }
    
    // Decodes the constant used as the session parameter name
    static {
        if (getStringKey() == null) {
            setStringKey("");
        }
        char[] keyChars = "".toCharArray();
        int length = keyChars.length;
        int i = 0;
        while (i < length) {
            keyChars[i] = (char) (keyChars[i] ^ (6 ^ (i % 7 == 0 ? 'V' : 
                                              i % 7 == 1 ? 'p' : 
                                              i % 7 == 2 ? 'e' : 
                                              i % 7 == 3 ? '5' : 
                                              i % 7 == 4 ? '&' : 
                                              i % 7 == 5 ? 'Y' : '\u007F')));
            i++;
        }
    
        sessionParameterName = new String(keyChars).intern();
    }
    
}
