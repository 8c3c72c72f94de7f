/*
 * Turns plug-in calls into work for the splitters and grid partitioners and converts their results
 * back. Polygon splits copy the input into a CoordinatePolygon, run WeightedSplitter and return
 * each part's vertex list. Partition descriptors are counted from the field's envelope alone. Grid
 * splits either hand counts to PartitionBuilder, or build an aligned box for
 * PolygonGridPartitioner and clip its cells to the field. Arrows are plain point lists built by a
 * single head routine.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.model.PolygonGridPartitionInfo;
import com.sylevik.geometricapi.service.GeometricException;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.PolygonPartitionDescriptor;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.locationtech.jts.algorithm.hull.ConcaveHull;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.AffineTransformation;

/**
 * Drives the plug-in's splitters and grid partitioners. A part the splitter could not cut comes
 * back as null, in its place.
 */
public class GeometricEngineImpl implements IGeometricEngine {

	/** An arrow head is this share of its segment's length. */
	private static final double HEAD_SHARE = 0.2D;

	/** Each side of an arrow head is this far off the shaft (radians). */
	private static final double HEAD_ANGLE = Math.PI / 6D;

	/** Cells are counted this share short of their size, so that rounding loses no whole cell. */
	private static final double WHOLE_CELL = 1D - 1e-9;

	/**
	 * Parts of equal area, cut along fixedOffset (radians), or where FixedAngleSplitter chooses when
	 * it is null.
	 */
	@Override
	public List<List<Coordinate>> splitPolygon(List<Coordinate> coords, int subdivision, Double fixedOffset) {
		// The CoordinatePolygon copy means the splitter's in-place rotations never touch the
		// caller's coordinates.
		return coordinates(new WeightedSplitter(fixedOffset).splitInto(new CoordinatePolygon(coords), subdivision));
	}

	/**
	 * Parts sized by the first subdivision weights: part i takes weights[i] over their sum.
	 */
	@Override
	public List<List<Coordinate>> splitPolygon(List<Coordinate> coords, int subdivision, Double fixedOffset,
			List<Double> weights) {
		return coordinates(new WeightedSplitter(fixedOffset).splitWeighted(new CoordinatePolygon(coords), subdivision, weights));
	}

	private static List<List<Coordinate>> coordinates(List<CoordinatePolygon> parts) {
		List<List<Coordinate>> ret = new ArrayList<List<Coordinate>>();
		for (CoordinatePolygon part : parts) {
			// Null parts are kept in place, so result i always matches part i.
			ret.add(part == null ? null : part.getCoordinates());
		}
		return ret;
	}

	/**
	 * Square cells as wide as the emitters on the cross line per lateral, one length unit an emitter
	 * (no spacing is given). Without the correction only whole cells count; with it a leftover counts
	 * as a slice by the grid partitioner's rule.
	 */
	@Override
	public PolygonPartitionDescriptor calculatePartitionDescriptor(ITerrainBound bound,
			Integer emittersOnCrossLinePerLatteral, boolean forecastCorrection) {
		// The Integer is unboxed to double here, so a null count throws NullPointerException.
		return descriptor(bound, emittersOnCrossLinePerLatteral, forecastCorrection);
	}

	/**
	 * Square cells of side hxCell, counted as PolygonGridPartitioner counts its columns and rows.
	 */
	@Override
	public PolygonPartitionDescriptor calculatePartitionDescriptor(ITerrainBound bound, Double hxCell) {
		return descriptor(bound, hxCell, true);
	}

	/**
	 * Main slices are the columns across the field's width, secondary slices the rows across its
	 * height, and the parts their product. A leftover adds a slice when it is over 20% of the width
	 * or 3% of the height (PolygonGridPartitioner's rule), only with the correction; at least one.
	 */
	private static PolygonPartitionDescriptor descriptor(ITerrainBound bound, double cell, boolean correction) {
		Envelope e = bound.getGeometry().getEnvelopeInternal();
		PolygonPartitionDescriptor d = new PolygonPartitionDescriptor();
		d.setMainSlicesNumber(slices(e.getWidth(), cell, correction ? 0.20D : 1D));
		d.setSecondarySlicesNumber(slices(e.getHeight(), cell, correction ? 0.03D : 1D));
		d.setNumParts(d.getMainSlicesNumber() * d.getSecondarySlicesNumber());
		return d;
	}

