/*
 * Orders placeables by y and, for equal y, by x, both through Double.compare; the stored router is
 * not used by compare.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.Comparator;

class PlaceableComparator implements Comparator<I2DCartesianPlaceable> {
    final SectorPipeRouter router;

    PlaceableComparator(SectorPipeRouter router) {
        this.router = router;
    }

    @Override
    public int compare(I2DCartesianPlaceable first, I2DCartesianPlaceable second) {
        int i = Double.compare(first.getY(), second.getY());
        if (i != 0) {
            return i;
        }
        return Double.compare(first.getX(), second.getX());
    }
}
