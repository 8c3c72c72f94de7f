/*
 * Mutable settings for a residential design run, passed to
 * IResidentialDesignGeometricEngine.configureEngine. ResidentialSectorDesignOutput reads the
 * emitter, source discharge and terrain from it. Whether the emitter is dynamic decides whether
 * sectors are limited by discharge or by a position count.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.graph.NetworkDesignType;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.LinkedList;
import java.util.List;

public class ResidentialDesignInput {
	/**
	 * The emitter's getDynamic, getAngCopert and getPortNomErog feed the discharge computation in
	 * ResidentialSectorDesignOutput. Its getDynamic also picks the mode, so the emitter must be
	 * set once this input is attached to an output.
	 */
	private Erogatore erogatore;
	/**
	 * The upper bound a sector's converted discharge may reach, and the base for the 10% check in
	 * ResidentialSectorDesignOutput.notEqualized.
	 */
	private Double sourceDischarge;
	private NetworkDesignType designType;
	private ITerrainBound terrain;
	private Double emitter_spacing;
	private Double row_spacing;
	private Double s;
	/**
	 * Both emitter lists start empty rather than null. The setters replace the reference, so
	 * passing null makes noEmitters fail.
	 */
	private List<I2DCartesianPlaceable> emittersOnBounds = new LinkedList<I2DCartesianPlaceable>();
	private List<I2DCartesianPlaceable> emittersInsideTerrain = new LinkedList<I2DCartesianPlaceable>();
	private boolean preserveOrder;


	public Erogatore getErogatore() {
		return erogatore;
	}



	public void setErogatore(Erogatore erogatore) {
		this.erogatore = erogatore;
	}



	public NetworkDesignType getDesignType() {
		return designType;
	}



	public void setDesignType(NetworkDesignType designType) {
		this.designType = designType;
	}



	public Double getSourceDischarge() {
		return sourceDischarge;
	}



	public void setSourceDischarge(Double sourceDischarge) {
		this.sourceDischarge = sourceDischarge;
	}



	public ITerrainBound getTerrain() {
		return terrain;
	}



	public void setTerrain(ITerrainBound terrain) {
		this.terrain = terrain;
	}



	public Double getEmitter_spacing() {
		return emitter_spacing;
	}



	public void setEmitter_spacing(Double emitter_spacing) {
		this.emitter_spacing = emitter_spacing;
	}



	public Double getRow_spacing() {
		return row_spacing;
	}



	public void setRow_spacing(Double row_spacing) {
		this.row_spacing = row_spacing;
	}



	public Double getS() {
		return s;
	}



	public void setS(Double s) {
		this.s = s;
	}



	/**
	 * Returns the live list, so anything a caller adds to it is visible through this input.
	 */
	public List<I2DCartesianPlaceable> getEmittersOnBounds() {
		return emittersOnBounds;
	}



	public void setEmittersOnBounds(List<I2DCartesianPlaceable> emitterOnBounds) {
		this.emittersOnBounds = emitterOnBounds;
	}



	public List<I2DCartesianPlaceable> getEmittersInsideTerrain() {
		return emittersInsideTerrain;
	}



	public void setEmittersInsideTerrain(List<I2DCartesianPlaceable> emittersInsideTerrain) {
		this.emittersInsideTerrain = emittersInsideTerrain;
	}



	/**
	 * Returns true only when both the boundary list and the interior list are empty.
	 */
	public boolean noEmitters() {
		if (emittersOnBounds.isEmpty() && emittersInsideTerrain.isEmpty() )
			return true;
		return false;
	}



	public boolean isPreserveOrder() {
		return preserveOrder;
	}



	public void setPreserveOrder(boolean preserveOrder) {
		this.preserveOrder = preserveOrder;
	}

	
	

}
