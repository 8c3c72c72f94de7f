/*
 * Checks the circular sector calculator, which comes from the factory that PluginHost exposes. It
 * finds the angle and starting offset of the part of an emitter's circle that falls in a field,
 * and the area that several such circles cover in a field. A model-based form reads the network
 * from the session and the emitter from the registry by the key an edge carries. A last case goes
 * through the geometry service's slice count for non-dynamic emitters, which uses the calculator's
 * result.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.session.Session;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.geometricapi.service.ICircularSectorCalculator;
import com.sylevik.geometricapi.service.ICircularSectorCalculatorFactory;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.utils.UserObjectRegistry;

class CircularSectorCalculatorTest {

	/** A 20 x 10 field. */
	private static final TerrainBound RECT = new TerrainBound(HostExample.polygon(0, 0, 20, 0, 20, 10, 0, 10), false);

	/**
	 * Each call makes a new calculator, so a model set in one test never reaches another.
	 */
	private static ICircularSectorCalculator calculator() {
		return PluginHost.service(ICircularSectorCalculatorFactory.class).createCalculator();
	}

	/**
	 * The range set here is the radius the expected areas use (r = 5 for emitter(5)); the nominal
	 * flow 0.5 feeds the slice count in the last test.
	 */
	private static Erogatore emitter(double gittata) {
		Erogatore e = new Erogatore();
		e.setGittata(gittata);
		e.setPortNomErog(0.5);
		return e;
	}

	/**
	 * Angles and offsets are in degrees, offsets counted counterclockwise from east. A null map
	 * would fail inside this helper, so points outside the field are checked with assertNull
	 * instead.
	 */
	private static void assertSector(double angle, double offset, Map<String, Double> map) {
		assertEquals(angle, map.get(ICircularSectorCalculator.SECTOR_ANGLE), 1e-9);
		assertEquals(offset, map.get(ICircularSectorCalculator.OFFSET), 1e-9);
	}

	@Test
	void sectorAngleIsTheArcInsideTheField() {
		// The cast reaches the overload that takes the emitter, point and field directly, with no
		// model or session.
		CircularSectorCalculator calculator = (CircularSectorCalculator) calculator();
		Erogatore e = emitter(5);
		// an L: the 20 x 10 strip with a 10 x 10 square on its left half, counterclockwise
		TerrainBound l = new TerrainBound(HostExample.polygon(0, 0, 20, 0, 20, 10, 10, 10, 10, 20, 0, 20), false);
		assertSector(360, 0, calculator.calculateGeometrics(e, new Coordinates(5, 5), l));
		// on the bottom edge: the upper half, from east
		assertSector(180, 0, calculator.calculateGeometrics(e, new Coordinates(15, 0), l));
		// convex corners: north-east of (0,0), south-west of (20,10)
		assertSector(90, 0, calculator.calculateGeometrics(e, new Coordinates(0, 0), l));
		// At (20,10) the field lies to the south-west, so the quarter begins at west (180) and
		// turns to south (270).
		assertSector(90, 180, calculator.calculateGeometrics(e, new Coordinates(20, 10), l));
		// the reflex corner: all but the north-east quarter, from north round to east
		assertSector(270, 90, calculator.calculateGeometrics(e, new Coordinates(10, 10), l));
		// (15,15) lies in the missing top-right square of the L, so no sector exists and the
		// result is null.
		assertNull(calculator.calculateGeometrics(e, new Coordinates(15, 15), l));
		// a clockwise ring: the arc still starts where it turns counterclockwise into the field
		TerrainBound cw = new TerrainBound(HostExample.polygon(0, 0, 0, 10, 10, 10, 10, 0), false);
		// The field lies north-east of (0,0) whichever way the ring runs, so the answer matches
		// the counterclockwise corner above.
		assertSector(90, 0, calculator.calculateGeometrics(e, new Coordinates(0, 0), cw));
	}

	@Test
	void coverageIsTheUnionOfTheSectorsInTheField() {
		// r = 5: the whole circle at (5,5) is 25pi, the half circle below the top edge at (10,10) is
		// 12.5pi; the circles (d = sqrt 50) overlap in a lens of 2r^2 acos(d/2r) - d/2 sqrt(4r^2 - d^2)
		// = 12.5pi - 25, which lies below y = 10: 25pi + 25 in all
		List<Coordinates> emitters = Arrays.asList(new Coordinates(5, 5), new Coordinates(10, 10));
		// 25pi + 25 is about 103.54; the test accepts anything within 0.5 of it.
		assertEquals(25 * Math.PI + 25, calculator().calculateCoverage(emitter(5), emitters, RECT), 0.5);
	}

	@Test
	void modelNodeGitAndIntersectionsInItsField() {
		ICircularSectorCalculator calculator = calculator();
		// The source at (-5,-5) lies outside RECT. Both nodes hang on it by edges that name the
		// registered emitter of range 4, which is where calculateGit's 4 comes from.
		Network network = new Network();
		network.addTerrainBound(RECT);
		network.setNetworkSource(new NetworkNode(-5, -5, 1));
		UserObjectRegistry.getInstance().register("circular-sector-test-emitter", emitter(4));
		NetworkNode nearEdge = new NetworkNode(2, 5, 2), middle = new NetworkNode(10, 5, 2);
		network.addEdge(new NetworkEdge(network.getNetworkSource(), nearEdge, 4, "circular-sector-test-emitter"));
		network.addEdge(new NetworkEdge(network.getNetworkSource(), middle, 4, "circular-sector-test-emitter"));
		Session session = SessionFactory.getSessionInstance();
		// The session is shared, so the host's network is saved here and put back in the finally
		// block, even when an assertion fails.
		Object hostNetwork = session.getParameterCurrentValue("network_model");
		session.setParameterCurrentValue("network_model", network);
		try {
			// setModel must come before the no-argument calls, which all work on the node set
			// last.
			calculator.setModel(nearEdge);
			assertEquals(4, calculator.calculateGit(), 1e-9);
			// the circle x -2..6 crosses x = 0
			assertTrue(calculator.calculateInsersections());
			assertSector(360, 0, calculator.calculateGeometrics());
			// Moving the model to (10,5) with r = 4 keeps the circle within 6..14 by 1..9, so no
			// edge is crossed.
			calculator.setModel(middle);
			// 6..14 x 1..9 lies inside
			assertFalse(calculator.calculateInsersections());
		} finally {
			session.setParameterCurrentValue("network_model", hostNetwork);
		}
	}

	@Test
	void geometryServiceSectorEmitterBranchReadsTheMapUnderItsHiddenKey() {
		IGeometryService geometry = PluginHost.service(IGeometryService.class);
		Erogatore e = emitter(5);
		// A non-dynamic emitter with a coverage angle of 180 sends the slice count into the branch
		// that asks the calculator for the sector.
		e.setDynamic(false);
		e.setAngCopert(180);
		// inside the field the calculator gives a map, which the branch reads under its hidden key
		// (empty here): the null it gets there fails the unboxing
		List<I2DCartesianPlaceable> inside = Arrays.asList(new Coordinates(5, 5), new Coordinates(0, 0));
		assertThrows(NullPointerException.class, () -> geometry.calculateTerrainSlices(e, 0.4, inside, RECT));
		// outside it the map is null and each emitter counts whole: 2 x 0.5 / 0.4 = 2.5, rounded up
		List<I2DCartesianPlaceable> outside = Arrays.asList(new Coordinates(30, 5), new Coordinates(40, 5));
		assertEquals(3, geometry.calculateTerrainSlices(e, 0.4, outside, RECT));
	}
}
