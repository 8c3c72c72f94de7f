/*
 * Checks GraphIntersectionHelper between networks, terrain outlines, contours, segments, branches
 * and geometries. Point queries return null when nothing crosses, and an outline only intersects
 * where the boundaries actually cross.
 */
package com.sylevik.geometricapi.intersection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineSegment;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkBranch;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;
import com.sylevik.graph.elements.irrigation.TerrainBound;

class GraphIntersectionHelperTest {

	/**
	 * A 10 x 10 square shared by the tests below.
	 */
	private static final TerrainBound FIELD = new TerrainBound(HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10), false);

	private static INetworkPolyline line(double x0, double y0, double x1, double y1) {
		return new NetworkPolyline(Arrays.asList(new Coordinates(x0, y0), new Coordinates(x1, y1)), null);
	}

	/**
	 * A null network builds a free-standing edge that belongs to no network.
	 */
	private static NetworkEdge edge(Network network, double x0, double y0, double x1, double y1) {
		NetworkEdge edge = new NetworkEdge(new NetworkNode(x0, y0, 2), new NetworkNode(x1, y1, 2), 4, null);
		if (network != null) network.addEdge(edge);
		return edge;
	}

	private static NetworkBranch branch(INetworkEdge... edges) {
		return new NetworkBranch(Arrays.asList(edges));
	}

	@Test
	void networkAgainstTerrainAndContours() {
		Network crossing = new Network(), inside = new Network();
		edge(crossing, 5, 5, 15, 5);
		edge(inside, 2, 2, 8, 8);
		// (5,5)-(15,5) leaves the square through x = 10, at (10,5).
		assertTrue(GraphIntersectionHelper.isNetworkIntersectTerrain(crossing, FIELD));
		assertEquals(Arrays.asList(new Coordinate(10, 5)), GraphIntersectionHelper.getInterSectionPoints(crossing, FIELD));
		// With no crossing the result is null, not an empty list.
		assertNull(GraphIntersectionHelper.getInterSectionPoints(inside, FIELD));

		// A vertical contour at x = 12 cuts the crossing edge at (12,5).
		INetworkPolyline contour = line(12, 0, 12, 10);
		assertTrue(GraphIntersectionHelper.isNetworkIntersectContour(crossing, contour));
		assertEquals(Arrays.asList(new Coordinate(12, 5)), GraphIntersectionHelper.getInterSectionPoints(crossing, contour));
		assertNull(GraphIntersectionHelper.getInterSectionPoints(inside, contour));
	}

	@Test
	void terrainAgainstContoursIncludingTheClosingWall() {
		// (0,10)-(0,0) is the ring's closing wall
		INetworkPolyline west = line(-5, 5, 5, 5), within = line(2, 2, 8, 8);
		assertTrue(GraphIntersectionHelper.isTerrainIntersectContour(FIELD, west));
		assertFalse(GraphIntersectionHelper.isTerrainIntersectContour(FIELD, within));
		assertEquals(Arrays.asList(new Coordinate(0, 5)), GraphIntersectionHelper.getInterSectionPoints(FIELD, west));
		assertNull(GraphIntersectionHelper.getInterSectionPoints(FIELD, within));
		// Results are joined in contour order, with duplicates kept. The contour that misses adds
		// nothing, and (5,3)-(15,3) crosses at (10,3).
		assertEquals(Arrays.asList(new Coordinate(0, 5), new Coordinate(0, 5), new Coordinate(10, 3)),
				GraphIntersectionHelper.getInterSectionPoints(FIELD, new ArrayList<INetworkPolyline>(
						Arrays.asList(west, within, west, line(5, 3, 15, 3)))));
	}

	@Test
	void polylinesSegmentsBranchesAndGeometries() {
		// c runs parallel to a, one unit higher, so they never meet.
		INetworkPolyline a = line(0, 0, 10, 10), b = line(0, 10, 10, 0), c = line(0, 1, 10, 11);
		assertTrue(GraphIntersectionHelper.isPolylinesIntersect(a, b));
		assertTrue(GraphIntersectionHelper.isPolylinesIntersects(a, b));
		assertEquals(Arrays.asList(new Coordinate(5, 5)), GraphIntersectionHelper.getInterSectionPoints(a, b));
		assertNull(GraphIntersectionHelper.getInterSectionPoints(a, c));

		// a crossing counts, a common end point does not
		LineSegment s = new LineSegment(0, 0, 10, 10);
		assertTrue(GraphIntersectionHelper.intersect(s, new LineSegment(0, 10, 10, 0)));
		assertFalse(GraphIntersectionHelper.intersect(s, new LineSegment(10, 10, 20, 0)));

		// The same node object is reused below, so joined starts on diagonal's own end node.
		NetworkEdge diagonal = edge(null, 0, 0, 10, 10);
		assertTrue(GraphIntersectionHelper.isBranchesIntersect(branch(diagonal), branch(edge(null, 0, 10, 10, 0))));
		assertEquals(Arrays.asList(new Coordinate(5, 5)),
				GraphIntersectionHelper.getIntersectionPoints(branch(diagonal), branch(edge(null, 0, 10, 10, 0))));
		NetworkEdge joined = new NetworkEdge(diagonal.getTarget(), new NetworkNode(20, 0, 2), 4, null);
		// The two branches meet only at a shared node, which does not count.
		assertFalse(GraphIntersectionHelper.isBranchesIntersect(branch(diagonal), branch(joined)));

		// outlines, not areas: a square nested in the field does not intersect it
		assertTrue(GraphIntersectionHelper.isGeometriesIntersects(FIELD.getGeometry(), HostExample.polygon(5, 5, 15, 5, 15, 15, 5, 15)));
		assertFalse(GraphIntersectionHelper.isGeometriesIntersects(FIELD.getGeometry(), HostExample.polygon(2, 2, 8, 2, 8, 8, 2, 8)));
	}
}
