package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.LmaxInfo;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;

public class LmaxCalculatorImpl implements ILmaxCalculator {

	@Override
	public Double calculateLmax(List<Coordinate3D> bounds, Condotta bens, Erogatore traits,
			Double emittersOnLateralPerCell, Integer emittersOnCrossLine, boolean correct, Integer numdiffprop) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public LmaxInfo calculateTerrainGridStepX(ITerrainBound bound, Double s, Condotta bens, Erogatore traits,
			Integer emittersOnCrossLine, Double hAvg, Double angleLat, Integer hXLat, Integer numdiffprophyds) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public LmaxInfo calculateTerrainGridStepXByFV(ITerrainBound bound, Double s, Condotta bens, Erogatore traits,
			Integer emittersOnCrossLine, Double fvMin, Double fvMax, Double fvStep, Double fvTarget, Integer hXLat,
			Integer numdiffprophyds) {
		throw new UnsupportedOperationException("not written yet");
	}
}
