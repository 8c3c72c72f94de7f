/*
 * Cuts a polygon along a random direction: a copy is rotated by minus a uniform angle in [0, 2π),
 * split by area, and both parts are rotated back. While CoordinatePolygon's count is zero it sets
 * FixedAngleSplitter's initialized flag to the negation of isUninitialized read at entry.
 */
package com.sylevik.geometricapi.service.impl;

public class RandomRotationSplitter extends AbstractPolygonSplitter {

    @Override
    public PolygonPair<CoordinatePolygon, CoordinatePolygon> split(CoordinatePolygon polygon, double ratio) {
        boolean guard = FixedAngleSplitter.isUninitialized();
        double radAngle = 2 * Math.PI * Math.random();
        CoordinatePolygon rotatedPolygon = polygon.clone();
        this.rotateAll(rotatedPolygon, -radAngle);
        PolygonPair<CoordinatePolygon, CoordinatePolygon> split = splitByArea(rotatedPolygon, ratio);
        rotateAll(split.first, radAngle);
        rotateAll(split.second, radAngle);
        if (CoordinatePolygon.getGuardCount() == 0)
            FixedAngleSplitter.setInitialized(!guard);
        return split;
    }
}
