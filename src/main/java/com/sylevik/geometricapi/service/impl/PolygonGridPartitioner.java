package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.utils.NumericUtils;
import com.sylevik.geometricapi.model.PolygonGridPartitionInfo;
import com.sylevik.geometricapi.service.GeometricException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.AffineTransformation;

/**
 * Cuts a polygon into a grid of cells in a frame rotated by angle and returns them grouped into
 * column bands. The build step hands its results back through the rowHeights and totalY fields, so
 * one instance handles one call at a time.
 */
public class PolygonGridPartitioner {

	private Double envelopeHeight;
	private Double envelopeWidth;
	private Envelope envelope;
	private Double totalY;
	private List<Double> rowHeights;
	private Double cellHeightHint;
	private Double cellWidthHint;

	public PolygonGridPartitionInfo partition(Geometry geometry, Double cellWidth,
											  Double cellHeightHint, Double angle,
											  Double rangeAngle, Double heightTol) throws GeometricException {
		// Generate a uniform grid
		Polygon geometryClone = (Polygon) geometry.clone();
		AffineTransformation rotate = AffineTransformation.rotationInstance(-angle,
				geometry.getCentroid().getX(), geometry.getCentroid().getY());
		geometryClone.apply(rotate);
		Envelope envelope = geometryClone.getEnvelopeInternal();
		double rawHeight = envelope.getHeight();
		// Rows round down, then gain one if the leftover is more than 3% of the height. Height 10
		// with hint 3 gives 3 rows and a leftover of 1, which is 10%, so there are 4 rows of 2.5.
		// A zero height makes the next line NaN, which fails the test and falls back to one row.
		int nRows = (int) (rawHeight / cellHeightHint);
		double excess = (rawHeight % cellHeightHint) / rawHeight;
		if (excess > 0.03D) ++nRows;
		if (nRows == 0) nRows = 1;
		double finalHeight = rawHeight / nRows;
		double rawWidth   = envelope.getWidth();
		// Columns use a 20% threshold instead. Width 10 with cellWidth 3 leaves 10%, so there are
		// 3 columns of about 3.33.
		int nCols = (int) (rawWidth / cellWidth);
		excess = (rawWidth % cellWidth) / rawWidth;
		if (excess > 0.20D) ++nCols;
		if (nCols == 0) nCols = 1;
		double finalWidth = rawWidth / nCols;
		double meanRowHeight;
		// Reset before the builders add to it.
		totalY = 0D;
		List<List<Geometry>> cells;
		// A non-null rangeAngle selects sheared cells whose sides follow rangeAngle. Otherwise the cells
		// are rectangles in the rotated frame.
		if (rangeAngle != null) {
			cells = buildRotatedCells(geometry, finalWidth, finalHeight, angle, rangeAngle, nRows, heightTol);
			// Reads the rowHeights written by the builder call just above.
			meanRowHeight = NumericUtils.mean(rowHeights);
		} else {
			cells = buildCells(geometry, finalWidth, finalHeight, angle, nRows, heightTol);
			meanRowHeight = NumericUtils.mean(rowHeights);
		}
		// Reports the requested cellWidth, not finalWidth.
		PolygonGridPartitionInfo partitionInfo = new PolygonGridPartitionInfo(cellWidth, meanRowHeight, cells);
		partitionInfo.setTotalY(totalY);
		return partitionInfo;
	}

