/*
 * Checks CommonHelper: union area, midpoints, point insertion along polylines, and shape
 * comparison of polylines, edges and branches wherever they sit. Edge and branch checks read
 * points through the session's network, so the test installs its own and restores the shared one.
 */
package com.sylevik.geometricapi.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;

import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkBranch;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;

class CommonHelperTest {

	/**
	 * Reads the arguments as x, y pairs; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static List<Coordinates> points(double... xy) {
		List<Coordinates> ret = new ArrayList<Coordinates>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(xy[i], xy[i + 1]));
		return ret;
	}

	private static NetworkPolyline polyline(double... xy) {
		return new NetworkPolyline(points(xy), null);
	}

	/**
	 * Each point becomes a new node, so chains with equal coordinates share no node objects. Every
	 * edge is added to the given network.
	 */
	private static List<INetworkEdge> chain(Network network, double... xy) {
		List<INetworkEdge> edges = new ArrayList<INetworkEdge>();
		NetworkNode last = new NetworkNode(xy[0], xy[1], 2);
		for (int i = 2; i < xy.length; i += 2) {
			NetworkNode next = new NetworkNode(xy[i], xy[i + 1], 2);
			NetworkEdge edge = new NetworkEdge(last, next, 4, null);
			network.addEdge(edge);
			edges.add(edge);
			last = next;
		}
		return edges;
	}

	@Test
	void unionAreaAndMidpoints() {
		// Two 2 x 2 squares that overlap in a 1 x 2 strip: 4 + 4 - 2 = 6.
		assertEquals(6, CommonHelper.calculateAreaOfGeometries(points(0, 0, 2, 0, 2, 2, 0, 2), points(1, 0, 3, 0, 3, 2, 1, 2)), 1e-9);
		assertEquals(new Coordinate(2, 1), CommonHelper.getMidPointOfSegment(
				new NetworkEdge(new NetworkNode(0, 0, 2), new NetworkNode(4, 2, 2), 4, null)));
	}

	@Test
	void insertPointsKeepsTheStartAndSplitsLongSegmentsOnce() {
		NetworkPolyline line = polyline(0, 0, 1, 0, 6, 0, 6, 4);
		CommonHelper.insertPointsInPolyline(line, 2);
		// The 1-long first segment stays whole. The 5-long one gets points at 3 and 5, and the
		// 4-long one gets (6,2): steps of 2 from each segment's start.
		assertEquals(points(0, 0, 1, 0, 3, 0, 5, 0, 6, 0, 6, 2, 6, 4), line.getPoints());
	}

	@Test
	void parallelMeansTheSameShapeAnywhere() {
		// b is a moved by (3,2); c differs from a in its middle point.
		INetworkPolyline a = polyline(0, 0, 1, 1, 2, 1), b = polyline(3, 2, 4, 3, 5, 3), c = polyline(0, 0, 1, 2, 2, 1);
		assertTrue(CommonHelper.isPolylinesParallel(a, b));
		assertFalse(CommonHelper.isPolylinesParallel(a, c));
		// The third polyline is a moved by (-5,-5); one odd member makes the whole list fail.
		assertTrue(CommonHelper.isPolylinesParallel(Arrays.asList(a, b, polyline(-5, -5, -4, -4, -3, -4))));
		assertFalse(CommonHelper.isPolylinesParallel(Arrays.asList(a, b, c)));
		// the reference is the point of lowest Y, not a later point of lower X
		assertEquals(new Coordinates(3, 2), CommonHelper.findTranslationPoint(points(3, 2, 1, 5)));

		Network network = new Network();
		// e2 is e1 moved by (10,1); e3 differs from e1 in its last point.
		List<INetworkEdge> e1 = chain(network, 0, 0, 5, 0, 5, 5), e2 = chain(network, 10, 1, 15, 1, 15, 6),
				e3 = chain(network, 0, 0, 5, 0, 10, 5);
		SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", network);
		try {
			assertEquals(points(0, 0, 5, 0, 5, 5), CommonHelper.getPointsOfEdges(e1));
			assertTrue(CommonHelper.isEdgesParallel(e1, e2));
			assertFalse(CommonHelper.isEdgesParallel(e1, e3));
			// An empty edge list does not match.
			assertFalse(CommonHelper.isEdgesParallel(e1, new ArrayList<INetworkEdge>()));
			// edges of another network give no points
			assertFalse(CommonHelper.isEdgesParallel(chain(new Network(), 0, 0, 5, 0), e2));
			// Branches compare the same way as their edge lists do.
			assertTrue(CommonHelper.isBranchesParallel(new NetworkBranch(e1), new NetworkBranch(e2)));
		} finally {
			SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", PluginHost.NETWORK);
		}
	}
}
