/*
 * Holds the result of a grid split as given; the cell list is kept as passed in, not copied.
 */
package com.sylevik.geometricapi.model;

import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * Result of a grid split: the cell size, the cells column by column, and the summed height of the
 * kept cells.
 */
public class PolygonGridPartitionInfo {

	private Double cellWidth;
	private Double cellHeight;
	private List<List<Geometry>> cells;
	/**
	 * Null until setTotalY is called; GeometricEngineImpl sets it to stepy once for every kept
	 * cell.
	 */
	private Double totalY;

	public PolygonGridPartitionInfo(Double cellWidth, Double cellHeight, List<List<Geometry>> cells) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.cells = cells;
	}

	public Double getCellWidth() {
		return cellWidth;
	}

	public Double getCellHeight() {
		return cellHeight;
	}

	public List<List<Geometry>> getCells() {
		return cells;
	}

	public Double getTotalY() {
		return totalY;
	}

	public void setTotalY(Double totalY) {
		this.totalY = totalY;
	}
}
