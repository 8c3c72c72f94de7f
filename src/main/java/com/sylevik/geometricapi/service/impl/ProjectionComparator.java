/*
 * Orders points by their position along direction (dx, dy), the dot product of each point with it;
 * for (1, 0) this is plain ascending X, and points lying square to the direction compare equal.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.Comparator;

class ProjectionComparator implements Comparator<I2DCartesianPlaceable> {
    private final double dx;
    private final double dy;

    ProjectionComparator(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public int compare(I2DCartesianPlaceable first, I2DCartesianPlaceable second) {
        double p1 = first.getX() * dx + first.getY() * dy;
        double p2 = second.getX() * dx + second.getY() * dy;
        return Double.compare(p1, p2);
    }
}
