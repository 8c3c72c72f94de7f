/*
 * Cuts a polygon along a direction chosen from its edge directions. The angle of every
 * non-degenerate edge is collected, a test angle clear of all of them is searched, and a copy is
 * rotated so that direction is horizontal. The copy is then split by area and both parts are
 * rotated back.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.List;

public class EdgeAlignedSplitter extends AbstractPolygonSplitter {

    // searches ever finer angle steps for an angle that keeps a full step away from every edge direction
    private double findEdgeAlignedAngle(CoordinatePolygon polygon) {
        boolean guard = FixedAngleSplitter.isInitialized();
        List<Double> angles = new ArrayList<>();
        boolean flag = guard;
        int i = 0;

        while (!flag || i < polygon.size()) {
            if (this.isDistinctPoint(polygon.vertexAt(i),
                    polygon.vertexAt((i + 1) % polygon.size()))) {
                // angleBetween puts the lower endpoint first and uses acos, so each stored angle
                // lies in [0, π], and an edge and its reverse give the same value.
                angles.add(this.angleBetween(polygon.vertexAt(i),
                        polygon.vertexAt((i + 1) % polygon.size())));
            }

            ++i;
            flag = true;
        }

        // The search starts with step π/2 and the two test angles 0 and π/2; each round halves the
        // step and doubles the count, so the next round tests 0, π/4, π/2 and 3π/4.
        double angleStep = Math.PI / 2;
        int subAngles = 2;

        // The only exit is the return inside; with no stored angles the first test angle 0 is
        // accepted, since minDeltaAngle stays 2π.
        while (true) {
            boolean flag1 = guard;
            int k = 0;

            while (!flag1 || k < subAngles) {
                double minDeltaAngle = 2 * Math.PI;
                double testAngle = k * angleStep;
                boolean flag2 = guard;
                int j = 0;

                while (!flag2 || j < angles.size()) {
                    // Comparing against the angle and its shifts by ±π treats a direction and its
                    // opposite as the same line.
                    minDeltaAngle = Math.min(minDeltaAngle, Math.abs(testAngle - (angles.get(j) - Math.PI)));
                    minDeltaAngle = Math.min(minDeltaAngle, Math.abs(testAngle - angles.get(j)));
                    minDeltaAngle = Math.min(minDeltaAngle, Math.abs(testAngle - (angles.get(j) + Math.PI)));
                    ++j;
                    flag2 = true;
                }

                // The tolerance lets a test exactly one step from an edge pass despite rounding;
                // for a single edge at angle 0, test 0 is rejected (distance 0) and π/2 is
                // accepted (distance π/2).
                if (minDeltaAngle >= angleStep - 0.00001) {
                    return testAngle;
                }

                ++k;
                flag1 = true;
            }

            angleStep /= 2;
            subAngles *= 2;
        }
    }

    @Override
    public PolygonPair<CoordinatePolygon, CoordinatePolygon> split(CoordinatePolygon polygon, double ratio) {
        double angle = this.findEdgeAlignedAngle(polygon);
        CoordinatePolygon rotated = polygon.clone();
        // Rotating by minus the found angle turns that direction horizontal, so the horizontal cut
        // in splitByArea runs along it in the input's frame.
        this.rotateAll(rotated, -angle);
        PolygonPair<CoordinatePolygon, CoordinatePolygon> result = this.splitByArea(rotated, ratio);
        // A polygon that could not be split has no halves to rotate back.
        if (result == null) {
            return null;
        }
        this.rotateAll(result.first, angle);
        this.rotateAll(result.second, angle);
        return result;
    }
}
