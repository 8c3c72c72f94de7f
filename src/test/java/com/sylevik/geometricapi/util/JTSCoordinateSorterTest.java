/*
 * Checks JTSCoordinateSorter's two orderings on four points. sortPolyline chains the points as
 * neighbours along a path and, given a reference, starts at the end nearest to it. sort orders by
 * x then y, and comes out reversed for a reference near the far end.
 */
package com.sylevik.geometricapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;

class JTSCoordinateSorterTest {

	/**
	 * a, b and c lie on the x axis and d sits above c, so the neighbour chain and the x-then-y
	 * order both give a, b, c, d.
	 */
	private final Coordinate a = new Coordinate(0, 0), b = new Coordinate(1, 0), c = new Coordinate(5, 0), d = new Coordinate(5, 4);
	private final List<Coordinate> scrambled = Arrays.asList(a, c, d, b);

	@Test
	void polylineChainsNearestNeighboursAndStartsAtTheEndNearTheReference() {
		JTSCoordinateSorter sorter = new JTSCoordinateSorter();
		// Without a reference the chain starts at a.
		assertEquals(Arrays.asList(a, b, c, d), sorter.sortPolyline(scrambled));
		// (6, 6) is nearest d = (5, 4), so the chain starts there and runs back to a.
		assertEquals(Arrays.asList(d, c, b, a), sorter.sortPolyline(scrambled, new Coordinate(6, 6)));
		// (2, 1) is about 1.41 from b, against 2.24 from a and 3.16 from c.
		assertEquals(b, JTSCoordinateSorter.getNearestCoordinate(scrambled, new Coordinate(2, 1)));
		// An empty list has no nearest point and gives null.
		assertNull(JTSCoordinateSorter.getNearestCoordinate(Collections.<Coordinate>emptyList(), a));
	}

	@Test
	void sortByXThenY() {
		JTSCoordinateSorter sorter = new JTSCoordinateSorter();
		assertEquals(Arrays.asList(a, b, c, d), sorter.sort(Arrays.asList(d, b, c, a)));
		// With (5, 5) as reference, which is nearest d, the x-then-y order comes out reversed.
		assertEquals(Arrays.asList(d, c, b, a), sorter.sort(Arrays.asList(d, b, c, a), new Coordinate(5, 5)));
	}
}
