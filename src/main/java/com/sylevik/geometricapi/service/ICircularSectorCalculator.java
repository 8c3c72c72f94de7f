/*
 * Contract for a calculator that takes a network node through setModel and works out geometric
 * values from it. OFFSET and SECTOR_ANGLE are the map keys for the values in calculateGeometrics
 * results. ResidentialSectorDesignOutput reads SECTOR_ANGLE from such a map. calculateCoverage
 * works from one emitter, a list of emitter positions and a terrain bound.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.List;
import java.util.Map;

public interface ICircularSectorCalculator {

	void setModel(INetworkNode model);

	Double calculateGit();
	
	Map<String, Double> calculateGeometrics();
	boolean calculateInsersections();
	
	
	public Double calculateCoverage(Erogatore e, List<Coordinates> emitters, ITerrainBound bound);
	public final static String OFFSET = "OFFSET";
	public final static String SECTOR_ANGLE = "SECTOR_ANGLE";

}
