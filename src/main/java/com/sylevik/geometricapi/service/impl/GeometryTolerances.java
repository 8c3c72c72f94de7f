package com.sylevik.geometricapi.service.impl;

/**
 * Tolerance values for the geometric API.
 */
public interface GeometryTolerances {

    double negativeSentinel = -0.1;

    double coarseTolerance = 1e-3;

    double fineTolerance = 1e-4;

}
