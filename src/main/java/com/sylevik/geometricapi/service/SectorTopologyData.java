/*
 * Collects the list-shaped results for one sector: coordinate polylines, lateral length
 * descriptors, submain coordinates and a few scalar values. The two lists start empty and grow
 * through add methods, while the other fields stay null until set. Getters return the live lists,
 * so callers that modify them change this object.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.graph.descriptors.LateralLengthDescriptor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Property set containing object lists for a sector.
 * 
 *
 */
public class SectorTopologyData {
    private LinkedList<LinkedList<Coordinates>> coordinates = new LinkedList<LinkedList<Coordinates>>();
    private List<LateralLengthDescriptor> lateralLengths = new ArrayList<LateralLengthDescriptor>();
    private Double terrainSlope;
    private Double terrainUpperSubmainQuotes;
    private Double terrainLowerSubmainQuotes;
    private List<Coordinates> submainCoordinates;
    private Double newEmitterSpacing;
    private Integer newDiscretization;
    public LinkedList<LinkedList<Coordinates>> getCoordinates() {
        return coordinates;
    }
    public void addCoordinates(LinkedList<Coordinates> coord) {
        this.coordinates.add(coord);
    }
    /**
     * Replaces an existing entry only, because LinkedList.set throws IndexOutOfBoundsException
     * unless 0 <= index < size. For example, after two addCoordinates calls index 1 works and
     * index 2 fails.
     */
    public void setCoordinates(int index, LinkedList<Coordinates> coord ) {
        this.coordinates.set(index, coord);
    }
    public List<LateralLengthDescriptor> getLateralLengths() {
        return lateralLengths;
    }
    /**
     * lateralLengths has no setter, so entries can only be appended here or through the list that
     * getLateralLengths returns.
     */
    public void addLateralLength(LateralLengthDescriptor lateralLength) {
        this.lateralLengths.add(lateralLength);
    }
	public List<Coordinates> getSubmainCoordinates() {
		return submainCoordinates;
	}
	public void setSubmainCoordinates(List<Coordinates> submainCoordinates) {
		this.submainCoordinates = submainCoordinates;
	}
	public Double getNewEmitterSpacing() {
		return newEmitterSpacing;
	}
	public void setNewEmitterSpacing(Double newEmitterSpacing) {
		this.newEmitterSpacing = newEmitterSpacing;
	}
	public Integer getNewDiscretization() {
		return newDiscretization;
	}
	public void setNewDiscretization(Integer newDiscretization) {
		this.newDiscretization = newDiscretization;
	}
	public Double getTerrainSlope() {
		return terrainSlope;
	}
	public void setTerrainSlope(Double terrainSlope) {
		this.terrainSlope = terrainSlope;
	}

}