	private List<List<Geometry>> buildRotatedCells(Geometry polygon, Double cellWidth,
			 Double cellHeight, Double angle,
			 Double rangeAngle, Integer nRows,
				  Double heightTol) throws GeometricException {
		GeometryFactory factory = new GeometryFactory();
		List<List<Geometry>> cellBands = new LinkedList<List<Geometry>>();
		// Rotate to horizontal
		AffineTransformation transformation = AffineTransformation.rotationInstance(-angle,
				polygon.getCentroid().getX(), polygon.getCentroid().getY());
		Polygon polygonClone = (Polygon) polygon.clone();
		polygonClone.apply(transformation);
		// Generate the cells
		// CASE: Only 1 row, no cell width defined
		if (nRows == 1 && cellWidth == null) {
			List<Geometry> cellBand = new LinkedList<Geometry>();
			cellBand.add((Geometry) polygon.clone());
			cellBands.add(cellBand);
			// height calc
			Envelope envelope = polygonClone.getEnvelopeInternal();
			double theoreticalHeight = envelope.getMaxY() - envelope.getMinY();
			rowHeights = new LinkedList<Double>();
			rowHeights.add(theoreticalHeight);
			// set total y
			totalY = theoreticalHeight;
			return cellBands;
		}
		List<Geometry> cells;
		// This is the field, not the local in partition. It is filled on the first call only and
		// kept for later ones.
		if (envelope == null) {
			envelope = polygonClone.getEnvelopeInternal();
			// calculate width and height
			envelopeWidth = envelope.getMaxX() - envelope.getMinX();
			// Calculate the height
			envelopeHeight = envelope.getMaxY() - envelope.getMinY();
		}
		// build row bands
		boolean buildRowBands = true;
		List<Double> yLevels;
		if (cellHeight != null) {
			yLevels = yLevels(polygonClone, cellHeight, nRows);
		} else {
			yLevels = collectYLevels(polygonClone, nRows, heightTol);
		}
		// Iterate through the min and max X and Y
		double minX = polygonClone.getEnvelopeInternal().getMinX();
		double maxX = polygonClone.getEnvelopeInternal().getMaxX();
		double minY = polygonClone.getEnvelopeInternal().getMinY();
		double maxY = polygonClone.getEnvelopeInternal().getMaxY();
		// height calc
		double theoreticalHeight = maxY - minY;
		// calculate heights
		rowHeights = differences(minY, yLevels);
		// If the first row (after the zero gap at index 0) already spans the whole height, one tall
		// row replaces the bands.
		if (rowHeights.size() > 1 && rowHeights.get(1) >= theoreticalHeight)
			buildRowBands = false;
		if (!buildRowBands) {
			// Reset the row heights
			rowHeights.clear();
			// Three times the full height makes sure a single row reaches past maxY.
			rowHeights.add(theoreticalHeight*3D);
		}
		// calculate the band height
		double bandWidth = cellWidth;
		// Adjust X for rotation
		double offX = 0D;
		double yFactor = (rangeAngle - angle);
		// Sides along the rows (the same angle, or a half turn apart) make no cells.
		if (Math.abs(Math.sin(yFactor)) < 0.0001D)
			throw new GeometricException();
		// The shear is cot(rangeAngle - angle). Within 1e-4 of a right angle it is taken as zero,
		// which also keeps away from the tangent's pole. A 45 degree difference shifts x by 1 per
		// unit of height.
		if (Math.abs(Math.abs(yFactor) - Math.PI/2D) > 0.0001D) {
			// Adjust for perpendicular
			yFactor = 1D / Math.tan(yFactor);
		} else {
			yFactor = 0D;
		}
		// Columns start this far left and end this far right so sheared cells still cover the
		// corners. Height 10 at a 60 degree difference gives about 5.77.
		double offXR = Math.abs(theoreticalHeight * yFactor);
		offX = -offXR;
		double rightEdge = maxX + offXR;
		// A column starting at the right edge could only touch the polygon, so it begins none.
		for (double cX = minX + offX; cX < rightEdge - bandWidth * 1e-9; cX += bandWidth) {
			// New column
			List<Geometry> cellBand = new LinkedList<Geometry>();
			cells = cellBand;
			double cY = minY;
			// As in buildCells, index 0 is the zero gap below the first row and is skipped.
			int rhIndex = 1;
			while (cY <= maxY) {
				// A single height is reused until cY passes maxY. Otherwise each height is used
				// once, and the column ends when they run out.
				int rhiSize = rowHeights.size() - 1;
				double rowHeight;
				// Set the height of the column
				if (rhiSize == 0) {
					rowHeight = rowHeights.get(0);
				} else if (rhIndex <= rhiSize) {
					rowHeight = rowHeights.get(rhIndex);
					++rhIndex;
				} else {
					break;
				}
				// Generate a polygon
				// Adjust X and Y if going up at an angle
				double yRelStart = cY - minY;
				double yRelEnd = (cY + rowHeight - minY);
				double shiftStart = yRelStart * yFactor;
				double shiftEnd = yRelEnd * yFactor;
				Coordinate[] cs;
				if (cellWidth == null) {
					cs = new Coordinate[] {
							new Coordinate(cX + shiftStart, cY),
							new Coordinate(cX + shiftEnd, cY + rowHeight),
							new Coordinate(maxX + shiftEnd, cY + rowHeight),
							new Coordinate(maxX + shiftStart, cY),
							new Coordinate(cX + shiftStart, cY)};
				} else {
					cs = new Coordinate[] {
							new Coordinate(cX + shiftStart, cY),
							new Coordinate(cX + shiftEnd, cY + rowHeight),
							new Coordinate(cX + cellWidth + shiftEnd, cY + rowHeight),
							new Coordinate(cX + cellWidth + shiftStart, cY),
							new Coordinate(cX + shiftStart, cY)};
				}
				LinearRing r = factory.createLinearRing(cs);
				Polygon cell = factory.createPolygon(r);
				// Transform back o the original angles
				try {
					// Cells are built in the rotated frame and mapped back before clipping against
					// the original polygon, not the rotated clone.
					cell.apply(transformation.getInverse());
					// Intersect with the polygon
					Geometry cellIntersect = cell.intersection(polygon);
					// Empty pieces are dropped and do not count towards totalY.
					if (!cellIntersect.isEmpty()) {
						cells.add(cellIntersect);
						// Update the total Y size
						if (totalY == null)
							totalY = 0d;
						// totalY sums the heights of every kept cell over all columns. For
						// example, 3 columns of 4 rows of 2.5 give 30, not the polygon height.
						totalY += rowHeight;
					}
				} catch (Exception e) {
					// Cells that cannot be transformed or intersected are skipped
				}
				cY = cY + rowHeight;
			}
			// Empty columns are left out, so a band's index need not match its column position.
			if (!cells.isEmpty())
				cellBands.add(cells);
		}
		return cellBands;
	}

