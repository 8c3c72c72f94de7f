/*
 * Contract for polygon geometry built on JTS types. It splits a coordinate ring into a given
 * number of sub-polygons, either evenly or by weights, and partitions a terrain bound either by
 * emitters per lateral or by a cell size. It also cuts a polygon into a rotated grid, builds a
 * concave hull, and makes arrow polylines coloured with an SWT RGB. The grid methods declare
 * GeometricException, so callers must handle a failed split.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.model.PolygonGridPartitionInfo;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public interface IGeometricEngine {

	List<List<Coordinate>> splitPolygon(final List<Coordinate> coords, int subdivision, Double fixedOffset);
	List<List<Coordinate>> splitPolygon(final List<Coordinate> coords, int subdivision, Double fixedOffset, final List<Double> weights);
	PolygonPartitionDescriptor calculatePartitionDescriptor(ITerrainBound bound, Integer emittersOnCrossLinePerLatteral, boolean forecastCorrection);
	PolygonPartitionDescriptor calculatePartitionDescriptor(ITerrainBound bound, Double hxCell);
	INetworkPolyline createArrow(Coordinates c1, Coordinates c2, RGB color);
	INetworkPolyline createDoubleArrow(Coordinates c1, Coordinates c2, Coordinates c3, RGB color);
	/**
	 * This overload fixes the grid by step sizes and cell counts. The two overloads below anchor
	 * it at an explicit originx/originy instead.
	 */
	PolygonGridPartitionInfo splitPolygonWithGrid(final List<Coordinate> coords, Double stepx, Double stepy,
			Integer numx, Integer numy, Double rotation) throws GeometricException;
	Geometry createConcaveHull(Geometry geom);
	PolygonGridPartitionInfo splitPolygonWithGrid(Geometry geometry, Double stepx, Double stepy, Double originx, Double originy,
			Double rotation) throws GeometricException;
	PolygonGridPartitionInfo splitPolygonWithGrid(List<Coordinate> coords, Double stepx, Double stepy, Double originx, Double originy,
			Double rotation) throws GeometricException;

}
