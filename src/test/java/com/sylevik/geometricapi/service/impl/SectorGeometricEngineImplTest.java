/*
 * Tests the ISectorGeometricEngine from PluginHost. validateGeometricInfo checks the sides A..E
 * and S2 of each TERRAIN_SHAPE against the emitter and row spacings. It returns a
 * GEOMETRIC_VALIDATION_RESULT whose getWrongValue gives the offending number. configureEngine and
 * then populateSectorGeometricData lay lateral lines across a TerrainBound into a
 * SectorDescriptor. generateTopologyData turns that descriptor into emitters, lateral lengths and
 * submain points, whose placement depends on the net type. populate always configures before
 * populating, so each layout uses the SectorGeometricInfo it was given. Emitter estimates and the
 * longest-lateral query are checked last.
 */
package com.sylevik.geometricapi.service.impl;

import static com.sylevik.geometricapi.example.HostExample.polygon;
import static com.sylevik.geometricapi.service.GEOMETRIC_VALIDATION_RESULT.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.AffineTransformation;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.service.GEOMETRIC_VALIDATION_RESULT;
import com.sylevik.geometricapi.service.GeometricException;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.geometricapi.service.ISectorGeometricEngine.Mode;
import com.sylevik.geometricapi.service.SectorGeometricInfo;
import com.sylevik.geometricapi.service.SectorTopologyData;
import com.sylevik.graph.descriptors.LateralLengthDescriptor;
import com.sylevik.graph.descriptors.SectorDescriptorFactory.SectorDescriptor;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.topology.TopologyConstants.TERRAIN_SHAPE;

class SectorGeometricEngineImplTest {

	private final ISectorGeometricEngine engine = PluginHost.service(ISectorGeometricEngine.class);
	/**
	 * A 40 x 20 rectangle with one corner at the origin, so the rows at 5 apart fall on y = 0, 5,
	 * .., 20.
	 */
	private static final TerrainBound RECTANGLE = new TerrainBound(polygon(0, 0, 40, 0, 40, 20, 0, 20), false);
	/** 40 x 20 without its 10 x 10 upper left corner. */
	private static final TerrainBound L_SHAPE = new TerrainBound(polygon(0, 0, 40, 0, 40, 20, 10, 20, 10, 10, 0, 10), false);

	/** Emitter and row spacing 5; sides A..E and S2 (null where the shape has none). */
	private static SectorGeometricInfo sector(TERRAIN_SHAPE shape, Double a, Double b, Double c, Double d, Double e, Double s2) {
		// Net type 1 and offset 0 are the defaults; layout overrides both.
		SectorGeometricInfo info = new SectorGeometricInfo();
		info.setEmitter_spacing(5d);
		info.setRow_spacing(5d);
		info.setOffset(0d);
		info.setNetType(1);
		info.setTerrainShape(shape);
		info.setA(a);
		info.setB(b);
		info.setC(c);
		info.setD(d);
		info.setE(e);
		info.setS2(s2);
		return info;
	}

	private static SectorGeometricInfo layout(int netType, double offset) {
		// Sides A = 40 and B = 20 match the RECTANGLE bound used with it; the layout tests use net
		// types 1, 11 and 32.
		SectorGeometricInfo info = sector(TERRAIN_SHAPE.RECTANGLE, 40d, 20d, null, null, null, null);
		info.setNetType(netType);
		info.setOffset(offset);
		return info;
	}

	/** The polygon of the x, y pairs turned by degrees about (0,0), with the laterals of info along its x axis. */
	private static TerrainBound turn(SectorGeometricInfo info, double degrees, double... xy) {
		// The submain runs at the turn plus 90°, across the turned rows; both angles are given in
		// radians.
		info.setSubmainAngle(Math.toRadians(degrees + 90));
		// A rotated polygon is still a polygon, so the cast holds.
		return new TerrainBound((Polygon) AffineTransformation.rotationInstance(Math.toRadians(degrees)).transform(polygon(xy)), false);
	}

