/*
 * Checks that findMinPath of the IPathFinderService from PluginHost routes from a start to a goal
 * around polygon obstacles. The result is the route's vertex list, or null when the goal cannot be
 * reached. Helpers build the expected vertices from flat x, y pairs and sum a path's length. Each
 * route is therefore checked for its exact corners and for its total length. The last test calls
 * the same finder twice with the same end points to show that an answer depends on the obstacles
 * given each time.
 */
package com.sylevik.geometricapi.service.impl;

import static com.sylevik.geometricapi.example.HostExample.polygon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;

class PathFinderTest {

	private final IPathFinderService finder = PluginHost.service(IPathFinderService.class);

	/**
	 * Takes the values two at a time as (x, y), so it expects an even count.
	 */
	private static List<I2DCartesianPlaceable> points(double... xy) {
		List<I2DCartesianPlaceable> ret = new ArrayList<I2DCartesianPlaceable>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(xy[i], xy[i + 1]));
		return ret;
	}

	/**
	 * Sums the straight distances between consecutive points; a path of 0 or 1 point has length 0.
	 */
	private static double length(List<I2DCartesianPlaceable> path) {
		double ret = 0;
		for (int i = 1; i < path.size(); i++)
			ret += path.get(i - 1).distance(path.get(i));
		return ret;
	}

	@Test
	void goesAroundOneObstacleByItsNearerSide() {
		// the box reaches 1 below the line and 3 above it: the way below is 2 * sqrt(5) + 6
		List<I2DCartesianPlaceable> path = finder.findMinPath(new Coordinates(0, 0), new Coordinates(10, 0),
				Arrays.<Geometry>asList(polygon(2, -1, 8, -1, 8, 3, 2, 3)));
		// Each slanted leg runs 2 across and 1 down, giving sqrt(5), and the bottom is 6 long. The
		// way above would be 2 * sqrt(13) + 6, about 13.2, against about 10.5.
		assertEquals(points(0, 0, 2, -1, 8, -1, 10, 0), path);
		assertEquals(2 * Math.sqrt(5) + 6, length(path), 1e-9);
	}

	@Test
	void goesBelowTheFirstAndAboveTheSecondObstacle() {
		// below A and above B: sqrt(10) + 4 + sqrt(29) + 4 + sqrt(17) = 20.67; the other three ways are 22.6 or more
		List<I2DCartesianPlaceable> path = finder.findMinPath(new Coordinates(0, 0), new Coordinates(20, 0),
				Arrays.<Geometry>asList(polygon(3, -1, 7, -1, 7, 4, 3, 4), polygon(12, -4, 16, -4, 16, 1, 12, 1)));
		assertEquals(points(0, 0, 3, -1, 7, -1, 12, 1, 16, 1, 20, 0), path);
		// The vertex list and the length are both asserted, so a route of equal length through
		// other corners would still fail.
		assertEquals(Math.sqrt(10) + 4 + Math.sqrt(29) + 4 + Math.sqrt(17), length(path), 1e-9);
	}

	@Test
	void noPathToAGoalWalledIn() {
		Coordinates start = new Coordinates(0, 0), goal = new Coordinates(10, 10);
		// With no obstacles the route is only its two end points.
		assertEquals(points(0, 0, 10, 10), finder.findMinPath(start, goal, new ArrayList<Geometry>()));
		// the same two points again, now with the goal in the courtyard of a wall: the first answer is not reused
		Geometry wall = polygon(5, 5, 15, 5, 15, 15, 5, 15).difference(polygon(8, 8, 12, 8, 12, 12, 8, 12));
		// An unreachable goal gives null, not an empty list.
		assertNull(finder.findMinPath(start, goal, Arrays.asList(wall)));
	}
}