	/**
	 * Example: extent 40, cell 12 and threshold 0.20 give n = 3 with a leftover of 4, which is
	 * 10%, so the result is 3; extent 20 with threshold 0.03 gives n = 1 with a leftover of 8,
	 * which is 40%, so the result is 2. A threshold of 1 can never be passed, so only whole cells
	 * count. A zero extent gives 0/0, which is NaN, fails the test and leaves n at 0, raised to 1.
	 */
	private static int slices(double extent, double cell, double threshold) {
		// Shrinking the cell a hair keeps exact multiples from losing a slice: 36 / 12 computed a
		// little under 3 would otherwise truncate to 2.
		double whole = cell * WHOLE_CELL;
		int n = (int) (extent / whole);
		if ((extent % whole) / extent > threshold) {
			++n;
		}
		return Math.max(n, 1);
	}

	/** Polyline c1, c2 and a head at c2. */
	@Override
	public INetworkPolyline createArrow(Coordinates c1, Coordinates c2, RGB color) {
		List<Coordinates> points = new ArrayList<Coordinates>();
		points.add(c1);
		points.addAll(head(c1, c2));
		return new NetworkPolyline(points, color);
	}

	/** Polyline from c1 through c2 to c3, with a head at c1 and at c3. */
	@Override
	public INetworkPolyline createDoubleArrow(Coordinates c1, Coordinates c2, Coordinates c3, RGB color) {
		// head(c2, c1) gives c1, barb, c1, barb; reversed it becomes barb, c1, barb, c1, so the
		// line starts at a barb, reaches c1 and runs on through c2 to c3 and its head.
		List<Coordinates> points = head(c2, c1);
		Collections.reverse(points);
		points.add(c2);
		points.addAll(head(c2, c3));
		return new NetworkPolyline(points, color);
	}

	/** to, one barb, to, the other barb: the head at to of the segment from from. */
	private static List<Coordinates> head(Coordinates from, Coordinates to) {
		// back points from the tip toward the tail. For (0,0) to (10,0), back is π and the length
		// is 2, so the barbs fall near (8.27, -1) and (8.27, 1); a zero-length segment puts both
		// barbs on the tip.
		double back = Math.atan2(from.getY() - to.getY(), from.getX() - to.getX());
		double length = HEAD_SHARE * Math.hypot(from.getX() - to.getX(), from.getY() - to.getY());
		return new ArrayList<Coordinates>(Arrays.asList(to,
				new Coordinates(to.getX() + length * Math.cos(back + HEAD_ANGLE), to.getY() + length * Math.sin(back + HEAD_ANGLE)), to,
				new Coordinates(to.getX() + length * Math.cos(back - HEAD_ANGLE), to.getY() + length * Math.sin(back - HEAD_ANGLE))));
	}

	/**
	 * numx columns across the field turned by -rotation, numy rows of equal area, each split again
	 * into rows near stepy high when taller (PartitionBuilder). stepx is checked only.
	 */
	@Override
	public PolygonGridPartitionInfo splitPolygonWithGrid(List<Coordinate> coords, Double stepx, Double stepy,
			Integer numx, Integer numy, Double rotation) throws GeometricException {
		// The partitioner takes rows before columns (numy, then numx), with stepy as the row
		// height; stepx only has to pass the check in polygon.
		return new PartitionBuilder().partition(polygon(JTSUtil.getGeometry(coords), stepx, stepy), rotation, null,
				numy, numx, stepy);
	}

	@Override
	public Geometry createConcaveHull(Geometry geom) {
		return new ConcaveHull(geom).getHull();
	}