	private void assertCode(GEOMETRIC_VALIDATION_RESULT code, Double wrongValue, SectorGeometricInfo info) {
		assertEquals(code, engine.validateGeometricInfo(info));
		// The wrong value is read from the returned constant straight after validating, and VALID
		// carries null.
		assertEquals(wrongValue, code.getWrongValue());
	}

	private SectorDescriptor populate(SectorGeometricInfo info, TerrainBound bound, Mode mode) throws GeometricException {
		engine.configureEngine(info, false);
		SectorDescriptor desc = new SectorDescriptor();
		engine.populateSectorGeometricData(desc, bound, mode, false);
		return desc;
	}

	private static List<Double> ys(List<Coordinates> points) {
		List<Double> ys = new LinkedList<Double>();
		for (Coordinates p : points)
			ys.add(p.getY());
		return ys;
	}

	/** Each lateral's emitters lie in the field, 5 apart along y = constant. */
	private static int assertEmitters(SectorTopologyData data, Geometry field) {
		int count = 0;
		for (LinkedList<Coordinates> lateral : data.getCoordinates()) {
			for (int i = 0; i < lateral.size(); i++) {
				// covers, not contains, so an emitter on the field's edge counts as inside.
				assertTrue(field.covers(field.getFactory().createPoint(new Coordinate(lateral.get(i).getX(), lateral.get(i).getY()))));
				if (i > 0) {
					// The emitters step +5 in x, so each lateral lists its emitters from west to
					// east.
					assertEquals(5, lateral.get(i).getX() - lateral.get(i - 1).getX(), 1e-9);
					assertEquals(lateral.get(0).getY(), lateral.get(i).getY());
				}
			}
			count += lateral.size();
		}
		return count;
	}

	@Test
	void validatesASectorOfEachShapeWhoseSidesHoldTheSpacings() {
		assertCode(VALID, null, sector(TERRAIN_SHAPE.SQUARE, 20d, null, null, null, null, null));
		assertCode(VALID, null, sector(TERRAIN_SHAPE.RECTANGLE, 40d, 20d, null, null, null, null));
		// The slant D = 25 closes the shape: a run of A - C = 15 and a rise of B = 20 give
		// sqrt(225 + 400) = 25.
		assertCode(VALID, null, sector(TERRAIN_SHAPE.RECTANGULAR_TRAPEZIUM, 40d, 20d, 25d, 25d, null, null));
		// This is the same 15, 20, 25 slant with A and C swapped.
		assertCode(VALID, null, sector(TERRAIN_SHAPE.INVERTED_RECTANGULAR_TRAPEZIUM, 25d, 20d, 40d, 25d, null, null));
		// The sides 40 and 30 make a hypotenuse of 50.
		assertCode(VALID, null, sector(TERRAIN_SHAPE.LEFT_VERTEX_TRIANGLE, 40d, 30d, null, 50d, null, null));
		assertCode(VALID, null, sector(TERRAIN_SHAPE.RIGHT_VERTEX_TRIANGLE, 40d, 30d, null, 50d, null, null));
		// the slant D = 20 rises B - E = 12 over a run of 16
		assertCode(VALID, null, sector(TERRAIN_SHAPE.RIGHT_TRAPEZIUM, 40d, 20d, 24d, 20d, 8d, null));
		// This mirrors the right trapezium above: C - A = 16 is the run of the slant 20 over the
		// rise 12.
		assertCode(VALID, null, sector(TERRAIN_SHAPE.LEFT_TRAPEZIUM, 24d, 20d, 40d, 20d, 8d, null));
		// The run 16 of the slant 20 plus S2 = 4 makes up A - C = 20; S2 = 5 fails below.
		SectorGeometricInfo irregular = sector(TERRAIN_SHAPE.IRREGULAR_SHAPE_TRAPEZIUM, 40d, 20d, 20d, 20d, 8d, 4d);
		assertCode(VALID, null, irregular);
		// A VALID result also leaves the info marked valid.
		assertTrue(irregular.isValid());
	}

