/*
 * Checks the Lmax calculator that PluginHost exposes. Along a profile of emitter positions it
 * finds the longest lateral whose pressure-head spread stays in the allowed range, given pipe
 * friction, slope and whether emitters compensate. From that it builds the LmaxInfo for a field's
 * grid, either for one flow variation or by searching over them. The expected numbers come from
 * the loss figures in the class comment, added over the positions each pipe stretch feeds.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.interpolation.PlaneInterpolationService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.LmaxInfo;
import com.sylevik.graph.elements.irrigation.TerrainBound;

/**
 * A 16 mm pipe and 500 l/h per position 10 m apart: one position's flow loses
 * h1 = 10.67 * 10 * (500 / 3.6e6)^1.852 / (140^1.852 * 0.016^4.8704) = 0.453 m over 10 m, and j
 * positions' flow h1 * j^1.852 (j^1.852 = 1, 3.61, 7.65, 13.03, 19.70).
 */
class LmaxCalculatorImplTest {

	/**
	 * All tests share one pipe, with internal diameter 16 mm as the class comment assumes.
	 */
	private static final Condotta PIPE = new Condotta();

	static {
		PIPE.setDiamInt(16d);
	}

	/**
	 * A compensating emitter widens the allowed range from 8..12 to 8..25 in the worked figures,
	 * so laterals get longer.
	 */
	private static Erogatore emitter(boolean compensating) {
		Erogatore e = new Erogatore();
		e.setPortNomErog(500d);
		e.setAutocompensante(compensating);
		return e;
	}

	/** points positions 10 m apart, the ground falling by drop each. */
	private static List<Coordinate3D> profile(int points, double drop) {
		List<Coordinate3D> ret = new ArrayList<Coordinate3D>();
		for (int i = 0; i < points; i++)
			ret.add(new Coordinate3D(10 * i, 0, -drop * i));
		return ret;
	}

	/**
	 * The other arguments stay fixed; correct only switches the allowed loss from the plain range
	 * to the corrected one, 4 to 17 as the assertions show.
	 */
	private static Double lmax(List<Coordinate3D> profile, boolean compensating, boolean correct) {
		return PluginHost.service(ILmaxCalculator.class).calculateLmax(profile, PIPE, emitter(compensating), 1d, 1, correct, null);
	}

	@Test
	void lmaxOnFlatGroundIsWhereFrictionFillsTheRange() {
		// 8..12: 3 positions lose h1 (3.61 + 1) = 2.09, 4 lose h1 * 12.26 = 5.55 > 4
		assertEquals(20, lmax(profile(11, 0), false, false), 1e-9);
		assertEquals(17, lmax(profile(11, 0), false, true), 1e-9);
		// 8..25: 5 positions lose h1 * 25.29 = 11.46, 6 lose h1 * 44.99 = 20.4 > 17
		assertEquals(40, lmax(profile(11, 0), true, false), 1e-9);
		// the whole profile works
		assertNull(lmax(profile(3, 0), false, false));
	}

	@Test
	void lmaxIsLongerDownhillThanUphill() {
		List<Coordinate3D> downhill = profile(11, 1), uphill = new ArrayList<Coordinate3D>(downhill);
		Collections.reverse(uphill);
		// downhill, 4 positions: heads -2.47, -3.11, -2.56 (spread 3.11); 5: down to -8.02
		assertEquals(30, lmax(downhill, false, false), 1e-9);
		// uphill, 3 positions: heads -2.64, -4.09 > 4
		assertEquals(10, lmax(uphill, false, false), 1e-9);
		assertEquals(50, lmax(downhill, true, false), 1e-9);
		assertEquals(40, lmax(uphill, true, false), 1e-9);
	}

	@Test
	void terrainGridStepXTakesTheLongestLateralDownhill() {
		ILmaxCalculator calculator = PluginHost.service(ILmaxCalculator.class);
		// The interpolation service belongs to the global Activator, so the flat one is saved here
		// and put back in the finally block for the tests that follow.
		InterpolationService flat = com.sylevik.graph.Activator.getDefault().getInterpolationService();
		// 10% down toward +x
		com.sylevik.graph.Activator.getDefault().setInterpolationService(new PlaneInterpolationService(0, -0.1, 0));
		try {
			TerrainBound field = new TerrainBound(HostExample.polygon(0, 0, 100, 0, 100, 20, 0, 20), false);
			// The field is 100 x 20, and its centre line at y = 10 takes positions every 10.
			LmaxInfo info = calculator.calculateTerrainGridStepX(field, 10d, PIPE, emitter(false), 1, 10d, 180d, null, null);
			// the centre line, 10 positions 10 apart (100 long in one part under a limit of 1000)
			assertEquals(100, info.getLmax(1000d, 0), 1e-9);
			// fed from its high end although the line runs west (180): as in lmaxIsLongerDownhillThanUphill,
			// 30 down and 10 up, so 3 laterals of 40 cover the 100
			assertEquals(0.25, info.getLmaxInversePercentage(), 1e-9);
			// With no limit, the directional maxima 30 + 10 = 40 per part: 100 / 40 = 2.5, which
			// rounds up to 3 parts.
			assertEquals(3, info.getLmaxFactor(null, 0));
		} finally {
			com.sylevik.graph.Activator.getDefault().setInterpolationService(flat);
		}
	}

	@Test
	void terrainGridStepXByFVStopsAtTheFirstFlowVariationThatFeedsTheLongestLateral() {
		ILmaxCalculator calculator = PluginHost.service(ILmaxCalculator.class);
		// flat, along the longest edge (x): 4 positions, 40 long; fv allows a spread of 20 fv
		TerrainBound field = new TerrainBound(HostExample.polygon(0, 0, 40, 0, 40, 20, 0, 20), false);
		// fv 0.1 (spread 2): 3 positions lose 2.09, so 10 each way, and the 40 needs 2 parts
		LmaxInfo first = calculator.calculateTerrainGridStepXByFV(field, 10d, PIPE, emitter(false), 1, 0.1, 0.5, 0.1, 0.1, null, null);
		// A spread of 2 allows 3 positions each way, 10 + 10 = 20 per part, and 40 / 20 = 2 parts.
		assertEquals(40, first.getLmax(1000d, 0), 1e-9);
		assertEquals(2, first.getLmaxFactor(null, 0));
		// toward 0.5 it stops at 0.2 (spread 4: 20 each way, one part fed in the middle), before 0.3
		// would feed all 4 from one end (5.55 < 6)
		LmaxInfo search = calculator.calculateTerrainGridStepXByFV(field, 10d, PIPE, emitter(false), 1, 0.1, 0.5, 0.1, 0.5, null, null);
		assertEquals(1, search.getLmaxFactor(null, 0));
		// Equal reaches of 20 each way give 20 / (20 + 20) = 0.5.
		assertEquals(0.5, search.getLmaxInversePercentage(), 1e-9);
	}
}
