/*
 * Tracks one residential sector while it is being filled. It holds the pipes as lists of
 * positions, a count of positions still to assign against the starting maximum, and a separate
 * border counter. With no input, or with a dynamic emitter, progress is measured by the count.
 * Otherwise the sector discharge is recomputed from the distinct positions after every decrement.
 * Discharge above the source discharge is stored as NaN, which isCompleted then reports as done.
 * setNumPositionsToAssign should come before any decrement, because it also sets the maximum that
 * getAssigned and notEqualized use.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.service.impl.CircularSectorCalculator;
import com.sylevik.measurement.system.service.ELEMENTO_IRRIGUO;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResidentialSectorDesignOutput {

	private List<LinkedList<I2DCartesianPlaceable>> pipes;
	private List<I2DCartesianPlaceable> positionsOnBounds;

	private int numPositionsToAssign = 0;
	private Double currentSectorDischarge;
	private ResidentialDesignInput input;
	private int maxPositionToAssign;
	private int numPositionsToAssignOnBorder = 0;

	/**
	 * The sector counts as empty when there are no pipes, or when every pipe has no positions.
	 */
	public boolean isEmpty() {
		if (pipes == null || pipes.isEmpty())
			return true;
		int size = 0;
		for (LinkedList<I2DCartesianPlaceable> pipe : pipes) {
			size += pipe.size();
		}
		if (size == 0)
			return true;
		return false;
	}

	/**
	 * In discharge mode, returns true when a known discharge is at most 10% of the source; with
	 * source 20, anything at or below 2 qualifies. Otherwise it compares assigned positions to 40%
	 * of the maximum; with maximum 10 and 7 still to assign, 3 ≤ 4, so it returns true.
	 */
	public boolean notEqualized() {
		if (isDischargeMode()) {
			if (currentSectorDischarge != null && currentSectorDischarge <= 0.1 * input.getSourceDischarge())
				return true;
			return false;
		}
		if (getAssigned() <= .40 * maxPositionToAssign)
			return true;
		return false;
	}

	public int getAssigned() {
		return maxPositionToAssign - numPositionsToAssign;
	}

	/**
	 * Creates the pipe list on first use, so callers always receive a list they can add to.
	 */
	public List<LinkedList<I2DCartesianPlaceable>> getPipes() {
		if (this.pipes == null)
			this.pipes = new LinkedList<>();
		return pipes;
	}

	/**
	 * In discharge mode with a known discharge, NaN marks the step that went over the source
	 * discharge. Otherwise completion means the counter has reached exactly 0.
	 */
	public boolean isCompleted() {
		if (isDischargeMode() && currentSectorDischarge != null)
			return currentSectorDischarge.isNaN();
		return numPositionsToAssign == 0;
	}

	/**
	 * Leaves maxPositionToAssign untouched, so getAssigned then returns the full maximum. In
	 * discharge mode with a discharge set, this does not change isCompleted.
	 */
	public void setCompleted() {
		this.numPositionsToAssign = 0;

	}

	/**
	 * Replaces all pipes with a single pipe that is the given list itself, not a copy. The
	 * argument must therefore be a LinkedList, or the cast fails.
	 */
	public void setPositionsOnBounds(List<I2DCartesianPlaceable> positionsOnBounds) {
		this.pipes = new LinkedList<>();
		this.pipes.add((LinkedList<I2DCartesianPlaceable>) positionsOnBounds);
		this.positionsOnBounds = positionsOnBounds;

	}

	public int getNumPositionsToAssign() {
		return numPositionsToAssign;
	}

	/**
	 * A position shared by several pipes is counted once per pipe. Unlike getPipes, this does not
	 * create the list when it is missing.
	 */
	public int pipesElementsNumber() {
		int size = 0;
		for (LinkedList<I2DCartesianPlaceable> pipe : pipes) {
			size += pipe.size();
		}
		return size;
	}

	/**
	 * Sets both the maximum and the remaining count, so getAssigned restarts at 0.
	 */
	public void setNumPositionsToAssign(int numPositionsToAssign) {
		this.maxPositionToAssign = numPositionsToAssign;
		this.numPositionsToAssign = numPositionsToAssign;
	}

	public Double getCurrentSectorDischarge() {
		return currentSectorDischarge;
	}

	public void setCurrentSectorDischarge(Double currentSectorDischarge) {
		this.currentSectorDischarge = currentSectorDischarge;
	}

	/**
	 * The counter is decremented even when the step is reported invalid. In discharge mode, false
	 * means the recomputed discharge exceeded the source and the stored discharge is now NaN.
	 */
	public boolean decreaseNumPositionToAssign() {
		numPositionsToAssign--;
		boolean validStep = true;
		if (isDischargeMode())
			validStep = updateCurrentDischarge();
		return validStep;
		
	}


	/**
	 * A null getDynamic counts as discharge mode; only Boolean.TRUE selects count mode.
	 */
	private boolean isDischargeMode() {
		if (input == null)
			return false;
		Erogatore erogatore = input.getErogatore();
		if (erogatore.getDynamic() != null && erogatore.getDynamic())
			return false;
		return true;
	}

	/**
	 * Sums the nominal discharge of each distinct position across all pipes. When the emitter is
	 * explicitly non-dynamic, each value is scaled by the covered sector angle over the full
	 * coverage angle. For example, a sector angle of 90 with getAngCopert 180 gives 0.5, and a
	 * nominal discharge of 2 then contributes 1. The sum is converted to source-discharge units
	 * before it is compared.
	 */
	private boolean updateCurrentDischarge() {
		Erogatore erogatore = input.getErogatore();
		CircularSectorCalculator circularSectorCalculator = new CircularSectorCalculator();
		List<I2DCartesianPlaceable> emitters = new ArrayList<I2DCartesianPlaceable>();
		Double currentDischarge = 0D;
		Map<String, Double> map;
		for (LinkedList<I2DCartesianPlaceable> pipe : this.pipes) {
			for (I2DCartesianPlaceable place : pipe) {
				// The contains check makes a position shared by two pipes count once. It relies on
				// equals and costs a linear scan per position.
				if (!emitters.contains(place)) {
					emitters.add(place);
				}
			}

		}
		Double dischargeFactor = Activator.getDefault().getmSystemService().getmSystemConverter()
				.toSourceDischarge(ELEMENTO_IRRIGUO.EROGATORE);
		for (I2DCartesianPlaceable emitter : emitters) {
			// Every position must be a Coordinates instance for this cast.
			map = circularSectorCalculator.calculateGeometrics(erogatore, (Coordinates) emitter, input.getTerrain());
			double percentage = 1D;
			// A null map, or a null getDynamic, leaves the percentage at 1, so the full nominal
			// discharge is added.
			if (map != null) {
				Double sectorAngle = map.get(ICircularSectorCalculator.SECTOR_ANGLE);
				if (erogatore.getDynamic() != null && !erogatore.getDynamic()) {
					double fullAngle = 360D;
					if (erogatore.getAngCopert() != null) {
						fullAngle = 1D * erogatore.getAngCopert();

					}
					percentage *= sectorAngle / fullAngle;
				}
			}
			currentDischarge += percentage * erogatore.getPortNomErog();
		}
		currentDischarge *= dischargeFactor;
		// A discharge exactly equal to the source is still accepted.
		if (currentDischarge <= input.getSourceDischarge()) {
			this.currentSectorDischarge = currentDischarge;
			return true;
		}
		this.currentSectorDischarge = Double.NaN;
		return false;
	}

	public void setPipes(List<LinkedList<I2DCartesianPlaceable>> pipes) {
		this.pipes = pipes;
	}

	public ResidentialDesignInput getInput() {
		return input;
	}

	public void setInput(ResidentialDesignInput input) {
		this.input = input;
	}

	/**
	 * The border counter is separate and not checked by isCompleted or notEqualized.
	 */
	public void increaseNumPositionToAssignOnBorder() {
		numPositionsToAssignOnBorder++;
	}

	public void decreaseNumPositionToAssignOnBorder() {
		numPositionsToAssignOnBorder--;
	}

	public int getNumPositionsToAssignOnBorder() {
		return numPositionsToAssignOnBorder;
	}

	public List<I2DCartesianPlaceable> getPositionsOnBounds() {
		return positionsOnBounds;
	}

}
