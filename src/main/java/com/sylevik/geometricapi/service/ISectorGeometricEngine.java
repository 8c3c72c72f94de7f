/*
 * Contract for sector-level geometry. It is configured with SectorGeometricInfo and a zoom flag,
 * and checks that info into a GEOMETRIC_VALIDATION_RESULT. It fills a SectorDescriptor with
 * geometric data for a terrain bound, optionally under a Mode, and builds SectorTopologyData. It
 * also estimates emitter counts and returns coordinates along the longest lateral for given
 * spacing and length limits. Methods that build geometry declare GeometricException.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.graph.descriptors.SectorDescriptorFactory;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;

public interface ISectorGeometricEngine {

	
	
	void configureEngine(SectorGeometricInfo info, Boolean highZoom);
	SectorTopologyData generateTopologyData(SectorDescriptorFactory.SectorDescriptor desc, Double hdesq) throws GeometricException;
	SectorTopologyData generateTopologyData(Double hdesq, Integer iIndex) throws GeometricException;
	GEOMETRIC_VALIDATION_RESULT validateGeometricInfo(SectorGeometricInfo info);
	void clear();
	void populateSectorGeometricData(SectorDescriptorFactory.SectorDescriptor desc, ITerrainBound bounds, Boolean highzoom) throws GeometricException;

	Integer estimateErogsNumber(ITerrainBound bound, INetworkNode model, Erogatore emitter, Double s2s, Double mls);
	/**
	 * The emitter-count overloads differ only in their inputs. One takes a network node and s2s,
	 * one drops the node, and one adds a cap on emitters per cross line.
	 */
	Integer estimateErogsNumber(ITerrainBound bound, Erogatore emitter, Double s, Double mls);
	/**
	 * The value is passed as mode to the populateSectorGeometricData
	 * overload below.
	 */
	public enum Mode {
		GARDENING,
		SKIP_LATERALS,
		NONE;
	}
	Integer estimateErogsNumber(ITerrainBound bound, Erogatore emitter, Double s, Double mls, Integer maxOnCrossLine);
	void populateSectorGeometricData(SectorDescriptorFactory.SectorDescriptor desc, ITerrainBound bound, Mode mode,
			Boolean highZoom) throws GeometricException;
	List<Coordinates> askForLateralMaxLength(ITerrainBound bound, Double emittersSpacingAlongProp,
			Erogatore currentBens, Double dMLSMax, Double dMLSMin, Integer irrigationMode);

}
