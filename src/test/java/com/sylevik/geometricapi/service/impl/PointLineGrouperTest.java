/*
 * Tests two groupers. PointLineGrouper collects points lying on lines at a given angle within a
 * tolerance, optionally leaving out points too close to ones already taken. CollinearGrouper
 * returns the largest group of points on one line at a target angle. Points come from flat x, y
 * pairs. bySize orders groupIntoLines results largest first, so the checks do not hang on the
 * order the groups are returned in. groupIntoLinesInOrder is compared as returned.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

/** PointLineGrouper and CollinearGrouper. */
class PointLineGrouperTest {

	private static List<I2DCartesianPlaceable> points(double... xy) {
		List<I2DCartesianPlaceable> ret = new ArrayList<I2DCartesianPlaceable>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(xy[i], xy[i + 1]));
		return ret;
	}

	private static List<List<I2DCartesianPlaceable>> bySize(List<List<I2DCartesianPlaceable>> lines) {
		// Sorts the given list in place, largest group first; List.sort is stable, so groups of
		// equal size keep their order.
		lines.sort(Comparator.comparingInt(line -> -line.size()));
		return lines;
	}

	@Test
	void pointsGroupIntoLinesAtTheAngleWithinTheTolerance() {
		PointLineGrouper grouper = new PointLineGrouper();
		// two rows at y = 0 and y = 5; the lone (9,9) makes no line
		List<I2DCartesianPlaceable> field = points(6, 0.05, 0, 0, 4, 5, 9, 9, 3, 0, 1, 5);
		List<List<I2DCartesianPlaceable>> rows = bySize(grouper.groupIntoLines(field, 0d, 0.1));
		// Each row comes back ordered by x, not in the order of the field list.
		assertEquals(Arrays.asList(points(0, 0, 3, 0, 6, 0.05), points(1, 5, 4, 5)), rows);
		// points closer than 4 to one already taken are left out
		assertEquals(points(0, 0, 6, 0.05), bySize(grouper.groupIntoLines(field, 0d, 0.1, 4d)).get(0));
		// at 45°: (0,0),(2,2) and (0,3),(3,6) lie on two lines 2.12 apart
		assertEquals(Arrays.asList(points(0, 0, 2, 2), points(0, 3, 3, 6)),
				grouper.groupIntoLinesInOrder(points(0, 0, 0, 3, 2, 2, 3, 6), 45d, 0.1, 0));
	}

	@Test
	void collinearGrouperFindsTheLargestGroupAtTheTargetAngle() {
		List<I2DCartesianPlaceable> pts = points(0, 0, 5, 0, 1, 1, 3, 3.5, 2, 2);
		// (3,3.5) is off the 45° line through (0,0), (1,1) and (2,2).
		assertEquals(points(0, 0, 1, 1, 2, 2), CollinearGrouper.groupCollinearPoints(pts, 45));
		assertEquals(points(0, 0, 5, 0), CollinearGrouper.groupCollinearPoints(pts, 0));
		// No pair lies at 100°, and the result is an empty list rather than null.
		assertEquals(points(), CollinearGrouper.groupCollinearPoints(pts, 100));
		// a vertical line, whose slope is infinite
		assertEquals(points(0, 0, 0, 5, 0, 9), CollinearGrouper.groupCollinearPoints(points(0, 0, 3, 3, 0, 5, 0, 9), 90));
	}
}
