package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.ArrayList;
import java.util.List;

public class CollinearGrouper {
    
    // Threshold values
    private static final double angleTolerance = 2.0;    // degrees
    private static final double distanceTolerance = 1e-4;    // absolute tolerance for Y

    private static double slope(I2DCartesianPlaceable p1, I2DCartesianPlaceable p2) {
        return (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
    }

    private static boolean withinTolerance(double value, double target, double tolerance) {
        return Math.abs(value - target) <= tolerance;
    }

    public static List<I2DCartesianPlaceable> groupCollinearPoints(
            List<I2DCartesianPlaceable> points, double targetAngleDegrees) {

        List<I2DCartesianPlaceable> bestGroup = new ArrayList<>();
        double targetSlope = Math.tan(Math.toRadians(targetAngleDegrees));

        for (int i = 0; i < points.size(); i++) {
            I2DCartesianPlaceable p1 = points.get(i);
            for (int j = i + 1; j < points.size(); j++) {
                double slope = slope(p1, points.get(j));
                if (!withinTolerance(slope, targetSlope, Math.tan(Math.toRadians(angleTolerance)))) continue;

                double intercept = p1.getY() - slope * p1.getX();

                List<I2DCartesianPlaceable> group = new ArrayList<>();
                for (I2DCartesianPlaceable p : points) {
                    double expectedY = slope * p.getX() + intercept;
                    if (withinTolerance(p.getY(), expectedY, distanceTolerance)) {
                        group.add(p);
                    }
                }

                if (group.size() > bestGroup.size()) {
                    bestGroup = group;
                    if(bestGroup.size() == points.size()) return bestGroup;
                }
            }
        }

        return bestGroup;
    }

}
