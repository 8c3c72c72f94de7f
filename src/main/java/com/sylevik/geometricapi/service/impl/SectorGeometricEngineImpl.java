package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.service.GEOMETRIC_VALIDATION_RESULT;
import com.sylevik.geometricapi.service.GeometricException;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.geometricapi.service.SectorGeometricInfo;
import com.sylevik.geometricapi.service.SectorTopologyData;
import com.sylevik.graph.descriptors.SectorDescriptorFactory;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;

public class SectorGeometricEngineImpl implements ISectorGeometricEngine {

	@Override
	public void configureEngine(SectorGeometricInfo info, Boolean highzoo) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public SectorTopologyData generateTopologyData(SectorDescriptorFactory.SectorDescriptor desc, Double hdesq)
			throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public SectorTopologyData generateTopologyData(Double hdesq, Integer iIndex) throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public GEOMETRIC_VALIDATION_RESULT validateGeometricInfo(SectorGeometricInfo info) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void populateSectorGeometricData(SectorDescriptorFactory.SectorDescriptor desc, ITerrainBound bounds,
			Boolean highzoom) throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Integer estimateErogsNumber(ITerrainBound bound, INetworkNode model, Erogatore emitter, Double s2s,
			Double mls) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Integer estimateErogsNumber(ITerrainBound bound, Erogatore bens, Double s, Double mls) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Integer estimateErogsNumber(ITerrainBound bound, Erogatore bens, Double s, Double mls,
			Integer maxOnCrossLine) {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void populateSectorGeometricData(SectorDescriptorFactory.SectorDescriptor desc, ITerrainBound bound,
			Mode limit_latteral_to_max_length, Boolean highZoom) throws GeometricException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<Coordinates> askForLateralMaxLength(ITerrainBound bound, Double emittersSpacingAlongProp,
			Erogatore currentBens, Double dMLSMax, Double dMLSMin, Integer irrigationMode) {
		throw new UnsupportedOperationException("not written yet");
	}
}
