// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.services.interfaces;

import java.util.List;

import org.locationtech.jts.geom.Geometry;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** Host service for shortest paths around obstacles. */
public interface IPathFinderService {

	List<I2DCartesianPlaceable> findMinPath(I2DCartesianPlaceable start, I2DCartesianPlaceable goal, List<Geometry> obstacles);
}