	private List<List<Geometry>> buildCells(Geometry polygon, Double cellWidth,
			final Double cellHeight, final Double angle, Integer nRows,
			 Double heightTol) {
		GeometryFactory factory = new GeometryFactory();
		List<List<Geometry>> cellBands = new LinkedList<List<Geometry>>();
		// Rotate to horizontal
		AffineTransformation transformation = AffineTransformation.rotationInstance(-angle,
			polygon.getCentroid().getX(), polygon.getCentroid().getY());
		Polygon polygonClone = (Polygon) polygon.clone();
		polygonClone.apply(transformation);
		// Generate the cells
		// CASE: Only 1 row, no cell width defined
		if (nRows == 1 && cellWidth == null) {
			List<Geometry> cellBand = new LinkedList<Geometry>();
			cellBand.add((Geometry) polygon.clone());
			cellBands.add(cellBand);
			// height calc
			Envelope envelope = polygonClone.getEnvelopeInternal();
			double theoreticalHeight = envelope.getMaxY() - envelope.getMinY();
			rowHeights = new LinkedList<Double>();
			rowHeights.add(theoreticalHeight);
			// set total y
			totalY = theoreticalHeight;
			return cellBands;
		}
		List<Geometry> cells;
		if (envelope == null) {
			envelope = polygonClone.getEnvelopeInternal();
			// calculate width and height
			envelopeWidth = envelope.getMaxX() - envelope.getMinX();
			// Calculate the height
			envelopeHeight = envelope.getMaxY() - envelope.getMinY();
		}
		// build row bands
		boolean buildRowBands = true;
		List<Double> yLevels;
		if (cellHeight != null) {
			yLevels = yLevels(polygonClone, cellHeight, nRows);
		} else {
			yLevels = collectYLevels(polygonClone, nRows, heightTol);
		}
		// Iterate through the min and max X and Y
		double minX, maxX, minY, maxY;
		minX = polygonClone.getEnvelopeInternal().getMinX();
		maxX = polygonClone.getEnvelopeInternal().getMaxX();
		minY = polygonClone.getEnvelopeInternal().getMinY();
		maxY = polygonClone.getEnvelopeInternal().getMaxY();
		// height calc
		double theoreticalHeight = maxY - minY;
		// calculate heights
		rowHeights = differences(minY, yLevels);
		// Index 1 is read here, so at least two levels are required.
		if (rowHeights.get(1) >= theoreticalHeight) {
			// Disable row bands
			buildRowBands = false;
		}
		if (!buildRowBands) {
			// Reset the row heights
			rowHeights.clear();
			rowHeights.add(theoreticalHeight*3D);
		}
		// calculate the band height
		double bandWidth = cellWidth;
		// Columns are whole shares of the width: a start within rounding of the right edge begins none.
		for (double cX = minX; cX < maxX - bandWidth * 1e-9; cX += bandWidth) {
			// New column
			List<Geometry> cellBand = new LinkedList<Geometry>();
			cells = cellBand;
			double cY = minY;
			// Levels start at the polygon's lowest y, so index 0 is the zero gap below the first
			// row and is skipped.
			int rhIndex = 1;
			while (cY <= maxY) {
				double rowHeight;
				int rhiSize = rowHeights.size() - 1;
				// Set the height of the column
				if (rhiSize == 0) {
					rowHeight = rowHeights.get(0);
				} else if (rhIndex <= rhiSize) {
					rowHeight = rowHeights.get(rhIndex);
					++rhIndex;
				} else {
					break;
				}
				// Generate a polygon
				Coordinate[] cs;
				if (cellWidth == null) {
					cs = new Coordinate[] {
							new Coordinate(cX, cY),
							new Coordinate(cX, cY + rowHeight),
							new Coordinate(maxX, cY + rowHeight),
							new Coordinate(maxX, cY),
							new Coordinate(cX, cY)};
				} else {
					cs = new Coordinate[] {
							new Coordinate(cX, cY),
							new Coordinate(cX, cY + rowHeight),
							new Coordinate(cX + cellWidth, cY + rowHeight),
							new Coordinate(cX + cellWidth, cY),
							new Coordinate(cX, cY)};
				}
				LinearRing r = factory.createLinearRing(cs);
				Polygon cell = factory.createPolygon(r);
				// Transform back o the original angles
				try {
					cell.apply(transformation.getInverse());
					// Intersect with the polygon
					Geometry cellIntersect = cell.intersection(polygon);
					// As in the sheared builder, empty pieces are dropped and do not count
					// towards totalY.
					if (!cellIntersect.isEmpty()) {
						cells.add(cellIntersect);
						// Update the total Y size
						if (totalY == null)
							totalY = 0d;
						totalY += rowHeight;
					}
				} catch (Exception e) {
					// Cells that cannot be transformed or intersected are skipped
				}
				cY = cY + rowHeight;
			}
			if (!cells.isEmpty())
				cellBands.add(cells);
		}
		// Return the cells
		return cellBands;
	}

