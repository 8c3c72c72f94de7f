/*
 * Keeps the level list by reference, exactly as passed in, with a grouped flag; both are set once
 * at construction and there are no setters.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.List;

/**
 * Ascending y levels of one range: n levels bound n - 1 bands. A grouped range came from
 * splitting one tall part again.
 */
public class LevelRange {

	private List<Double> levels;
	private boolean grouped;

	public LevelRange(List<Double> levels, boolean grouped) {
		this.levels = levels;
		this.grouped = grouped;
	}

	public List<Double> getLevels() {
		return levels;
	}

	public boolean isGrouped() {
		return grouped;
	}
}