	@Test
	void failsTheSpacingRulesOnSidesTooShort() {
		// A = 4 is shorter than the emitter spacing 5, and 4 is reported.
		assertCode(INVALID_A_EMITTER_SPACING, 4d, sector(TERRAIN_SHAPE.RECTANGLE, 4d, 20d, null, null, null, null));
		// C = 3 is shorter than the emitter spacing 5, and 3 is reported.
		assertCode(INVALID_C_EMITTER_SPACING, 3d, sector(TERRAIN_SHAPE.RECTANGULAR_TRAPEZIUM, 40d, 20d, 3d, 40d, null, null));
		// B = 4 is shorter than the row spacing 5, and 4 is reported.
		assertCode(INVALID_ROW_SPACING, 4d, sector(TERRAIN_SHAPE.RECTANGLE, 40d, 4d, null, null, null, null));
		// For a square, the single side 4 is shorter than the emitter spacing 5.
		assertCode(SQUARE_INVALID_EMITTER_SPACING, 4d, sector(TERRAIN_SHAPE.SQUARE, 4d, null, null, null, null, null));
		SectorGeometricInfo square = sector(TERRAIN_SHAPE.SQUARE, 6d, null, null, null, null, null);
		// The side 6 holds the emitter spacing 5 but not the row spacing 8.
		square.setRow_spacing(8d);
		assertCode(SQUARE_INVALID_ROW_SPACING, 6d, square);
		// A failed validation leaves the info not valid.
		assertTrue(!square.isValid());
	}

	@Test
	void failsTrapeziumsAndTrianglesWhoseSlantDoesNotClose() {
		// The slant must be 25, as above, so 24 fails.
		assertCode(RECTANGULAR_TRAPEZIUM_ERROR, 24d, sector(TERRAIN_SHAPE.RECTANGULAR_TRAPEZIUM, 40d, 20d, 25d, 24d, null, null));
		// With A larger than C the inverted shape fails, and C = 25 is reported.
		assertCode(INVERTED_RECTANGULAR_TRAPEZIUM_ERROR, 25d, sector(TERRAIN_SHAPE.INVERTED_RECTANGULAR_TRAPEZIUM, 40d, 20d, 25d, 25d, null, null));
		// 45 is given where the sides 40 and 30 need 50.
		assertCode(LEFT_VERTEX_TRIANGLE_ERROR, 45d, sector(TERRAIN_SHAPE.LEFT_VERTEX_TRIANGLE, 40d, 30d, null, 45d, null, null));
		assertCode(RIGHT_VERTEX_TRIANGLE_ERROR, 45d, sector(TERRAIN_SHAPE.RIGHT_VERTEX_TRIANGLE, 40d, 30d, null, 45d, null, null));
	}

