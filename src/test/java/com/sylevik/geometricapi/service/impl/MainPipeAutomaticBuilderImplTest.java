/*
 * Checks the main pipe builder that the factory makes, through its jobs in turn. It places plot
 * references outside plots and slice references of hydrant columns. It joins references by the
 * supply line and hangs hydrant lines on the source around no-watering areas, then prunes main
 * nodes that feed nothing. The semi-automatic builder leaves the network untouched. All tests work
 * on the network PluginHost shares: the plots are added once, the nodes are cleared before each
 * test, and the network is put in the session before each test and taken out after.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.LineSegment;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.geometricapi.service.IMainPipeAutomaticBuilder;
import com.sylevik.geometricapi.service.IPipeAutomaticBuilderFactory;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;

/**
 * The builder's jobs on the shared stand-in network: plot 1 (fields A and B side by side, the
 * no-watering areas N and K) and plot 2, 10 east of it; the water source lies south-west of plot 1.
 */
class MainPipeAutomaticBuilderImplTest {

	/** Everything lies this far east, away from what other tests put in the shared network. */
	private static final double X = 1000;
	/**
	 * Other test classes also use this network, which is why everything here is shifted east by X.
	 */
	private static final Network NETWORK = PluginHost.NETWORK;
	/**
	 * P1 holds fields A and B and the no-watering areas N and K, and P2 lies 10 to the east of P1.
	 * Only x is shifted; y stays as written.
	 */
	private static final TerrainBound P1 = bound(false, 0, 0, 40, 30), A = bound(false, 0, 0, 20, 30), B = bound(false, 20, 0, 40, 30),
			N = bound(true, 15, 1, 25, 5), K = bound(true, 8, 2.5, 9.5, 4), P2 = bound(false, 50, 0, 70, 30);
	private NetworkNode source;

	/**
	 * Terrain bounds persist across tests; only nodes and edges are rebuilt before each test.
	 */
	@BeforeAll
	static void plots() {
		P1.addChild(A);
		P1.addChild(B);
		P1.addChild(N);
		P1.addChild(K);
		NETWORK.addTerrainBound(P1);
		NETWORK.addTerrainBound(P2);
	}

	@BeforeEach
	void network() {
		// Each test starts with no nodes other than the fresh source set below.
		for (INetworkNode node : NETWORK.getNodes())
			NETWORK.removeNode(node);
		source = node(-5, -10, 1);
		NETWORK.setNetworkSource(source);
		// the builder reads its network from the session under a hidden key, which is "" as the code stands
		SessionFactory.getSessionInstance().setParameterCurrentValue("", NETWORK);
	}

	@AfterEach
	void session() {
		// Clearing the session entry after each test keeps this network out of tests that read the
		// same session.
		SessionFactory.getSessionInstance().setParameterCurrentValue("", null);
	}

	/**
	 * Passing true gives the semi-automatic builder that leaves the network alone.
	 */
	private static IMainPipeAutomaticBuilder builder(boolean semiAutomatic) {
		return PluginHost.service(IPipeAutomaticBuilderFactory.class).createMainPipeBuilder(semiAutomatic);
	}

	private static TerrainBound bound(boolean noWatering, double x0, double y0, double x1, double y1) {
		// The corners run counterclockwise from the lower left.
		return new TerrainBound(HostExample.polygon(X + x0, y0, X + x1, y0, X + x1, y1, X + x0, y1), noWatering);
	}

	private static NetworkNode node(double x, double y, int type) {
		// The node goes straight into the shared network, so the builder and the cleaner both see
		// it.
		NetworkNode node = new NetworkNode(X + x, y, type);
		NETWORK.addNode(node);
		return node;
	}

