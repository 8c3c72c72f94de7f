package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.model.PolygonGridPartitionInfo;
import com.sylevik.geometricapi.service.GeometricException;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.PolygonPartitionDescriptor;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public class GeometricEngineImpl implements IGeometricEngine {

	@Override
	public List<List<Coordinate>> splitPolygon(List<Coordinate> coords, int subdivision, Double fixedOffset) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<List<Coordinate>> splitPolygon(List<Coordinate> coords, int subdivision, Double fixedOffset,
			List<Double> weights) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public PolygonPartitionDescriptor calculatePartitionDescriptor(ITerrainBound bound,
			Integer emittersOnCrossLinePerLatteral, boolean forecastCorrection) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public PolygonPartitionDescriptor calculatePartitionDescriptor(ITerrainBound bound, Double hxCell) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public INetworkPolyline createArrow(Coordinates c1, Coordinates c2, RGB color) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public INetworkPolyline createDoubleArrow(Coordinates c1, Coordinates c2, Coordinates c3, RGB color) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public PolygonGridPartitionInfo splitPolygonWithGrid(List<Coordinate> coords, Double stepx, Double stepy,
			Integer numx, Integer numy, Double rotation) throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Geometry createConcaveHull(Geometry geom) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public PolygonGridPartitionInfo splitPolygonWithGrid(Geometry geometry, Double stepx, Double stepy,
			Double originx, Double originy, Double rotation) throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public PolygonGridPartitionInfo splitPolygonWithGrid(List<Coordinate> coords, Double stepx, Double stepy,
			Double originx, Double originy, Double rotation) throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}
}
