/*
 * Finds the largest set of points lying on one straight line whose direction is within two degrees
 * of the target angle. Each pair of distinct points whose direction matches defines a candidate
 * line, every input point within the distance tolerance of that line is collected, and the biggest
 * group is returned.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.ArrayList;
import java.util.List;

public class CollinearGrouper {
    
    // Threshold values
    private static final double angleTolerance = 2.0;    // degrees
    private static final double distanceTolerance = 1e-4;    // absolute tolerance, square to the line

    /**
     * Direction from p1 to p2 in degrees from atan2, so it lies in -180..180; for example (0,0) to
     * (0,1) gives 90.
     */
    private static double angle(I2DCartesianPlaceable p1, I2DCartesianPlaceable p2) {
        return Math.toDegrees(Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX()));
    }

    private static boolean withinTolerance(double value, double target, double tolerance) {
        return Math.abs(value - target) <= tolerance;
    }

    public static List<I2DCartesianPlaceable> groupCollinearPoints(
            List<I2DCartesianPlaceable> points, double targetAngleDegrees) {

        List<I2DCartesianPlaceable> bestGroup = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            I2DCartesianPlaceable p1 = points.get(i);
            for (int j = i + 1; j < points.size(); j++) {
                I2DCartesianPlaceable p2 = points.get(j);
                double length = p1.distance(p2);
                // angles compared either way along the line, so vertical lines group too
                if (length == 0 || !withinTolerance(Math.IEEEremainder(angle(p1, p2) - targetAngleDegrees, 180), 0, angleTolerance)) continue;

                List<I2DCartesianPlaceable> group = new ArrayList<>();
                for (I2DCartesianPlaceable p : points) {
                    // Cross product over length is the signed distance from p to the line;
                    // p1=(0,0), p2=(2,0), p=(1,3) gives 6/2 = 3.
                    double offset = ((p2.getX() - p1.getX()) * (p.getY() - p1.getY()) - (p2.getY() - p1.getY()) * (p.getX() - p1.getX())) / length;
                    if (withinTolerance(offset, 0, distanceTolerance)) {
                        group.add(p);
                    }
                }

                // Strict comparison keeps the first of equally large groups.
                if (group.size() > bestGroup.size()) {
                    bestGroup = group;
                    if(bestGroup.size() == points.size()) return bestGroup;
                }
            }
        }

        return bestGroup;
    }

}
