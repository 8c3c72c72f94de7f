// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.utils;

import java.util.List;

import org.locationtech.jts.geom.Geometry;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

/** Geometry service the graph bundle asks for (OSGi service). */
public interface IGraphGeometryEngine {

	Geometry calculateConcaveHull(List<INetworkNode> points);

	List<I2DCartesianPlaceable> sortPolyline(List<I2DCartesianPlaceable> coordinatesList, I2DCartesianPlaceable origin);

	List<ITerrainBound> sortTerrainsByCentroids(List<ITerrainBound> terrains, Double preferenceRad);
}
