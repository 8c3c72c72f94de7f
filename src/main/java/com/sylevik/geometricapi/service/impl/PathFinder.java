package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;

import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class PathFinder implements IPathFinderService {

    @Override
    public List<I2DCartesianPlaceable> findMinPath(I2DCartesianPlaceable start, I2DCartesianPlaceable goal,
            List<Geometry> obstacles) {
        throw new UnsupportedOperationException("not written yet");
    }
}