	@Test
	void failsTheSideRulesOfRightLeftAndIrregularTrapeziums() {
		TERRAIN_SHAPE right = TERRAIN_SHAPE.RIGHT_TRAPEZIUM, left = TERRAIN_SHAPE.LEFT_TRAPEZIUM, irregular = TERRAIN_SHAPE.IRREGULAR_SHAPE_TRAPEZIUM;
		// B = 4 is shorter than the row spacing 5.
		assertCode(RIGHT_TRAPIZIUM_INVALID_B, 4d, sector(right, 40d, 4d, 24d, 20d, 2d, null));
		// E equal to B leaves no rise, and B - E = 0 is reported.
		assertCode(RIGHT_TRAPIZIUM_INVALID_BE, 0d, sector(right, 40d, 20d, 24d, 20d, 20d, null));
		// a slant of 50 runs 48.5, past A
		assertCode(RIGHT_TRAPIZIUM_INVALID_DA, 50d, sector(right, 40d, 20d, 24d, 50d, 8d, null));
		// A - C = 20 is not the run of 16
		assertCode(RIGHT_TRAPIZIUM_INVALID_BEAC, 20d, sector(right, 40d, 20d, 20d, 20d, 8d, null));
		assertCode(LEFT_TRAPIZIUM_INVALID_B, 4d, sector(left, 24d, 4d, 40d, 20d, 2d, null));
		// The slant D = 10 is shorter than the rise B - E = 12, and 12 is reported.
		assertCode(LEFT_TRAPIZIUM_INVALID_BE, 12d, sector(left, 24d, 20d, 40d, 10d, 8d, null));
		// A slant of 50 runs past C.
		assertCode(LEFT_TRAPIZIUM_INVALID_DC, 50d, sector(left, 24d, 20d, 40d, 50d, 8d, null));
		// C - A = 20 is not the run 16 of the slant, and 20 is reported.
		assertCode(LEFT_TRAPIZIUM_INVALID_BEAC, 20d, sector(left, 20d, 20d, 40d, 20d, 8d, null));
		assertCode(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_B, 4d, sector(irregular, 40d, 4d, 20d, 20d, 2d, 4d));
		// E = 25 is above B = 20, and B - E = -5 is reported.
		assertCode(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_BE, -5d, sector(irregular, 40d, 20d, 20d, 20d, 25d, 4d));
		// With C equal to A no room is left for the slant, and 40 is reported.
		assertCode(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_BEAC, 40d, sector(irregular, 40d, 20d, 40d, 20d, 8d, 4d));
		// a slant of 30 runs 27.5, more than A - C = 20
		assertCode(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_DAC, 30d, sector(irregular, 40d, 20d, 20d, 30d, 8d, 4d));
		// 16 + 5 exceeds A - C = 20, and S2 = 5 is reported.
		assertCode(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_CDA, 5d, sector(irregular, 40d, 20d, 20d, 20d, 8d, 5d));
	}

	@Test
	void laysLateralsAndEmittersOfARectangularField() throws GeometricException {
		// listed from (40,0) to (0,0) first: the planner must not take both ends of one row as the submain's
		TerrainBound field = new TerrainBound(polygon(40, 0, 0, 0, 0, 20, 40, 20), false);
		// An offset of 2.5 puts each row's first emitter 2.5 from its start, at x = 2.5.
		SectorDescriptor desc = populate(layout(1, 2.5), field, Mode.NONE);
		SectorTopologyData data = engine.generateTopologyData(desc, null);
		// rows y = 20, 15, .., 0, each with emitters at x = 2.5, 7.5, .., 37.5
		assertEquals(5, data.getCoordinates().size());
		// 8 emitters a row at x = 2.5 .. 37.5, times 5 rows, make 40.
		assertEquals(40, assertEmitters(data, field.getGeometry()));
		assertEquals(2.5, data.getCoordinates().get(0).getFirst().getX(), 1e-9);
		for (LateralLengthDescriptor length : data.getLateralLengths())
			assertEquals(40, length.getLength(), 1e-9);
		// The submain takes the rows from the top down.
		assertEquals(List.of(20d, 15d, 10d, 5d, 0d), ys(data.getSubmainCoordinates()));
		assertEquals(0d, data.getTerrainSlope());
	}

	@Test
	void laysLateralsAndEmittersOfAnLShapedField() throws GeometricException {
		SectorTopologyData data = engine.generateTopologyData(populate(layout(1, 0), L_SHAPE, Mode.NONE), null);
		// rows y = 20 and 15 run 10..40 (7 emitters), rows 10, 5 and 0 run 0..40 (9)
		assertEquals(41, assertEmitters(data, L_SHAPE.getGeometry()));
		List<Double> lengths = new LinkedList<Double>();
		for (LateralLengthDescriptor length : data.getLateralLengths())
			lengths.add(length.getLength());
		// The lengths follow the rows from the top down: the two upper rows run 10..40.
		assertEquals(List.of(30d, 30d, 40d, 40d, 40d), lengths);
	}

