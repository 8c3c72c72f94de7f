/*
 * Checks ClassicShapeHelper: placing nodes along and inside a field's border, filtering and
 * attaching points by terrain, and swapping 16 mm pipes for catalogue pipes. The pipe test needs
 * the host started, objects registered by reference and its own network installed in the session,
 * which is restored afterwards.
 */
package com.sylevik.geometricapi.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.CondottaInline;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.utils.UserObjectRegistry;

class ClassicShapeHelperTest {

	/**
	 * A 10 x 10 square shared by the tests below.
	 */
	private static final TerrainBound FIELD = new TerrainBound(HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10), false);
	private final ClassicShapeHelper helper = new ClassicShapeHelper();

	/**
	 * Sets the nominal diameter and returns the same object, so catalogues can be built inline.
	 */
	private static Condotta pipe(double diameter, Condotta pipe) {
		pipe.setDiamNom(diameter);
		return pipe;
	}

	@Test
	void nodesOnTheBorderAtTheSpacingStartNearestTheReference() {
		// corners and side midpoints of the 10 x 10 field; a collinear vertex (5,0) changes nothing
		TerrainBound field = new TerrainBound(HostExample.polygon(0, 0, 5, 0, 10, 0, 10, 10, 0, 10), false);
		// Reference (9,9) is nearest to corner (10,10), where the walk starts and then follows the
		// ring's vertex order. A perimeter of 40 at spacing 5 gives 8 nodes.
		LinkedList<Coordinates> nodes = helper.generateNodesOnTerrainBorder(field, new Coordinates(9, 9), 5d);
		assertEquals(Arrays.asList(new Coordinates(10, 10), new Coordinates(5, 10), new Coordinates(0, 10),
				new Coordinates(0, 5), new Coordinates(0, 0), new Coordinates(5, 0), new Coordinates(10, 0),
				new Coordinates(10, 5)), nodes);
		// a ratio of 50% doubles the spacing: the corners only
		assertEquals(4, helper.generateNodesOnTerrainBorder(FIELD, null, 5d, 50d).size());
	}

	@Test
	void nodesInsideStepFromTheBorderUntilTheyLeaveTheField() {
		// Steps of 2 from (5,0) straight inward. Neither the start nor (5,10) on the far side is
		// returned.
		assertEquals(Arrays.asList(new Coordinates(5, 2), new Coordinates(5, 4), new Coordinates(5, 6), new Coordinates(5, 8)),
				helper.generateNodesInsideTerrainBorder(FIELD, Arrays.asList(new Coordinates(5, 0)), 2d));
	}

	@Test
	void pointsFilteredAndAddedByTerrain() {
		// LinkedHashMap keeps insertion order, so the order of the result comes from the sorting
		// alone. Null and false mean not yet created; true means created.
		Map<Coordinates, Boolean> status = new LinkedHashMap<Coordinates, Boolean>();
		status.put(new Coordinates(5, 5), null);
		status.put(new Coordinates(20, 20), null);
		status.put(new Coordinates(1, 1), false);
		status.put(new Coordinates(9, 9), true);
		// Just outside x = 10, yet kept below, so points this close to the border pass the filter.
		status.put(new Coordinates(10.005, 3), null);
		// outside, and already created, are left out; the rest ordered nearest-first from (0,0)
		assertEquals(Arrays.asList(new Coordinates(1, 1), new Coordinates(5, 5), new Coordinates(10.005, 3)),
				helper.filterPointsByTerrain(FIELD, status, new Coordinates(0, 0), true, null));
		// (1,1) went in as false; the filter sets each point it keeps to true.
		assertTrue(status.get(new Coordinates(1, 1)));

		// (20,1) lies outside the field and is never attached.
		List<Coordinates> points = Arrays.asList(new Coordinates(6, 1), new Coordinates(4, 1), new Coordinates(20, 1));
		LinkedList<Coordinates> main = new LinkedList<Coordinates>(Arrays.asList(new Coordinates(0, 1), new Coordinates(2, 1)));
		// Both points are appended to main, nearest first, so only the main branch is returned.
		List<LinkedList<Coordinates>> ret = helper.addPointsByTerrain(FIELD, main, points);
		assertEquals(1, ret.size());
		assertEquals(Arrays.asList(new Coordinates(0, 1), new Coordinates(2, 1), new Coordinates(4, 1), new Coordinates(6, 1)), main);
		// nearest to a node that is not the main branch's last: a new branch from that node
		main = new LinkedList<Coordinates>(Arrays.asList(new Coordinates(2, 1), new Coordinates(0, 1)));
		ret = helper.addPointsByTerrain(FIELD, main, points);
		assertEquals(2, ret.get(0).size());
		assertEquals(Arrays.asList(new Coordinates(2, 1), new Coordinates(4, 1), new Coordinates(6, 1)), ret.get(1));
	}

	/**
	 * PluginHost.context() runs first, so the host is up before the registry and session are used.
	 */
	@Test
	void diameter16IsReplacedByTheNearestPipeOf25AndUp() {
		PluginHost.context();
		List<Condotta> catalogue = Arrays.asList(pipe(20, new Condotta()), pipe(32, new Condotta()), pipe(40, new Condotta()));
		// 20 is nearer to 25 than 32 is, but only pipes of at least 25 qualify.
		assertSame(catalogue.get(1), helper.getNearest(catalogue, 25d));

		// Edges point to these pipes by reference string, resolved through the registry.
		UserObjectRegistry.getInstance().register("h9:pipe16", pipe(16, new Condotta()));
		UserObjectRegistry.getInstance().register("h9:inline", pipe(16, new CondottaInline()));
		Network network = new Network();
		NetworkNode a = new NetworkNode(0, 0, 2), b = new NetworkNode(10, 0, 2), c = new NetworkNode(10, 10, 2);
		NetworkEdge main = new NetworkEdge(a, b, 4, "h9:pipe16");
		// the inline lateral comes after the 16 mm pipe: it must still be seen
		NetworkEdge inline = new NetworkEdge(b, c, 32, "h9:inline");
		network.addEdge(main);
		network.addEdge(inline);
		SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", network);
		try {
			// True because a pipe was replaced. The main edge's reference now resolves to the 32
			// mm catalogue pipe.
			assertTrue(helper.changeAllNetworkDiameters(catalogue));
			assertSame(catalogue.get(1), UserObjectRegistry.getInstance().lookUp(main.getObjectRef()));
			// The inline pipe is also 16 mm, but its edge keeps its reference.
			assertEquals("h9:inline", inline.getObjectRef());
			// no 16 mm pipe left: nothing to change
			assertFalse(helper.changeAllNetworkDiameters(new ArrayList<Condotta>(catalogue)));
		} finally {
			SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", PluginHost.NETWORK);
		}
	}
}
