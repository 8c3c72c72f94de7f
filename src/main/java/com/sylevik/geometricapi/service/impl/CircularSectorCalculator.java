package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.service.ICircularSectorCalculator;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;
import java.util.Map;

public class CircularSectorCalculator implements ICircularSectorCalculator {

	@Override
	public void setModel(INetworkNode model) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Double calculateGit() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Map<String, Double> calculateGeometrics() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Map<String, Double> calculateGeometrics(Erogatore emitter, I2DCartesianPlaceable position,
			ITerrainBound bound) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean calculateInsersections() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Double calculateCoverage(Erogatore e, List<Coordinates> emitters, ITerrainBound bound) {
		throw new UnsupportedOperationException("not written yet");
	}
}