	@Test
	void laysTheSubmainOfAUShapedFieldLikeThatOfItsBox() throws GeometricException {
		// the rows y = 20 and y = 10 each run along or across both prongs, so no vertex qualifies as an end
		TerrainBound u = new TerrainBound(polygon(0, 0, 30, 0, 30, 20, 20, 20, 20, 10, 10, 10, 10, 20, 0, 20), false);
		List<Coordinates> submain = engine.generateTopologyData(populate(layout(1, 0), u, Mode.NONE), null).getSubmainCoordinates();
		TerrainBound box = new TerrainBound(polygon(0, 0, 30, 0, 30, 20, 0, 20), false);
		// The U's submain points equal those of its bounding box.
		assertEquals(engine.generateTopologyData(populate(layout(1, 0), box, Mode.NONE), null).getSubmainCoordinates(), submain);
		assertEquals(List.of(20d, 15d, 10d, 5d, 0d), ys(submain));
	}

	@Test
	void joinsEveryRowOfATurnedFieldToTheSubmain() throws GeometricException {
		// the turned sides are off the rows by rounding, and the rows off their angle by the truncated direction
		for (double degrees : new double[] { 90, 120 }) {
			SectorGeometricInfo info = layout(1, 0);
			// This is an L-like field, 24 wide with an 8 x 12 arm, turned by each angle.
			SectorDescriptor desc = populate(info, turn(info, degrees, 0, 0, 24, 0, 24, 8, 8, 8, 8, 20, 0, 20), Mode.NONE);
			List<Coordinates> submain = engine.generateTopologyData(desc, null).getSubmainCoordinates();
			// one submain point a row, where a single point was seen
			assertTrue(submain.size() > 3);
			// The submain has exactly one point per lateral line.
			assertEquals(desc.getLateralLines().size(), submain.size());
		}
	}

	@Test
	void feedsAlternateRowsFromTheSubmainOfNetType32() throws GeometricException {
		// the row y = 10 meets the field at (0,10), the inner corner (10,10) and (40,10)
		SectorDescriptor desc = populate(layout(32, 0), L_SHAPE, Mode.NONE);
		List<Coordinates> submain = engine.generateTopologyData(desc, null).getSubmainCoordinates();
		// the even rows 20, 10, 0, then the odd rows 15, 5, all at the right end
		assertEquals(List.of(20d, 10d, 0d, 15d, 5d), ys(submain));
		for (Coordinates p : submain)
			assertEquals(40, p.getX(), 1e-9);
		// the row y = 10 touches the vertex (0,10) outside its part 65/6..60
		SectorDescriptor notched = populate(layout(32, 0), new TerrainBound(polygon(0, 0, 40, 0, 60, 10, 40, 20, 5, 20, 12, 8, 0, 10), false), Mode.NONE);
		Coordinates row10 = engine.generateTopologyData(notched, null).getSubmainCoordinates().get(1);
		assertEquals(10, row10.getY(), 1e-9);
		// 65/6 is where y = 10 meets the edge (12,8)-(5,20): 12 - 7 * 2/12 = 65/6.
		assertEquals(65 / 6d, row10.getX(), 1e-9);
	}

	@Test
	void centresTheSubmainOfNetType11() throws GeometricException {
		// With net type 11 on the plain rectangle, every submain point lies at mid-width, x = 20.
		for (Coordinates p : engine.generateTopologyData(populate(layout(11, 0), RECTANGLE, Mode.NONE), null).getSubmainCoordinates())
			assertEquals(20, p.getX(), 1e-9);
		// the top row touches (0,20) and runs along 25..40: its centre is outside, its part's ends are candidates
		TerrainBound crown = new TerrainBound(polygon(0, 0, 40, 0, 40, 20, 25, 20, 12, 17, 0, 20), false);
		List<Coordinates> submain = engine.generateTopologyData(populate(layout(11, 0), crown, Mode.NONE), null).getSubmainCoordinates();
		assertEquals(List.of(20d, 15d, 10d, 5d, 0d), ys(submain));
		// The top row's part of the field starts at x = 25, and that end is taken.
		assertEquals(25, submain.get(0).getX(), 1e-9);
		// The other rows are expected at the x of the boundary's centroid.
		double centre = crown.getGeometry().getBoundary().getCentroid().getX();
		for (Coordinates p : submain.subList(1, 5))
			assertEquals(centre, p.getX(), 1e-9);
	}