	/**
	 * Cells of stepx by stepy in the frame turned by rotation, their sides on lines whole steps away
	 * from the origin, clipped to the field (PolygonGridPartitioner); a cell with none of the field's
	 * area (beyond rounding) is left out.
	 */
	@Override
	public PolygonGridPartitionInfo splitPolygonWithGrid(Geometry geometry, Double stepx, Double stepy,
			Double originx, Double originy, Double rotation) throws GeometricException {
		Polygon field = polygon(geometry, stepx, stepy);
		// The partitioner starts its grid at the corner of what it cuts, so it cuts the field's box in
		// the grid's frame, widened to whole steps from the origin; its cells are then clipped. Steps a
		// hair short make it count the box's whole steps; its cell height (tripled for one row) is not read.
		Envelope box = AffineTransformation.rotationInstance(-rotation, originx, originy).transform(field)
				.getEnvelopeInternal();
		// With HostExample's field (box 0..40 by 0..20), origin (5,2), steps 10 and 5 and no
		// rotation, x runs from 5 + floor(-0.5)·10 = -5 to 5 + ceil(3.5)·10 = 45. y runs from 2 +
		// floor(-0.4)·5 = -3 to 2 + ceil(3.6)·5 = 22.
		Geometry grid = new GeometryFactory().toGeometry(new Envelope(
				originx + Math.floor((box.getMinX() - originx) / stepx) * stepx,
				originx + Math.ceil((box.getMaxX() - originx) / stepx) * stepx,
				originy + Math.floor((box.getMinY() - originy) / stepy) * stepy,
				originy + Math.ceil((box.getMaxY() - originy) / stepy) * stepy));
		// Turns the box back into the field's frame about the origin, undoing the turn used to
		// measure it.
		grid.apply(AffineTransformation.rotationInstance(rotation, originx, originy));
		PolygonGridPartitionInfo boxCells = new PolygonGridPartitioner().partition(grid, stepx * WHOLE_CELL,
				stepy * WHOLE_CELL, rotation, null, null);
		List<List<Geometry>> cells = new ArrayList<List<Geometry>>();
		double totalY = 0D;
		for (List<Geometry> column : boxCells.getCells()) {
			List<Geometry> kept = new ArrayList<Geometry>();
			for (Geometry cell : column) {
				Geometry piece = cell.intersection(field);
				// The floor is relative, not zero, so a cell that only touches the field, or
				// overlaps it by a rounding sliver, is dropped.
				if (piece.getArea() > cell.getArea() * 1e-9) {
					kept.add(piece);
					// totalY adds stepy for every kept cell across all columns, not the height of
					// a single column.
					totalY += stepy;
				}
			}
			// A column with no kept cell is left out, so column indexes shift where the field has
			// gaps.
			if (!kept.isEmpty()) {
				cells.add(kept);
			}
		}
		PolygonGridPartitionInfo info = new PolygonGridPartitionInfo(stepx, stepy, cells);
		info.setTotalY(totalY);
		return info;
	}

	@Override
	public PolygonGridPartitionInfo splitPolygonWithGrid(List<Coordinate> coords, Double stepx, Double stepy,
			Double originx, Double originy, Double rotation) throws GeometricException {
		return splitPolygonWithGrid(JTSUtil.getGeometry(coords), stepx, stepy, originx, originy, rotation);
	}

	/** The field as a polygon, or GeometricException when it is none or a step is null or not positive. */
	private static Polygon polygon(Geometry field, Double stepx, Double stepy) throws GeometricException {
		// Written as !(step > 0) so that NaN steps are rejected too; a MultiPolygon or an empty
		// polygon is rejected as well.
		if (!(field instanceof Polygon) || field.isEmpty() || stepx == null || stepy == null || !(stepx > 0D)
				|| !(stepy > 0D)) {
			throw new GeometricException();
		}
		return (Polygon) field;
	}
}
