/*
 * Checks the geometric engine that PluginHost exposes, together with some of its helper classes.
 * The helpers cover equal and weighted splits of a polygon, the grid descriptor for a cell size,
 * grid splits by counts or from an origin under a rotation, arrows drawn as polylines, and a
 * concave hull. The helpers at the top turn results into JTS geometries, and assertCovers and
 * assertOnGrid check that pieces tile the field exactly and sit inside single grid cells.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.util.AffineTransformation;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.geometricapi.model.PolygonGridPartitionInfo;
import com.sylevik.geometricapi.service.GeometricException;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.PolygonPartitionDescriptor;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;
import com.sylevik.graph.elements.irrigation.TerrainBound;

class GeometricEngineImplTest {

	/**
	 * One engine serves every test; it is looked up once when the class loads.
	 */
	private static final IGeometricEngine ENGINE = PluginHost.service(IGeometricEngine.class);
	/** L-shaped field of 700: 40 x 10, and 30 x 10 on its right half above. */
	private static final Geometry L = HostExample.polygon(0, 0, 40, 0, 40, 20, 10, 20, 10, 10, 0, 10);

	/**
	 * splitPolygon returns one coordinate ring per part; JTSUtil turns each into a geometry so
	 * that areas can be compared.
	 */
	private static List<Geometry> parts(List<List<Coordinate>> coords) {
		List<Geometry> ret = new ArrayList<Geometry>();
		for (List<Coordinate> part : coords)
			ret.add(JTSUtil.getGeometry(part));
		return ret;
	}

	/**
	 * getCells holds one list per column; this flattens them in column order.
	 */
	private static List<Geometry> cells(PolygonGridPartitionInfo info) {
		List<Geometry> ret = new ArrayList<Geometry>();
		info.getCells().forEach(ret::addAll);
		return ret;
	}

	/** Areas add up to the field's and the pieces leave nothing of it out. */
	private static void assertCovers(Geometry field, List<Geometry> pieces) {
		// Each piece must have some area, so a degenerate sliver fails. The sum of the areas
		// exceeds the field's when pieces overlap, and the symmetric difference with their union
		// is positive when they leave a gap or spill outside; together the checks demand an exact
		// tiling.
		double area = 0;
		for (Geometry piece : pieces) {
			assertTrue(piece.getArea() > 0);
			area += piece.getArea();
		}
		assertEquals(field.getArea(), area, 0.01);
		assertEquals(0, field.symDifference(new GeometryFactory().buildGeometry(pieces).union()).getArea(), 0.01);
	}

	@Test
	void equalSplitOfAnLShapedField() {
		// 700 / 4 = 175 for each part, whatever the shape of the L.
		List<Geometry> parts = parts(ENGINE.splitPolygon(Arrays.asList(L.getCoordinates()), 4, null));
		assertEquals(4, parts.size());
		for (Geometry part : parts)
			assertEquals(175, part.getArea(), 0.01);
		assertCovers(L, parts);
	}

	@Test
	void weightedSplitSizesPartsByTheWeights() {
		// Weights 1, 2 and 4 add up to 7, so the parts are 700 / 7 times each weight: 100, 200 and
		// 400, in the order of the weights.
		List<Geometry> parts = parts(ENGINE.splitPolygon(Arrays.asList(L.getCoordinates()), 3, null, Arrays.asList(1d, 2d, 4d)));
		assertEquals(100, parts.get(0).getArea(), 0.01);
		assertEquals(200, parts.get(1).getArea(), 0.01);
		assertEquals(400, parts.get(2).getArea(), 0.01);
	}

	private static void assertDescriptor(int main, int secondary, PolygonPartitionDescriptor d) {
		assertEquals(main, d.getMainSlicesNumber());
		assertEquals(secondary, d.getSecondarySlicesNumber());
		// The number of parts is always the product of the two slice counts.
		assertEquals(main * secondary, d.getNumParts());
	}

	@Test
	void partitionDescriptorCountsCellsAcrossTheFieldsExtent() {
		TerrainBound field = new TerrainBound(L, false);
		// 40 x 20 by 12: 3 columns and 4 left over (10%, not over 20%); 1 row and 8 left over (40%)
		assertDescriptor(3, 2, ENGINE.calculatePartitionDescriptor(field, 12d));
		// Passing true gives the same result as the overload that takes a Double, so that overload
		// applies the correction.
		assertDescriptor(3, 2, ENGINE.calculatePartitionDescriptor(field, 12, true));
		// without the correction only whole cells count
		assertDescriptor(3, 1, ENGINE.calculatePartitionDescriptor(field, 12, false));
		// a cell wider than the field is still one slice
		assertDescriptor(1, 1, ENGINE.calculatePartitionDescriptor(field, 50d));
		// 60.5 / 1.1 is 54.999.. in doubles: 55 whole cells; 14.7 leaves 0.4 (2.7%, not over 3%)
		assertDescriptor(55, 13, ENGINE.calculatePartitionDescriptor(new TerrainBound(HostExample.polygon(0, 0, 60.5, 0, 60.5, 14.7, 0, 14.7), false), 1.1));
	}

	@Test
	void gridSplitByCounts() throws GeometricException {
		// parallelogram of 200, rows from x = 2y to x = 20 + 2y, 4 columns of 10 over its 40;
		// the one range of 10 is cut into rows of 10/3
		Geometry field = HostExample.polygon(0, 0, 20, 0, 40, 10, 20, 10);
		// The parallelogram's sides are x = 2y and x = 20 + 2y, with rows 10/3 high. Column x
		// 0..10 only reaches y = 5, so it misses the top row, which starts above y = 6.67. Column
		// x 30..40 starts past the bottom row's right end, 20 + 6.67 = 26.67, so it misses that
		// row. That gives 2 + 3 + 3 + 2 = 10 cells.
		PolygonGridPartitionInfo info = ENGINE.splitPolygonWithGrid(Arrays.asList(field.getCoordinates()), 10d, 10d / 3,
				4, 1, 0d);
		assertEquals(10, info.getCellWidth(), 1e-9);
		assertEquals(10d / 3, info.getCellHeight(), 1e-3);
		// the first column misses the top row, the last the bottom one
		assertEquals(4, info.getCells().size());
		assertEquals(Arrays.asList(2, 3, 3, 2), Arrays.asList(info.getCells().get(0).size(), info.getCells().get(1).size(),
				info.getCells().get(2).size(), info.getCells().get(3).size()));
		assertCovers(field, cells(info));
	}

	@Test
	void gridSplitFromAnOrigin() throws GeometricException {
		// lines at x = 10k and y = 2 + 5k: 4 columns over x 0..40, the first 3 rows high (y 0..10;
		// the 2 rows above only touch the field at x = 10), the others 5 (y 0..20)
		PolygonGridPartitionInfo info = ENGINE.splitPolygonWithGrid(L, 10d, 5d, 0d, 2d, 0d);
		assertEquals(10, info.getCellWidth(), 1e-9);
		assertEquals(5, info.getCellHeight(), 1e-9);
		// The first column has 3 cells and x 10..40 has 3 columns of 5 rows: 3 + 15 = 18.
		assertEquals(18, cells(info).size());
		assertEquals(3, info.getCells().get(0).size());
		// The bottom cell of the first column is y -3..2 cut at y = 0, so 10 x 2 = 20.
		assertEquals(20, info.getCells().get(0).get(0).getArea(), 1e-9);
		assertCovers(L, cells(info));
		// the field turned a quarter about the origin, in a grid turned with it: the same cells
		Geometry turned = AffineTransformation.rotationInstance(Math.PI / 2, 0, 2).transform(L);
		info = ENGINE.splitPolygonWithGrid(turned, 10d, 5d, 0d, 2d, Math.PI / 2);
		assertEquals(18, cells(info).size());
		assertCovers(turned, cells(info));
	}

	/** Each cell lies in one cell of the grid of stepx by stepy from the origin, turned by rotation. */
	private static void assertOnGrid(PolygonGridPartitionInfo info, double stepx, double stepy, double originx, double originy, double rotation) {
		assertEquals(stepy, info.getCellHeight(), 1e-9);
		for (Geometry cell : cells(info)) {
			// Each cell is turned back about the grid origin, and its envelope's x and y must then
			// floor to the same step index at both ends. The 1e-6 nudges keep a cell edge lying on
			// a grid line from counting as the next step.
			Envelope e = AffineTransformation.rotationInstance(-rotation, originx, originy).transform(cell).getEnvelopeInternal();
			assertEquals(Math.floor((e.getMinX() - originx) / stepx + 1e-6), Math.floor((e.getMaxX() - originx) / stepx - 1e-6));
			assertEquals(Math.floor((e.getMinY() - originy) / stepy + 1e-6), Math.floor((e.getMaxY() - originy) / stepy - 1e-6));
		}
	}

	@Test
	void gridFromAnOriginCountsWholeStepsThatRoundingShortens() throws GeometricException {
		Geometry field = HostExample.polygon(-3, 1, 57, 4, 55, 15, 20, 11, 0, 14);
		// 55 columns of 1.1 over x -3.3..57.2
		PolygonGridPartitionInfo info = ENGINE.splitPolygonWithGrid(field, 1.1, 0.7, 0d, 0d, 0d);
		assertEquals(55, info.getCells().size());
		assertOnGrid(info, 1.1, 0.7, 0, 0, 0);
		// A grid that is offset and turned is only checked for alignment, since its cell counts
		// are hard to state.
		assertOnGrid(ENGINE.splitPolygonWithGrid(field, 0.9, 4.1, 0.35, -1.2, -0.9), 0.9, 4.1, 0.35, -1.2, -0.9);
		// a strip within one row of 10: four cells 10 high
		info = ENGINE.splitPolygonWithGrid(HostExample.polygon(0, 1, 20, 1, 20, 4, 0, 4), 5d, 10d, 0d, 0d, 0d);
		assertOnGrid(info, 5, 10, 0, 0, 0);
		// The asserted totals equal the columns' heights added up: 4 columns x 10 here, and 10
		// columns x 2 x 0.5 below.
		assertEquals(40, info.getTotalY(), 1e-9);
		// ten steps of 0.1 add up to a hair under 1: still ten columns of two rows
		info = ENGINE.splitPolygonWithGrid(HostExample.polygon(0, 0, 1, 0, 1, 1, 0, 1), 0.1, 0.5, 0d, 0d, 0d);
		assertEquals(10, info.getCells().size());
		assertEquals(10, info.getTotalY(), 1e-9);
	}

	@Test
	void gridPartitionerKeepsAFieldOfOneCellAndRejectsSidesAlongTheRows() throws GeometricException {
		Geometry square = HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10);
		// rectangles, and cells whose sides follow a right angle to the rows
		assertCovers(square, cells(new PolygonGridPartitioner().partition(square, 10d, 10d, 0d, null, null)));
		assertCovers(square, cells(new PolygonGridPartitioner().partition(square, 10d, 10d, 0d, Math.PI / 2, null)));
		// The preemptive timeout stops the call after 5 seconds, so a partition that never ends
		// fails the test instead of hanging the run.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(GeometricException.class,
				() -> new PolygonGridPartitioner().partition(square, 5d, 5d, 0d, Math.PI, null)));
	}

	@Test
	void rangePartitionOfASecondFieldCoversIt() throws GeometricException {
		// The same builder does a second field far from the first, so anything it kept from the
		// first call would show up as missing or extra area.
		PartitionBuilder builder = new PartitionBuilder();
		builder.partition(HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10), 0d, Math.PI / 4, 2, 2, 5d);
		Geometry far = HostExample.polygon(100, 0, 110, 0, 110, 10, 100, 10);
		assertCovers(far, cells(builder.partition(far, 0d, Math.PI / 4, 2, 2, 5d)));
	}

	@Test
	void edgeAlignedSplitOfAPolygonWithoutAreaIsNull() {
		// A ring of one point has no area to split, so the splitter returns null.
		assertNull(new EdgeAlignedSplitter().split(new CoordinatePolygon(Arrays.asList(new Coordinate(0, 0))), 0.5));
	}

	@Test
	void gridSplitRejectsABadStepOrField() {
		List<Coordinate> coords = Arrays.asList(L.getCoordinates());
		// The field is rejected for a zero step, a missing step and a negative step, and also when
		// the geometry is the L's boundary line, which has no area.
		assertThrows(GeometricException.class, () -> ENGINE.splitPolygonWithGrid(coords, 0d, 5d, 4, 2, 0d));
		assertThrows(GeometricException.class, () -> ENGINE.splitPolygonWithGrid(coords, 10d, null, 0d, 0d, 0d));
		assertThrows(GeometricException.class, () -> ENGINE.splitPolygonWithGrid(L, 10d, -5d, 0d, 0d, 0d));
		assertThrows(GeometricException.class, () -> ENGINE.splitPolygonWithGrid(L.getBoundary(), 10d, 5d, 0d, 0d, 0d));
	}

	private static void assertPoints(double[] xy, NetworkPolyline line) {
		// xy holds flattened x, y pairs; positions are compared to 1e-3 because the head points
		// come from sines and cosines.
		assertEquals(xy.length / 2, line.getPoints().size());
		for (int i = 0; i < xy.length / 2; i++) {
			assertEquals(xy[2 * i], line.getPoints().get(i).getX(), 1e-3);
			assertEquals(xy[2 * i + 1], line.getPoints().get(i).getY(), 1e-3);
		}
	}

	@Test
	void arrowsHaveAShaftAndHeads() {
		RGB red = new RGB(255, 0, 0);
		// head sides a fifth of the shaft (2), 30 degrees off it: 2 cos 30 = 1.732, 2 sin 30 = 1
		NetworkPolyline arrow = (NetworkPolyline) ENGINE.createArrow(new Coordinates(0, 0), new Coordinates(10, 0), red);
		// The path runs from start to tip and then out to each side of the head, back through the
		// tip in between. The shaft is 10 long, so each head side is 2, and the head points sit at
		// 10 - 1.732 = 8.268 and y = ∓1.
		assertPoints(new double[] {0, 0, 10, 0, 8.268, -1, 10, 0, 8.268, 1}, arrow);
		assertSame(red, arrow.getColour());
		NetworkPolyline twice = (NetworkPolyline) ENGINE.createDoubleArrow(new Coordinates(0, 0), new Coordinates(10, 0),
				new Coordinates(10, 10), red);
		// The double arrow draws a head at the start pointing back to (0,0), then the path 0,0 →
		// 10,0 → 10,10, then a head at (10,10). Along the second segment, of length 10, the head
		// points sit at x = 10 ± 1 and y = 10 - 1.732.
		assertPoints(new double[] {1.732, -1, 0, 0, 1.732, 1, 0, 0, 10, 0, 10, 10, 11, 8.268, 10, 10, 9, 8.268}, twice);
	}

	@Test
	void concaveHullCutsInToAnInnerPoint() {
		// trapezoid of 150 and an inner point 3 above its 20 long base: the base's triangle (30) goes
		Geometry points = new GeometryFactory().createMultiPointFromCoords(new Coordinate[] {new Coordinate(0, 0),
				new Coordinate(20, 0), new Coordinate(15, 10), new Coordinate(5, 10), new Coordinate(10, 3)});
		Geometry hull = ENGINE.createConcaveHull(points);
		// The trapezoid is (20 + 10) / 2 x 10 = 150; the triangle on the base is 20 x 3 / 2 = 30;
		// 150 - 30 = 120.
		assertEquals(120, hull.getArea(), 1e-9);
		assertTrue(Arrays.asList(hull.getCoordinates()).contains(new Coordinate(10, 3)));
	}
}