	/**
	 * Gaps between consecutive levels, starting from start. Start 0 and levels [0, 3, 6, 8] give
	 * [0, 3, 3, 2]. Empty levels give an empty list.
	 */
	private List<Double> differences(double start, List<Double> yLevels) {
		List<Double> differences = new LinkedList<Double>();
		{
			Double prev = start;
			for (Double next : yLevels) {
				differences.add(next - prev);
				prev = next;
			}
		}
		return differences;
	}

	/**
	 * Levels are the lowest y, then steps of cellHeight capped at the highest y, without repeats.
	 * y from 0 to 8 with height 3 and 3 rows gives [0, 3, 6, 8].
	 */
	private List<Double> yLevels(Geometry polygon, Double cellHeight, Integer nRows) {
		Coordinate[] coordinates = polygon.getCoordinates();
		Double min = null;
		Double max = null;
		for (Coordinate coordinate : coordinates) {
			// A geometry with no coordinates leaves min null, which fails on unboxing below.
			if (min == null || min > coordinate.y)
				min = coordinate.y;
			if (max == null || max < coordinate.y)
				max = coordinate.y;
		}
		List<Double> yLevels = new LinkedList<Double>();
		yLevels.add(min);
		for (int i = 0; i < nRows; ++i) {
			Double nextY = (i + 1) * cellHeight + min;
			if (nextY > max) nextY = max;
			if (!yLevels.contains(nextY)) {
				yLevels.add(nextY);
			}
		}
		return yLevels;
	}

	/**
	 * Splits the coordinates into nRows slices at angle 0 and collects each slice's lowest and
	 * highest y once each, in slice order.
	 */
	private List<Double> collectYLevels(Geometry polygon, Integer nRows, final Double heightTol) {
		WeightedSplitter splitter = new WeightedSplitter(0d);
		List<CoordinatePolygon> slices = splitter.splitInto(new CoordinatePolygon(Arrays.asList(polygon.getCoordinates())), nRows);
		List<Double> yLevels = new LinkedList<Double>();
		for (CoordinatePolygon slice : slices) {
			List<Coordinate> sliceCoordinates = slice.getCoordinates();
			Double min = null;
			Double max = null;
			for (Coordinate coordinate : sliceCoordinates) {
				double cordVal = coordinate.y;
				if (min == null || min > cordVal)
					min = cordVal;
				if (max == null || max < cordVal)
					max = cordVal;
			}
			if ((max - min) > heightTol) {
			}
			if (!yLevels.contains(min))
				yLevels.add(min);
			if (!yLevels.contains(max))
				yLevels.add(max);
		}
		return yLevels;
	}
}
