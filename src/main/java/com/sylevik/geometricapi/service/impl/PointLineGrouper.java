package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PointLineGrouper {

    public List<List<I2DCartesianPlaceable>> groupIntoLines(
        List<I2DCartesianPlaceable> points, Double angle, Double tolerance) {
            return groupIntoLines(points,angle,tolerance,null);
        }

    public List<List<I2DCartesianPlaceable>> groupIntoLines(
            List<I2DCartesianPlaceable> points, Double angle, Double tolerance, Double minSpacing) {
        return groupIntoLines(points, angle, tolerance, minSpacing, new HashMap<>());
    }

    /** Groups into the given map, whose iteration order is the order of the lines returned. */
    private List<List<I2DCartesianPlaceable>> groupIntoLines(List<I2DCartesianPlaceable> points, Double angle,
            Double tolerance, Double minSpacing, Map<Double, List<I2DCartesianPlaceable>> lines) {

        double radians = Math.toRadians(angle);
        double nx = -Math.sin(radians), ny = Math.cos(radians);

        for (var p : points) {
            double offset = p.getX() * nx + p.getY() * ny; // offset square to the lines, so vertical ones group too
            Double matchingKey = lines.keySet().stream()
                    .filter(existing -> Math.abs(existing - offset) <= tolerance)
                    .findFirst()
                    .orElse(offset);

            lines.computeIfAbsent(matchingKey, k -> new ArrayList<>()).add(p);
        }

        var multiPointLines = lines.values().stream()
                .filter(list -> list.size() > 1)
                .collect(Collectors.toList());

        List<List<I2DCartesianPlaceable>> filtered = new ArrayList<>();
        for (var line : multiPointLines) {
            filtered.add(filterMinSpacing(line, minSpacing));
        }

        return filtered;
    }

    /**
     * Splits the points into lines running at the given angle (degrees), as groupIntoLines does, in
     * the order the lines are first met: a point joins the first line within tolerance of it,
     * measured square to the line; lines with a single point are dropped, and in each line kept,
     * points closer than minSpacing to one already taken are left out.
     */
    public List<List<I2DCartesianPlaceable>> groupIntoLinesInOrder(
            List<I2DCartesianPlaceable> points, Double angle, double tolerance, double minSpacing) {
        return groupIntoLines(points, angle, tolerance, minSpacing, new LinkedHashMap<>());
    }

    private List<I2DCartesianPlaceable> filterMinSpacing(
        List<I2DCartesianPlaceable> line, Double minSpacing) {

        // Sort by X, then Y
        line.sort(Comparator.comparingDouble(I2DCartesianPlaceable::getX)
                            .thenComparingDouble(I2DCartesianPlaceable::getY));
        
        if(minSpacing == null) return line;

        List<I2DCartesianPlaceable> result = new ArrayList<>();

        for (I2DCartesianPlaceable p : line) {
            boolean farEnough = true;
            for (I2DCartesianPlaceable accepted : result) {
                if (distance(accepted, p) < minSpacing) {
                    farEnough = false;
                    break;
                }
            }
            if (farEnough) {
                result.add(p);
            }
        }

        return result;
    }

    private double distance(I2DCartesianPlaceable p1, I2DCartesianPlaceable p2) {
        double dx = p1.getX() - p2.getX();
        double dy = p1.getY() - p2.getY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static String stringKey;

    public static void setStringKey(String key) {
        stringKey = key;
    }

    public static String getStringKey() {
        return stringKey;
    }

    static {
        if (getStringKey() == null) {
            setStringKey("");
        }
    }

}
