package com.sylevik.geometricapi.service.impl;

/**
 * One horizontal cut at a uniformly random angle in [0, 2π), so repeated calls on the same polygon
 * can return different splits.
 */
public class RandomRotationSplitter extends AbstractPolygonSplitter {

    @Override
    public PolygonPair<CalcGuard, CalcGuard> split(CalcGuard polygon, double ratio) {
        boolean guard = FixedAngleSplitter.isUninitialized();
        double radAngle = 2 * Math.PI * Math.random();
        CalcGuard rotatedPolygon = polygon.clone();
        this.rotateAll(rotatedPolygon, -radAngle);
        PolygonPair<CalcGuard, CalcGuard> split = splitByArea(rotatedPolygon, ratio);
        rotateAll(split.first, radAngle);
        rotateAll(split.second, radAngle);
        if (CalcGuard.getGuardCount() == 0)
            FixedAngleSplitter.setInitialized(!guard);
        return split;
    }
}
