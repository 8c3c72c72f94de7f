/*
 * Checks BelongingHelper's containment tests against a 10 x 10 square. A node, branch, sector or
 * network counts as inside only when all of its nodes are, and the distance checks accept points
 * inside the square within a given distance of its border. Branch and network checks read the
 * network from the session, so the test installs its own network and restores the shared one.
 */
package com.sylevik.geometricapi.helpers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.graph.elements.irrigation.INetworkBranch;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkBranch;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.NetworkSector;

class BelongingHelperTest {

	private static final List<Coordinates> SQUARE = Arrays.asList(new Coordinates(0, 0), new Coordinates(10, 0),
			new Coordinates(10, 10), new Coordinates(0, 10));

	/**
	 * Links consecutive nodes into edges and adds each one to the network. A branch needs at least
	 * two nodes: one node gives an empty branch, and none throws NegativeArraySizeException.
	 */
	private static NetworkBranch branch(Network network, NetworkNode... nodes) {
		NetworkEdge[] edges = new NetworkEdge[nodes.length - 1];
		for (int i = 0; i < edges.length; i++) {
			edges[i] = new NetworkEdge(nodes[i], nodes[i + 1], 4, null);
			network.addEdge(edges[i]);
		}
		return new NetworkBranch(Arrays.<INetworkEdge>asList(edges));
	}

	@Test
	void nodesBranchesSectorsAndNetworksBelongWhenAllTheirNodesAreInside() {
		assertTrue(BelongingHelper.isNodeBelongsToGeometry(new NetworkNode(5, 5, 2), SQUARE));
		assertFalse(BelongingHelper.isNodeBelongsToGeometry(new NetworkNode(15, 5, 2), SQUARE));

		Network network = new Network();
		NetworkNode root = new NetworkNode(1, 1, 2);
		INetworkBranch inside = branch(network, root, new NetworkNode(5, 5, 2), new NetworkNode(9, 9, 2));
		// Shares root with the inside branch but ends at (15,5), outside the square.
		INetworkBranch leaving = branch(network, root, new NetworkNode(15, 5, 2));
		// The branch check finds edges through the session's "network_model", so this network has
		// to be current while it runs.
		SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", network);
		try {
			assertTrue(BelongingHelper.isBranchBelongsToGeometry(inside, SQUARE));
			assertFalse(BelongingHelper.isBranchBelongsToGeometry(leaving, SQUARE));
		} finally {
			// Restores the shared network even if an assertion fails, so later tests are not left
			// with this one.
			SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", PluginHost.NETWORK);
		}
		List<INetworkBranch> none = Collections.emptyList();
		assertTrue(BelongingHelper.isSectorBelongsToGeometry(new NetworkSector(root, Arrays.asList(inside), none), SQUARE));
		assertFalse(BelongingHelper.isSectorBelongsToGeometry(new NetworkSector(root, none, Arrays.asList(leaving)), SQUARE));
		// The network still holds the outside node (15,5).
		assertFalse(BelongingHelper.isNetworkBelongsToGeometry(network, SQUARE));
		// The test relies on this removal taking away the only outside node, after which every
		// remaining node is inside.
		network.removeNode(network.getNodes(2).get(3));
		assertTrue(BelongingHelper.isNetworkBelongsToGeometry(network, SQUARE));
	}

	@Test
	void withinTerrainBoundMeansInsideAtMostTheDistanceFromTheBorder() {
		// Distance 2 from the west side equals the limit, so the bound is inclusive.
		assertTrue(BelongingHelper.isWithinTerrainBound(new NetworkNode(2, 5, 2), 2, SQUARE));
		assertTrue(BelongingHelper.isWithinTerrainBound(new NetworkNode(1.3, 5, 2), 2, SQUARE));
		assertFalse(BelongingHelper.isWithinTerrainBound(new NetworkNode(3, 5, 2), 2, SQUARE));
		// Exactly 2 from the border, but outside the square, so it fails.
		assertFalse(BelongingHelper.isWithinTerrainBound(new NetworkNode(-2, 5, 2), 2, SQUARE));
		// The arguments come in a different order here. (5,7) is 10 - 7 = 3 from the top side,
		// exactly the limit of 3.
		assertTrue(BelongingHelper.isNodeWithinTerrainBound(new NetworkNode(5, 7, 2), SQUARE, 3));
	}
}
