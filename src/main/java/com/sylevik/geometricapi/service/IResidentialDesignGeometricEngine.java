/*
 * Contract for residential layout generation. The engine receives a ResidentialDesignInput through
 * configureEngine and produces one ResidentialSectorDesignOutput per sector from an origin. An
 * overload also takes a maxdownhill bound, and both overloads may throw GeometricException.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

import java.util.List;

public interface IResidentialDesignGeometricEngine {

	void configureEngine(ResidentialDesignInput input);
	List<ResidentialSectorDesignOutput> generateTopologyData(Coordinates orig) throws GeometricException;
	public void clear();
	List<ResidentialSectorDesignOutput> generateTopologyData(Coordinates origPos, Integer maxdownhill) throws GeometricException;
}
