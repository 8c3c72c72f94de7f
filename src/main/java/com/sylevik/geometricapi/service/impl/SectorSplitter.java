package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.service.ResidentialSectorDesignOutput;

import java.util.List;

public class SectorSplitter {

	public SectorSplitter() {
		throw new UnsupportedOperationException("not written yet");
	}

	public SectorSplitter(List<Coordinates> internal) {
		throw new UnsupportedOperationException("not written yet");
	}

	public List<ResidentialSectorDesignOutput> splitIntoSectors(List<I2DCartesianPlaceable> emitters, int perSector) {
		throw new UnsupportedOperationException("not written yet");
	}

	public List<ResidentialSectorDesignOutput> splitIntoSectorsWithBounds(List<Coordinates> internal,
			List<Coordinates> bounds, int perSector) {
		throw new UnsupportedOperationException("not written yet");
	}
}
