/*
 * Tests the IResidentialDesignGeometricEngine from PluginHost. It is configured with a
 * ResidentialDesignInput, and generateTopologyData then splits emitters into sectors of pipe
 * coordinates from a start point, optionally with a sector size. The cases cover emitters given
 * directly, with and without preserved order, and a peripheral design around a triangle. They also
 * cover grid and perimeter modes chosen by the Erogatore type, the case with no sectors, and
 * clear. One static engine serves every test, so each test configures it before generating.
 * Outputs are compared as text rounded to 0.01, so floating-point noise in computed samples does
 * not fail equal layouts.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.graph.NetworkDesignType;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.geometricapi.service.IResidentialDesignGeometricEngine;
import com.sylevik.geometricapi.service.ResidentialDesignInput;
import com.sylevik.geometricapi.service.ResidentialSectorDesignOutput;
import com.sylevik.graph.elements.irrigation.TerrainBound;

class ResidentialGeometricEngineImplTest {

	/**
	 * Shared across tests; the tests stay independent of order because each calls configureEngine
	 * first.
	 */
	private static final IResidentialDesignGeometricEngine ENGINE = PluginHost.service(IResidentialDesignGeometricEngine.class);

	/** In this tree the hidden emitter types are empty, so "" turns grid mode on and any other type off. */
	private static final String GRID = "", PERIMETER = "spray";

	/**
	 * A dynamic emitter of discharge 1 (source-discharge factor 1) at spacing 2 on the 4 x 4 square: its
	 * boundary samples are the 4 corners and the 4 edge midpoints, and the only grid point more than 0.9
	 * spacing away from all of them is the centre.
	 */
	private static ResidentialDesignInput square(String type, NetworkDesignType design, double source, double gittata) {
		Erogatore emitter = new Erogatore();
		emitter.setDynamic(true);
		emitter.setPortNomErog(1d);
		emitter.setAngCopert(360);
		emitter.setTipologia(type);
		// The grid tests below treat this value as the radius of each emitter's circle: 1 in one
		// case and 3 in another.
		emitter.setGittata(gittata);
		ResidentialDesignInput input = new ResidentialDesignInput();
		input.setErogatore(emitter);
		input.setTerrain(new TerrainBound(HostExample.polygon(0, 0, 4, 0, 4, 4, 0, 4), false));
		input.setEmitter_spacing(2d);
		input.setDesignType(design);
		// With a discharge of 1, this value sets how many emitters a sector holds: 3 gives sectors
		// of 3 and 4 gives sectors of 4.
		input.setSourceDischarge(source);
		return input;
	}

	private static List<Coordinates> points(double... xy) {
		List<Coordinates> ret = new ArrayList<Coordinates>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(xy[i], xy[i + 1]));
		return ret;
	}

	/** Each sector's pipes as "x,y" lists, rounded to 0.01. */
	private static String pipes(List<ResidentialSectorDesignOutput> sectors) {
		// Pipes in a sector are joined by " | " and sectors by new lines. Adding 0d turns -0.0
		// into 0.0, so "-0.00" never appears for a coordinate that only rounds to 0.
		return sectors.stream().map(s -> s.getPipes().stream().map(p -> p.stream()
				.map(c -> String.format("%.2f,%.2f", c.getX() + 0d, c.getY() + 0d)).collect(Collectors.joining(" ")))
				.collect(Collectors.joining(" | "))).collect(Collectors.joining("\n"));
	}

	private static String pipes(double[]... sectors) {
		// Builds the expected text with the same formatting, one sector per array, each with a
		// single pipe.
		return Arrays.stream(sectors).map(s -> pipes(List.of(sectorOf(s)))).collect(Collectors.joining("\n"));
	}

	private static ResidentialSectorDesignOutput sectorOf(double[] xy) {
		ResidentialSectorDesignOutput sector = new ResidentialSectorDesignOutput();
		sector.getPipes().add(new LinkedList<I2DCartesianPlaceable>(points(xy)));
		return sector;
	}

	@Test
	void givenEmittersWithPreserveOrderMakeOneSectorInTheGivenOrder() throws Exception {
		ResidentialDesignInput input = new ResidentialDesignInput();
		// With order preserved, the bound emitters and then the inside ones form one pipe in list
		// order: 4,0 0,0 2,2 1,1.
		input.getEmittersOnBounds().addAll(points(4, 0, 0, 0));
		input.getEmittersInsideTerrain().addAll(points(2, 2, 1, 1));
		input.setPreserveOrder(true);
		ENGINE.configureEngine(input);
		// The size 2 does not split the given list into sectors when order is preserved.
		assertEquals(pipes(new double[] { 4, 0, 0, 0, 2, 2, 1, 1 }), pipes(ENGINE.generateTopologyData(new Coordinates(0, 0), 2)));
		// emitters on the bounds only, with no list of those inside
		input.setEmittersInsideTerrain(null);
		ENGINE.configureEngine(input);
		assertEquals(pipes(new double[] { 4, 0, 0, 0 }), pipes(ENGINE.generateTopologyData(new Coordinates(0, 0), 2)));
	}

	@Test
	void givenEmittersAreSplitIntoSectorsOfTheSizeAskedEachChainedToTheNearest() throws Exception {
		ResidentialDesignInput input = new ResidentialDesignInput();
		input.getEmittersOnBounds().addAll(points(0, 0, 5, 0));
		input.getEmittersInsideTerrain().addAll(points(3, 0, 1, 0, 4, 0, 2, 0));
		ENGINE.configureEngine(input);
		// chained from the first emitter: 0, 1, 2, 3, 4, 5 along x
		assertEquals(pipes(new double[] { 0, 0, 1, 0 }, new double[] { 2, 0, 3, 0 }, new double[] { 4, 0, 5, 0 }),
				pipes(ENGINE.generateTopologyData(new Coordinates(9, 9), 2)));
		// Without a size, all six emitters form one sector.
		assertEquals(pipes(new double[] { 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0 }), pipes(ENGINE.generateTopologyData(new Coordinates(9, 9))));
		// 7 emitters of about 3 each: 3 sectors of 3, 2 and 2
		input.getEmittersInsideTerrain().add(new Coordinates(6, 0));
		// Seven emitters at size 3 split as 3, 2, 2, not 3, 3, 1.
		assertEquals(pipes(new double[] { 0, 0, 1, 0, 2, 0 }, new double[] { 3, 0, 4, 0 }, new double[] { 5, 0, 6, 0 }),
				pipes(ENGINE.generateTopologyData(new Coordinates(9, 9), 3)));
	}

	@Test
	void peripheralDesignIsOneSectorOfTheBoundarySamplesFromTheStart() throws Exception {
		// right triangle with legs of about 20 at spacing 10: the legs in 2 parts, the hypotenuse (28.3) in 3;
		// the corners (1.12, 3.4) and (1.1, 23.4) must both stay although their digits run alike
		ResidentialDesignInput input = square(PERIMETER, NetworkDesignType.PERIPHERAL, 10, 1);
		// Replaces the 4 x 4 square made by the helper with the triangle; the spacing becomes 10
		// below.
		input.setTerrain(new TerrainBound(HostExample.polygon(1.12, 3.4, 21.12, 3.4, 1.1, 23.4), false));
		input.setEmitter_spacing(10d);
		ENGINE.configureEngine(input);
		// The run starts at (21.12,3.4), the corner nearest (30,0), and climbs the hypotenuse in
		// thirds. It then comes down the left leg through (1.11,13.4) and ends at the bottom leg's
		// midpoint (11.12,3.4).
		assertEquals(pipes(new double[] { 21.12, 3.4, 21.12 - 20.02 / 3, 3.4 + 20 / 3d, 21.12 - 40.04 / 3, 3.4 + 40 / 3d,
				1.1, 23.4, 1.11, 13.4, 1.12, 3.4, 11.12, 3.4 }), pipes(ENGINE.generateTopologyData(new Coordinates(30, 0))));
	}

	@Test
	void gridModeWithinCoverageLimitSplitsBoundaryAndCentreIntoEvenSectors() throws Exception {
		// 9 points at source 3 give 3 sectors of 3; coverage of the 8 boundary circles of radius 1 is
		// 4 quarter + 4 half circles = 3 pi < 0.8 * 16: the splitter shares the boundary out 3, 3, 2 and
		// the centre joins the sector with room, at its nearest point (0, 2)
		ENGINE.configureEngine(square(GRID, NetworkDesignType.CLASSIC, 3, 1));
		// The three sectors of three begin at (0,0), the sample at the start point.
		assertEquals(pipes(new double[] { 0, 0, 2, 0, 4, 0 }, new double[] { 4, 2, 4, 4, 2, 4 }, new double[] { 0, 4, 0, 2, 2, 2 }),
				pipes(ENGINE.generateTopologyData(new Coordinates(0, 0))));
	}

	@Test
	void gridModeOverCoverageLimitSharesPointsByQuota() throws Exception {
		// radius 3 covers the whole square (16 > 0.8 * 16): the engine deals the boundary itself and the
		// centre goes to the nearest sector not yet full
		ENGINE.configureEngine(square(GRID, NetworkDesignType.CLASSIC, 3, 3));
		// The layout matches the case under the limit, though the engine reaches it another way.
		assertEquals(pipes(new double[] { 0, 0, 2, 0, 4, 0 }, new double[] { 4, 2, 4, 4, 2, 4 }, new double[] { 0, 4, 0, 2, 2, 2 }),
				pipes(ENGINE.generateTopologyData(new Coordinates(0, 0))));
	}

	@Test
	void perimeterModeSplitsTheBoundaryOnly() throws Exception {
		// 8 boundary samples at source 4: 2 sectors of 4, from the sample nearest the start (4, 4)
		ENGINE.configureEngine(square(PERIMETER, NetworkDesignType.CLASSIC, 4, 1));
		// The run goes counter-clockwise from (4,4), the sample nearest (5,5), and the centre
		// (2,2) appears in no sector.
		assertEquals(pipes(new double[] { 4, 4, 2, 4, 0, 4, 0, 2 }, new double[] { 0, 0, 2, 0, 4, 0, 4, 2 }),
				pipes(ENGINE.generateTopologyData(new Coordinates(5, 5))));
	}

	@Test
	void oneEmitterAtOrOverTheSourceDischargeGivesNoSectors() throws Exception {
		// A source of 1 at a discharge of 1 gives null, not an empty list.
		ENGINE.configureEngine(square(GRID, NetworkDesignType.CLASSIC, 1, 1));
		assertNull(ENGINE.generateTopologyData(new Coordinates(0, 0)));
	}

	@Test
	void clearForgetsTheInput() {
		ResidentialDesignInput input = new ResidentialDesignInput();
		input.getEmittersOnBounds().addAll(points(0, 0, 1, 0));
		ENGINE.configureEngine(input);
		// After clear, generating needs a new configureEngine call.
		ENGINE.clear();
		// no emitters and no emitter model are left to lay out
		assertThrows(NullPointerException.class, () -> ENGINE.generateTopologyData(new Coordinates(0, 0)));
	}
}
