/*
 * Orders points by Y first and breaks ties on X, both ascending through Double.compare.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.Comparator;

class PointYXComparator implements Comparator<I2DCartesianPlaceable> {
    @Override
    public int compare(I2DCartesianPlaceable p1, I2DCartesianPlaceable p2) {
        int yCompare = Double.compare(p1.getY(), p2.getY());
        if (yCompare != 0) return yCompare;
        // Double.compare puts -0.0 below 0.0 and NaN above every number.
        return Double.compare(p1.getX(), p2.getX());
    }
}
