/*
 * Checks that a CoordinateFilter with tolerance 1 keeps the first of a group of nearby points and
 * drops the later ones, both for the project's Coordinates and for JTS Coordinate lists.
 */
package com.sylevik.geometricapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

class CoordinateFilterTest {

	@Test
	void keepsTheFirstOfPointsCloserThanTheTolerance() {
		// (0.6, 0.5) lies 0.6 and 0.5 from (0, 0), and (5.9, 4.1) lies 0.9 and 0.9 from (5, 5), so
		// both go. (1.2, 0) is 1.2 from (0, 0) on x and stays.
		CoordinateFilter filter = new CoordinateFilter(1d);
		// dropped when x and y both lie less than the tolerance from a kept point's; exactly 1 apart stays
		assertEquals(Arrays.asList(new Coordinates(0, 0), new Coordinates(1.2, 0), new Coordinates(5, 5)), filter.filterDuplicates(
				Arrays.asList(new Coordinates(0, 0), new Coordinates(0.6, 0.5), new Coordinates(1.2, 0), new Coordinates(5, 5),
						new Coordinates(5.9, 4.1))));
		// (0.5, 0.5) is 0.5 from (0, 0) on each axis and is dropped, while (1, 0) is exactly 1
		// away on x and is kept.
		assertEquals(Arrays.asList(new Coordinate(0, 0), new Coordinate(1, 0)),
				filter.filterJTSDuplicates(Arrays.asList(new Coordinate(0, 0), new Coordinate(0.5, 0.5), new Coordinate(1, 0))));
	}
}
