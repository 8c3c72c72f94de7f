/*
 * Tests the steps of PolygonPathPlanner. nearestNeighbourPath is expected to start at the first
 * coordinate and step each time to the nearest one not yet used. removeCrossings reorders a path
 * in place until no two non-adjacent segments cross. hasClearRay asks whether a ray from a point
 * crosses the polygon's boundary only once. removeBlockedCoordinates keeps the points whose ray at
 * the given angle is clear. Two fixed shapes serve as fields: a 10 x 10 square, and a U whose
 * notch makes eastward rays cross three times.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

import com.sylevik.geometricapi.example.HostExample;

class PolygonPathPlannerTest {

	private static final Polygon SQUARE = HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10);
	/** A U open to the north: the notch is x 4..6, y 4..10. */
	private static final Polygon U = HostExample.polygon(0, 0, 10, 0, 10, 10, 6, 10, 6, 4, 4, 4, 4, 10, 0, 10);

	@Test
	void nearestNeighbourPathFromTheFirstPointWithoutCrossings() {
		Coordinate a = new Coordinate(1, 1), b = new Coordinate(9, 1), c = new Coordinate(2, 1), d = new Coordinate(9, 2);
		// From a (1,1) the nearest point is c at 1. From c, b at 7 beats d at about 7.07, and d
		// comes last.
		assertEquals(Arrays.asList(a, c, b, d), new PolygonPathPlanner().nearestNeighbourPath(SQUARE, Arrays.asList(a, b, c, d)));
		// (0,0)-(2,2) crosses (2,0)-(0,2): the two middle points change places
		List<Coordinate> path = new ArrayList<Coordinate>(Arrays.asList(new Coordinate(0, 0), new Coordinate(2, 2),
				new Coordinate(2, 0), new Coordinate(0, 2)));
		PolygonPathPlanner.removeCrossings(SQUARE, path);
		// The list passed in is itself reordered.
		assertEquals(Arrays.asList(new Coordinate(0, 0), new Coordinate(2, 0), new Coordinate(2, 2), new Coordinate(0, 2)), path);
		// a path whose crossings swapping single points never clears: its own points, with none left
		double[] xy = { 19, 20, 11, 28, 3, 16, 12, 7, 13, 1, 17, 27, 28, 20, 27, 19, 17, 17 };
		List<Coordinate> tangled = new ArrayList<Coordinate>();
		for (int i = 0; i < xy.length; i += 2)
			tangled.add(new Coordinate(xy[i], xy[i + 1]));
		// Works on a copy so that the original points stay available for the set comparison.
		List<Coordinate> untangled = new ArrayList<Coordinate>(tangled);
		// The timeout fails the test if the swapping never settles.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> PolygonPathPlanner.removeCrossings(SQUARE, untangled));
		// As sets, the two lists hold the same points, so no point was dropped or added.
		assertEquals(new HashSet<Coordinate>(tangled), new HashSet<Coordinate>(untangled));
		GeometryFactory factory = new GeometryFactory();
		// Every pair of segments that share no point is tested; j starts at i + 2 because
		// neighbouring segments always touch.
		for (int i = 0; i < untangled.size() - 1; i++)
			for (int j = i + 2; j < untangled.size() - 1; j++)
				assertFalse(factory.createLineString(new Coordinate[] { untangled.get(i), untangled.get(i + 1) })
						.crosses(factory.createLineString(new Coordinate[] { untangled.get(j), untangled.get(j + 1) })));
	}

	@Test
	void aRayIsClearWhenItLeavesThePolygonOnce() {
		// eastwards from (2,7) the ray crosses the notch: out, in, out
		assertTrue(PolygonPathPlanner.hasClearRay(U, new Coordinate(2, 2), 0));
		assertFalse(PolygonPathPlanner.hasClearRay(U, new Coordinate(2, 7), 0));
		// Westwards from (2,7) the ray meets only the side x = 0.
		assertTrue(PolygonPathPlanner.hasClearRay(U, new Coordinate(2, 7), Math.PI));
		// a hole's ring is not joined to the shell's: westwards from (2,1) only the shell is crossed
		Polygon holed = (Polygon) SQUARE.difference(HostExample.polygon(4, 4, 6, 4, 6, 6, 4, 6));
		assertTrue(PolygonPathPlanner.hasClearRay(holed, new Coordinate(2, 1), Math.PI));
		// Eastwards from (2,5) the ray leaves into the hole, comes back in, then leaves at x = 10.
		assertFalse(PolygonPathPlanner.hasClearRay(holed, new Coordinate(2, 5), 0));
		// At angle 0, (2,7) is dropped because its ray crosses the notch, while (8,7), east of the
		// notch, is kept; the kept points stay in input order.
		assertEquals(Arrays.asList(new Coordinate(2, 2), new Coordinate(8, 7)), new PolygonPathPlanner()
				.removeBlockedCoordinates(U, Arrays.asList(new Coordinate(2, 2), new Coordinate(2, 7), new Coordinate(8, 7)), 0));
	}
}
