/*
 * Checks the graph geometry engine that PluginHost exposes. It covers the concave hull of network
 * nodes, ordering points into a shortest polyline, sorting points by x then y or along a
 * direction, and ordering terrains by how their centroids lie from the network source. The same
 * instance is also cast to GeometryEngine for the sort methods that the interface does not
 * declare.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.utils.IGraphGeometryEngine;

class GeometryEngineTest {

	private final IGraphGeometryEngine service = PluginHost.service(IGraphGeometryEngine.class);
	/**
	 * The cast holds only while PluginHost returns a GeometryEngine for this interface.
	 */
	private final GeometryEngine engine = (GeometryEngine) service;

	private static List<I2DCartesianPlaceable> points(double... xy) {
		List<I2DCartesianPlaceable> ret = new ArrayList<I2DCartesianPlaceable>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(xy[i], xy[i + 1]));
		return ret;
	}

	@Test
	void concaveHullOfNodesFollowsTheInnerNode() {
		List<INetworkNode> nodes = Arrays.asList(new NetworkNode(0, 0, 2), new NetworkNode(10, 0, 2),
				new NetworkNode(10, 10, 2), new NetworkNode(5, 4, 2), new NetworkNode(0, 10, 2));
		Geometry hull = service.calculateConcaveHull(nodes);
		// the 10 x 10 square less the triangle (0,10) (5,4) (10,10)
		assertEquals(70, hull.getArea(), 1e-9);
		// Five vertices plus the closing point that repeats the first give 6 coordinates.
		assertEquals(6, hull.getCoordinates().length);
	}

	@Test
	void polylineIsTheShortestTourStartingNearTheOrigin() {
		List<I2DCartesianPlaceable> line = points(20, 0, 0, 0, 30, 0, 10, 0);
		// From (-1,0) the nearest end is (0,0), so the tour goes east; from (40,0) it is (30,0),
		// so the same tour comes back west.
		assertEquals(points(0, 0, 10, 0, 20, 0, 30, 0), service.sortPolyline(line, new Coordinates(-1, 0)));
		assertEquals(points(30, 0, 20, 0, 10, 0, 0, 0), service.sortPolyline(line, new Coordinates(40, 0)));
	}

	@Test
	void sortByXThenYAndByAngleStartNearTheOrigin() {
		List<I2DCartesianPlaceable> pts = points(1, 5, 0, 2, 1, 1, 3, 0);
		// The x-then-y order is (0,2), (1,1), (1,5), (3,0). With an origin at (4,0) nearer the
		// last point, that order is walked backwards.
		assertEquals(points(0, 2, 1, 1, 1, 5, 3, 0), engine.sort(pts));
		assertEquals(points(3, 0, 1, 5, 1, 1, 0, 2), engine.sort(pts, new Coordinates(4, 0)));
		// along the y axis
		assertEquals(points(3, 0, 1, 1, 0, 2, 1, 5), engine.sortByAngle(pts, null, Math.PI / 2));
		assertEquals(points(1, 5, 0, 2, 1, 1, 3, 0), engine.sortByAngle(pts, new Coordinates(0, 9), Math.PI / 2));
	}

	@Test
	void terrainsAreSortedByCentroidFromTheNetworkSource() {
		ITerrainBound a = new TerrainBound(HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10), false);
		ITerrainBound b = new TerrainBound(HostExample.polygon(20, 30, 30, 30, 30, 40, 20, 40), false);
		ITerrainBound c = new TerrainBound(HostExample.polygon(40, 10, 50, 10, 50, 20, 40, 20), false);
		Network network = new Network();
		network.setNetworkSource(new NetworkNode(60, 0, 1));
		// GeometryEngine reads the network under its hidden session key, which is empty in this build
		SessionFactory.getSessionInstance().setParameterCurrentValue("", network);
		// The centroids are a (5,5), b (25,35) and c (45,15). Their distances from the source at
		// (60,0) are about 55.2, 49.5 and 21.2, hence c, b, a.
		assertEquals(Arrays.asList(c, b, a), service.sortTerrainsByCentroids(Arrays.asList(a, b, c), null));
		// With π/2 the order follows the centroids' y, 35, 15, 5, from the largest.
		assertEquals(Arrays.asList(b, c, a), service.sortTerrainsByCentroids(Arrays.asList(a, b, c), Math.PI / 2));
		// A single terrain still comes back in the result.
		assertTrue(service.sortTerrainsByCentroids(Arrays.asList(a), null).contains(a));
	}
}