	@Test
	void cutsOrSkipsTheLateralsByModeAndFailsOnABoundWithoutLateral() throws GeometricException {
		// GARDENING cuts each lateral to the field, so the top row runs only 10..40.
		List<LineSegment> cut = populate(layout(1, 0), L_SHAPE, Mode.GARDENING).getLateralLines();
		assertEquals(5, cut.size());
		assertEquals(new LineSegment(10, 20, 40, 20), cut.get(0));
		// SKIP_LATERALS leaves no lateral lines, yet the submain still gets its 5 points.
		SectorDescriptor skipped = populate(layout(1, 0), L_SHAPE, Mode.SKIP_LATERALS);
		assertTrue(skipped.getLateralLines().isEmpty());
		assertEquals(5, engine.generateTopologyData(skipped, null).getSubmainCoordinates().size());
		// rows 5 apart: the only row of a field 3 high touches its apex
		assertThrows(GeometricException.class, () -> populate(layout(1, 0), new TerrainBound(polygon(0, 0, 40, 0, 20, 3), false), Mode.NONE));
	}

	@Test
	void gardeningKeepsEveryLateralOfATurnedConvexField() throws GeometricException {
		SectorGeometricInfo info = layout(1, 1);
		TerrainBound field = turn(info, 30, 0, 0, 30, 0, 30, 12, 0, 12);
		SectorTopologyData whole = engine.generateTopologyData(populate(info, field, Mode.NONE), null);
		SectorTopologyData cut = engine.generateTopologyData(populate(info, field, Mode.GARDENING), null);
		assertEquals(2, cut.getCoordinates().size());
		// On this convex field, cutting changes nothing: the emitters equal those laid without a
		// mode.
		assertEquals(whole.getCoordinates(), cut.getCoordinates());
	}

	@Test
	void givesOneLateralOfTheLastSectorAtAnotherSpacing() throws GeometricException {
		engine.configureEngine(layout(1, 0), false);
		// This populates without a descriptor or mode, as a setup for asking about a single
		// lateral.
		engine.populateSectorGeometricData(null, L_SHAPE, false);
		SectorTopologyData data = engine.generateTopologyData(2d, 1);
		// the row y = 15, 10..40, every 2
		assertEquals(1, data.getCoordinates().size());
		// The row y = 15 runs from x 10 to 40: 30 / 2 + 1 = 16 emitters.
		assertEquals(16, data.getCoordinates().get(0).size());
		assertEquals(2d, data.getNewEmitterSpacing());
		// The reported discretization equals the emitter count of that lateral.
		assertEquals(16, data.getNewDiscretization());
	}

	@Test
	void estimatesTheEmittersOfAField() {
		// the 5 x 3 nodes 10 apart of a field 40 x 20
		assertEquals(15, engine.estimateErogsNumber(RECTANGLE, null, 10d, 10d));
		// The NetworkNode at the corner (40,20) leaves the count at 15.
		assertEquals(15, engine.estimateErogsNumber(RECTANGLE, new NetworkNode(40, 20, 2), null, 10d, 10d));
		// at most 2 on each of the 5 cross lines; the L lacks the node (0,20)
		assertEquals(10, engine.estimateErogsNumber(RECTANGLE, null, 10d, 10d, 2));
		// 15 less the missing node (0,20) gives 14.
		assertEquals(14, engine.estimateErogsNumber(L_SHAPE, null, 10d, 10d));
	}

	@Test
	void placesEmittersOnTheLongestLateral() {
		engine.configureEngine(layout(1, 0), false);
		List<Coordinates> lateral = engine.askForLateralMaxLength(L_SHAPE, 5d, null, 10d, 1d, null);
		// the lower rows run 40, the upper ones 30
		assertEquals(9, lateral.size());
		// The first and last emitters are 40 apart, so the longer lower rows were chosen.
		assertEquals(40, lateral.get(8).getX() - lateral.get(0).getX(), 1e-9);
	}
}
