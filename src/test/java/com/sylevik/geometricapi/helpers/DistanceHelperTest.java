/*
 * Checks straight-line distances, the point-to-contour distance and a greedy nearest-neighbour
 * ordering. It also checks that DistancePair sorts by its distance.
 */
package com.sylevik.geometricapi.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.DistancePair;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;

/** DistanceHelper, I2DCartesianSorter and DistancePair. */
class DistanceHelperTest {

	@Test
	void distancesToPointsAndAlongContours() {
		// A 3-4-5 triangle.
		assertEquals(5, DistanceHelper.disBetweenPoints(new Coordinate(0, 0), new Coordinate(3, 4)), 1e-12);
		// The offset from (1,1) to (4,5) is (3,4), so the distance is 5.
		assertEquals(5, DistanceHelper.disBetweenNodeAndPoint(new NetworkNode(1, 1, 2), new Coordinate(4, 5)), 1e-12);
		// to the nearest point of the segment, not of a vertex
		NetworkPolyline contour = new NetworkPolyline(Arrays.asList(new Coordinates(0, 0), new Coordinates(10, 0)), null);
		assertEquals(3, DistanceHelper.disBetweenNodeAndContour(new NetworkNode(5, 3, 2), contour), 1e-12);
	}

	@Test
	void nearestNeighbourOrderKeepsTheShortestGreedyTour() {
		I2DCartesianPlaceable top = new Coordinates(1.2, 1.5), right = new Coordinates(2, 0), mid = new Coordinates(1, 0),
				left = new Coordinates(0, 0);
		// greedy tours: from left 1 + 1 + 1.70, from right 1 + 1 + 1.92, from mid and top longer
		assertEquals(Arrays.asList(left, mid, right, top),
				new I2DCartesianSorter().sort(new ArrayList<I2DCartesianPlaceable>(Arrays.asList(top, right, mid, left))));

		// Each pair's distance is the Euclidean length between its two points: 2, 1 and about
		// 1.92.
		DistancePair far = new DistancePair(left, right), near = new DistancePair(left, mid), between = new DistancePair(left, top);
		assertEquals(Math.hypot(1.2, 1.5), between.getDistance(), 1e-12);
		List<DistancePair> pairs = new ArrayList<DistancePair>(Arrays.asList(far, near, between));
		// Natural order is ascending distance.
		Collections.sort(pairs);
		assertEquals(Arrays.asList(near, between, far), pairs);
	}
}
