/*
 * Checks LmaxInfo, which holds two directional maximum lengths, a lateral's points and a spacing.
 * It splits that lateral into parts under a length limit, reports what share the shorter maximum
 * is of both, and caps a spread. The factor calls also set the flag that isLateralsMaxLength reads
 * afterwards, so the order of the assertions matters.
 */
package com.sylevik.geometricapi.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;

class LmaxInfoTest {

	/**
	 * Points lie along x at steps of 0.5 and height zero, so the lateral's length grows with the
	 * number of points.
	 */
	private static List<Coordinate3D> lateral(int points) {
		List<Coordinate3D> ret = new ArrayList<Coordinate3D>();
		for (int i = 0; i < points; i++)
			ret.add(new Coordinate3D(i * 0.5, 0, 0));
		return ret;
	}

	@Test
	void lmaxSplitsTheLongestLateralIntoPartsUnderTheLimit() {
		LmaxInfo info = new LmaxInfo(30d, 10d, lateral(40), 0.5);
		// 40 points at 0.5 = 20; limit 8 gives 3 parts of about 6.67
		assertEquals(3, info.getLmaxFactor(8d, 0));
		// getLmax divides the lateral by the factor that the same limit gives: 20 / 3 = 6.67,
		// which is under 8.
		assertEquals(20d / 3, info.getLmax(8d, 0), 1e-9);
		// This is read after the three-part split above; it turns true below only after a call
		// that keeps the lateral in one part.
		assertFalse(info.isLateralsMaxLength());
		// design type 11 doubles the limit to 16; 20 is more than 5% over one part of 16, so 2 parts
		assertEquals(2, info.getLmaxFactor(8d, 11));
		// a part may exceed the limit by 5%: 20 / 19.5 stays one part
		assertEquals(1, info.getLmaxFactor(19.5, 0));
		assertTrue(info.isLateralsMaxLength());
		// no limit: the directional maxima 30 + 10 hold the 20 in one part
		assertEquals(1, info.getLmaxFactor(null, 0));
	}

	@Test
	void inversePercentageAndSpread() {
		// With maxima 30 and 10 the value is 10 / (30 + 10) = 0.25. A null first maximum gives
		// null rather than a number.
		assertEquals(0.25, new LmaxInfo(30d, 10d, lateral(2), 1d).getLmaxInversePercentage(), 1e-9);
		assertNull(new LmaxInfo(null, 10d, lateral(2), 1d).getLmaxInversePercentage());
		LmaxInfo info = new LmaxInfo(30d, 10d, lateral(2), 1d);
		// A value of 7, under the second argument 10, comes back unchanged; the 25 above it does
		// not.
		assertEquals(13d, info.spreadLmax(25d, 10d));
		assertEquals(7d, info.spreadLmax(7d, 10d));
	}
}