	private static List<I2DCartesianPlaceable> pts(double... xy) {
		List<I2DCartesianPlaceable> ret = new ArrayList<I2DCartesianPlaceable>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(X + xy[i], xy[i + 1]));
		return ret;
	}

	private static void assertAt(double x, double y, I2DCartesianPlaceable point) {
		assertEquals(X + x, point.getX(), 1e-9);
		assertEquals(y, point.getY(), 1e-9);
	}

	/** The links from-to (x0, y0, x1, y1, ...), to 0.001. */
	private static Set<String> links(double... xy) {
		Set<String> ret = new HashSet<String>();
		for (int i = 0; i < xy.length; i += 4)
			ret.add(String.format("(%.3f, %.3f)-(%.3f, %.3f)", xy[i], xy[i + 1], xy[i + 2], xy[i + 3]));
		return ret;
	}

	/** The network's links, as links gives them. */
	private static Set<String> links() {
		// Subtracting X from each end lets the network's edges be compared with link lists written
		// as plain numbers.
		List<Double> xy = new ArrayList<Double>();
		for (INetworkEdge edge : NETWORK.getEdges())
			xy.addAll(Arrays.asList(edge.getSource().getX() - X, edge.getSource().getY(), edge.getTarget().getX() - X, edge.getTarget().getY()));
		return links(xy.stream().mapToDouble(Double::doubleValue).toArray());
	}

	private void plotReferences(IMainPipeAutomaticBuilder builder) {
		// The arguments are the plot, the source as the point to connect from, two points on the
		// plot's side, then 0 and a distance of 5; a main node within that distance stops a
		// reference from being made.
		builder.addPlotReference(P1, Arrays.<I2DCartesianPlaceable>asList(source), pts(38, 2, 2, 2), 0, 5d);
		builder.addPlotReference(P2, Arrays.<I2DCartesianPlaceable>asList(source), pts(52, 1.5, 68, 1.5), 0, 5d);
	}

	/** Columns of hydrants: A's at x = 10, B's at x = 30, staggered so that no two make a main line. */
	private static List<List<ITerrainBound>> hydrants(IMainPipeAutomaticBuilder builder) {
		builder.addTerrainSliceReferences(A, pts(10, 5, 10, 15, 10, 25), 5d, 90d, false);
		builder.addTerrainSliceReferences(B, pts(30, 8, 30, 18, 30, 28), 5d, 90d, false);
		return Arrays.asList(Arrays.<ITerrainBound>asList(A), Arrays.<ITerrainBound>asList(B));
	}

	@Test
	void sliceReferencesOfAColumnOutOfLineReachTheFieldBoundary() {
		IMainPipeAutomaticBuilder builder = builder(false);
		// the middle one is off the vertical: the ends go along x = 10 to the field's edge, 0.001 out
		builder.addTerrainSliceReferences(A, pts(10, 5, 11, 15, 10, 25), 5d, 90d, false);
		builder.addTerrainSliceWsRefs(A, source);
		List<I2DCartesianPlaceable> refs = builder.getTerrainSliceRefs(A);
		assertEquals(4, refs.size());
		// The two end points go along the column's line until they pass the field's edges y = 0
		// and y = 30 by 0.001, while the middle point keeps its offset.
		assertAt(10, -0.001, refs.get(0));
		assertAt(11, 15, refs.get(1));
		assertAt(10, 30.001, refs.get(2));
		// addTerrainSliceWsRefs adds the source at the end of A's references.
		assertSame(source, refs.get(3));
		// a straight column stays as it is
		builder.addTerrainSliceReferences(B, pts(30, 5, 30, 15, 30, 25), 5d, 90d, false);
		// The straight column comes back unchanged: no ends reach to the boundary.
		assertEquals(pts(30, 5, 30, 15, 30, 25), builder.getTerrainSliceRefs(B));
	}

	@Test
	void hydrantColumnsGroupIntoVerticalLines() {
		// the builder groups a hydrant line at its direction + 90°, which is 90° for lines along x
		List<I2DCartesianPlaceable> x0 = Arrays.asList(new Coordinates(0, 5), new Coordinates(0, 15), new Coordinates(0, 25)),
				x20 = Arrays.asList(new Coordinates(20, 0), new Coordinates(20, 30), new Coordinates(20, 60));
		List<I2DCartesianPlaceable> points = new ArrayList<I2DCartesianPlaceable>(x20);
		// x0 goes into the middle of x20 so that the grouping cannot rely on input order. The sets
		// compare lines regardless of their order, with a tolerance of 2.
		points.addAll(1, x0);
		assertEquals(new HashSet<>(Arrays.asList(x0, x20)), new HashSet<>(new PointLineGrouper().groupIntoLines(points, 90d, 2d)));
	}

	@Test
	void plotReferenceLiesOutsideThePlotOnTheSideAwayFromTheSource() {
		IMainPipeAutomaticBuilder builder = builder(false);
		plotReferences(builder);
		// plot 1: the shortest way from (38,2) to (2,2) bends at N's corner (25,1); that line leaves the plot at
		// x = 40, y = 2 + 2/13
		assertAt(40.001, 2 + 2 / 13d, builder.getPlotReference(P1));
		// plot 2 has nothing in the way: the line of its side leaves it at (70,1.5)
		assertAt(70.001, 1.5, builder.getPlotReference(P2));
		// a main node within 5 of the side point nearest the source: no reference
		node(4, 2, 4);
		// A new builder is needed because a plot reference is worked out when it is added.
		builder = builder(false);
		builder.addPlotReference(P1, Arrays.<I2DCartesianPlaceable>asList(source), pts(38, 2, 2, 2), 0, 5d);
		assertNull(builder.getPlotReference(P1));
	}

	@Test
	void supplyLineJoinsEachPlotReferenceByTheShortestLink() {
		IMainPipeAutomaticBuilder builder = builder(false);
		plotReferences(builder);
		builder.connectSupplyLine(1d, false);
		// plot 1's reference hangs on the source, plot 2's (30 from it, 76 from the source) on plot 1's
		assertEquals(links(-5, -10, 40.001, 2 + 2 / 13d, 40.001, 2 + 2 / 13d, 70.001, 1.5), links());
	}

	@Test
	void mainsPositionsMoveHalfwayToTheNeighbourPlot() {
		IMainPipeAutomaticBuilder builder = builder(false);
		plotReferences(builder);
		builder.updateMainsPositions();
		// Each reference's x moves to the middle of the gap between its plot and the neighbour
		// plot's facing edge: 40.001 and 50 for P1, 70.001 and 40 for P2. Each y is kept.
		assertAt((40.001 + 50) / 2, 2 + 2 / 13d, builder.getPlotReference(P1));
		assertAt((70.001 + 40) / 2, 1.5, builder.getPlotReference(P2));
	}

	@Test
	void hydrantLinesHangOnTheSourceAroundTheNoWateringAreas() {
		IMainPipeAutomaticBuilder builder = builder(false);
		// plot 2's supply-line nodes say nothing of plot 1; the short-line displacement takes no part in the grouping
		builder.addSupplyLineNodesNearPlot(P2, pts(60, 0));
		builder.connectHydrants(hydrants(builder), 0d, 90d);
		// K is in the way to (10,5) and N to (30,8): each column hangs on the source by its next hydrant
		assertEquals(links(-5, -10, 10, 15, 10, 15, 10, 5, 10, 15, 10, 25, -5, -10, 30, 18, 30, 18, 30, 8, 30, 18, 30, 28), links());
	}

	@Test
	void symmetricHydrantLinesTakeTheNearestHydrantsWhateverIsInTheWay() {
		IMainPipeAutomaticBuilder builder = builder(false);
		// The two zeros stand where connectHydrants took 0 and 90.
		builder.connectHydrantsForSymmetric(hydrants(builder), 0d, 0d);
		// A from its end nearest the source, whose link turns round K's corner (8,4); B from A's first hydrant
		assertEquals(links(-5, -10, 8, 4, 8, 4, 10, 5, 10, 5, 10, 15, 10, 15, 10, 25, 10, 5, 30, 8, 30, 8, 30, 18, 30, 18, 30, 28), links());
	}

	@Test
	void hydrantLineOfTheFieldsAndItsShift() {
		IMainPipeAutomaticBuilder builder = builder(false);
		hydrants(builder);
		// The line joins A's references and then B's, in the order the fields are listed.
		assertEquals(pts(10, 5, 10, 15, 10, 25, 30, 8, 30, 18, 30, 28), builder.getHydrantLine(Arrays.<ITerrainBound>asList(A, B)).getPoints());
		// 2 to the left of a northward segment: A's hydrants move 2 west, B's stay
		builder.shiftHydrant(Arrays.<ITerrainBound>asList(A), new LineSegment(0, 0, 0, 10), 2d);
		assertEquals(pts(8, 5, 8, 15, 8, 25), builder.getTerrainSliceRefs(A));
		assertEquals(pts(30, 8, 30, 18, 30, 28), builder.getTerrainSliceRefs(B));
	}

	@Test
	void mainPipesJoinThePlotsAndTheirHydrantsAroundTheNoWateringAreas() {
		IMainPipeAutomaticBuilder builder = builder(false);
		plotReferences(builder);
		builder.connectSupplyLine(1d, false);
		builder.addTerrainSliceReferences(A, pts(10, 5, 10, 15, 10, 25), 5d, 90d, false);
		builder.addTerrainSliceReferences(B, pts(30, 2, 30, 11, 30, 21), 5d, 90d, false);
		builder.connectHydrants(Arrays.asList(Arrays.<ITerrainBound>asList(B), Arrays.<ITerrainBound>asList(A)), 0d, 0d);
		// The clean removes plot 2's reference, which nothing hangs on, and keeps every hydrant.
		builder.cleanMainPipeNodes();
		// B's column hangs on plot 1's reference, A's on B's first hydrant round N's top corners;
		// the clean keeps the hydrants and takes plot 2's unused reference
		assertEquals(links(-5, -10, 40.001, 2 + 2 / 13d, 40.001, 2 + 2 / 13d, 30, 2, 30, 2, 30, 11, 30, 11, 30, 21, 30, 2, 25, 5,
				25, 5, 15, 5, 15, 5, 10, 5, 10, 5, 10, 15, 10, 15, 10, 25), links());
	}

	@Test
	void mainNodesWithoutChildrenGoUntilNoneIsLeft() {
		// Type 4 marks main nodes and type 2 a hydrant; the edges give source-m1-m2-m3, m2-hydrant
		// and m1-m4-m5.
		NetworkNode m1 = node(0, -5, 4), m2 = node(10, -5, 4), m3 = node(20, -5, 4), m4 = node(0, -15, 4), m5 = node(10, -15, 4),
				hydrant = node(10, 5, 2);
		NETWORK.addEdge(new NetworkEdge(source, m1, 4, null));
		NETWORK.addEdge(new NetworkEdge(m1, m2, 4, null));
		NETWORK.addEdge(new NetworkEdge(m2, m3, 4, null));
		NETWORK.addEdge(new NetworkEdge(m2, hydrant, 4, null));
		NETWORK.addEdge(new NetworkEdge(m1, m4, 4, null));
		NETWORK.addEdge(new NetworkEdge(m4, m5, 4, null));
		// Pruning repeats until nothing changes: m3 and m5 go first, then m4, once m5 has gone, no
		// longer feeds anything. m1 and m2 stay because the hydrant hangs below them.
		builder(false).cleanMainPipeNodes();
		// m3 and m5 have no children, and m4 none once m5 is gone; the hydrant is not a main node
		assertEquals(Arrays.asList(source, m1, m2, hydrant), new ArrayList<>(NETWORK.getNodes()));
	}

	@Test
	void pumpingNetworkBuilderLeavesTheNetworkAlone() {
		// Every job is called in turn on this builder, so each one is shown to leave the single
		// edge added below untouched.
		IMainPipeAutomaticBuilder builder = builder(true);
		NETWORK.addEdge(new NetworkEdge(source, node(0, -5, 4), 4, null));
		plotReferences(builder);
		builder.addSupplyLineNodesNearPlot(P1, pts(40, 0));
		List<List<ITerrainBound>> hydrants = hydrants(builder);
		builder.updateMainsPositions();
		builder.connectSupplyLine(1d, false);
		builder.connectHydrants(hydrants, 0d, 0d);
		builder.connectHydrantsForSymmetric(hydrants, 0d, 0d);
		builder.shiftHydrant(Arrays.<ITerrainBound>asList(A), new LineSegment(0, 0, 0, 10), 2d);
		builder.cleanMainPipeNodes();
		assertEquals(links(-5, -10, 0, -5), links());
		assertNull(builder.getPlotReference(P1));
		assertNull(builder.getSupplyLineNodesNearPlot(P1));
		assertNull(builder.getHydrantLine(Arrays.<ITerrainBound>asList(A)));
		// slice references are kept all the same
		assertEquals(pts(10, 5, 10, 15, 10, 25), builder.getTerrainSliceRefs(A));
	}
}
