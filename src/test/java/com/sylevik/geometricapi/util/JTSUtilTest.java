/*
 * Exercises JTSUtil's static geometry helpers on shapes whose answers can be worked by hand,
 * chiefly the 10 by 10 square SQUARE and the terrain FIELD that wraps it. The tests cover point
 * location, segments and parallels, areas and centres, angles and rounding, and circles and
 * sectors. The slope checks swap the interpolation service held by Activator.getDefault() for a
 * plane. A finally block puts the previous service back, because that service is shared by every
 * test running in the same JVM.
 */
package com.sylevik.geometricapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.interpolation.PlaneInterpolationService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.graph.Activator;
import com.sylevik.graph.elements.irrigation.INetworkBranch;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkBranch;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.NetworkSector;
import com.sylevik.graph.elements.irrigation.TerrainBound;

class JTSUtilTest {

	private static final Polygon SQUARE = HostExample.polygon(0, 0, 10, 0, 10, 10, 0, 10);
	private static final TerrainBound FIELD = new TerrainBound(SQUARE, false);

	/**
	 * Reads the array as x, y pairs, so it must hold an even count; an odd length throws
	 * ArrayIndexOutOfBoundsException on the last pair.
	 */
	private static List<Coordinates> points(double... xy) {
		List<Coordinates> ret = new ArrayList<Coordinates>();
		for (int i = 0; i < xy.length; i += 2)
			ret.add(new Coordinates(xy[i], xy[i + 1]));
		return ret;
	}

	/**
	 * Compares within 1e-9 because extended and shifted ends come from square roots and
	 * trigonometry, which rarely give exact doubles.
	 */
	private static void assertCoordinate(double x, double y, Coordinate c) {
		assertEquals(x, c.x, 1e-9);
		assertEquals(y, c.y, 1e-9);
	}

	@Test
	void pointsInOnAndAtTheVertexOfAPolygon() {
		PluginHost.context();
		assertTrue(JTSUtil.pointInPolygon(SQUARE, new Coordinate(5, 5)));
		// (10, 5) lies on the right edge, and pointInPolygon counts a boundary point as inside.
		assertTrue(JTSUtil.pointInPolygon(SQUARE, new Coordinate(10, 5)));
		assertFalse(JTSUtil.pointInPolygon(SQUARE, new Coordinate(15, 5)));
		assertTrue(JTSUtil.pointInBonduary(SQUARE, new Coordinate(5, 0)));
		assertFalse(JTSUtil.pointInBonduary(SQUARE, new Coordinate(5, 5)));
		assertTrue(JTSUtil.pointOnVertex(SQUARE, new Coordinate(10, 10)));
		assertTrue(JTSUtil.insideAreas(Arrays.asList(FIELD), new Coordinates(5, 5)));
		// isInside hands back the very Polygon of the terrain that holds the point, hence
		// assertSame rather than assertEquals.
		assertSame(SQUARE, JTSUtil.isInside(5d, 5d, Arrays.asList(FIELD)));
		// Both points lie on the edge x = 10.
		assertTrue(JTSUtil.arePointsOnSameEdge(SQUARE, new Coordinate(10, 2), new Coordinate(10, 8)));
		// within 0.01 on each axis (SI length factor 1)
		assertTrue(JTSUtil.containsCoordinate(Arrays.asList(new Coordinate(1, 1)), new Coordinate(1.009, 0.995)));
		// 0.02 off on x is beyond the 0.01 limit.
		assertFalse(JTSUtil.containsCoordinate(Arrays.asList(new Coordinate(1, 1)), new Coordinate(1.02, 1)));
		// (15, 5) is 5 beyond the right edge at x = 10.
		assertEquals(5, JTSUtil.getDistance(FIELD, new Coordinates(15, 5)), 1e-12);
	}

	@Test
	void linesSegmentsAndParallels() {
		Coordinates a = new Coordinates(0, 0), b = new Coordinates(10, 0);
		assertTrue(JTSUtil.isOnLine(new Coordinates(4.05, 0), a, b));
		assertFalse(JTSUtil.isOnLine(new Coordinates(4, 1), a, b));
		// (5, 1) is above the x axis, so it is on the left when going from a towards b.
		assertTrue(JTSUtil.isOnLeftOfLine(a, b, new Coordinates(5, 1)));

		// An offset of 2 moves the segment to the right of its direction, which for this eastbound
		// segment is y = -2.
		LineSegment ab = new LineSegment(0, 0, 10, 0), right = JTSUtil.createParallelLineSegment(ab, 2);
		assertCoordinate(0, -2, right.p0);
		assertCoordinate(10, -2, right.p1);
		// (0, 0)-(3, 4) has length 5 and unit direction (0.6, 0.8). Extending by 1 at each end
		// gives (-0.6, -0.8) and (3.6, 4.8).
		LineSegment longer = JTSUtil.extend(new LineSegment(0, 0, 3, 4), 1d);
		assertCoordinate(-0.6, -0.8, longer.p0);
		assertCoordinate(3.6, 4.8, longer.p1);
		// A copy 0.001 above ab still counts as overlapping.
		assertTrue(JTSUtil.overlap(ab, new LineSegment(2, 0.001, 8, 0.001)));
		// equals ignores direction and an offset of 0.00005.
		assertTrue(JTSUtil.equals(ab, new LineSegment(10, 0, 0, 0.00005)));
		assertEquals(4, JTSUtil.getEdges(SQUARE).size());
		// The segment of length 10 from (1, 1) at π/2 points straight up.
		assertEquals(10, JTSUtil.getLineSegment(new Coordinate(1, 1), Math.PI / 2, 10d).getLength(), 1e-9);

		List<I2DCartesianPlaceable> moved = new ArrayList<I2DCartesianPlaceable>(points(1, 1, 4, 5));
		// Each point moves 2 along the normal of ab, which is +y here: (1, 1) goes to (1, 3) and
		// (4, 5) to (4, 7). The list's own contents change.
		JTSUtil.parallelShift(ab, moved, 2d);
		assertEquals(points(1, 3, 4, 7), moved);
		// turns of 1.15° and 22.6° at (5,0.05) and (5,1)
		assertTrue(JTSUtil.areAlligned(a, new Coordinates(5, 0.05), b, 2));
		// A limit of 2 falls between the two turns, so only the sharper one fails.
		assertFalse(JTSUtil.areAlligned(a, new Coordinates(5, 1), b, 2));
	}

	@Test
	void areasCentresAndSlopes() throws Exception {
		// 10 by 10 gives 100.
		assertEquals(100, JTSUtil.calculateArea(FIELD), 1e-9);
		// through WKT at three decimals
		assertEquals(6, JTSUtil.calculateArea(points(0, 0, 4, 0, 0, 3)), 1e-9);
		// The ring is closed by repeating its first point, and each value is written with three
		// decimals.
		String wkt = JTSUtil.convertCoordinatesToString(points(0, 0, 1, 0, 1, 1));
		assertEquals("POLYGON ((0.000 0.000,1.000 0.000,1.000 1.000,0.000 0.000))", wkt);
		// The right triangle with legs 1 and 1 has area 0.5.
		assertEquals(0.5, JTSUtil.getArea(wkt), 1e-12);
		// The four corners average to (5, 5).
		assertEquals(new Coordinates(5, 5), JTSUtil.findCenter(points(0, 0, 10, 0, 10, 10, 0, 10)));
		// divides (0,0)-(4,0) in the ratio of the distances from (1,0): 1 to 3
		assertEquals(new Coordinates(1, 0), JTSUtil.getColinearCoordinate(0, 0, 4, 0, 1, 0));
		// Moving every side inward by 1 leaves an 8 by 8 square, area 64.
		assertEquals(64, JTSUtil.getInternal(FIELD, 1).getArea(), 1e-9);
		// A line through the centroid at angle 0 crosses the square from x = 0 to x = 10.
		assertEquals(10, JTSUtil.polygonLineToCentroidIntersectionLength(SQUARE, 0), 1e-9);
		// (5, 0) sits on the bottom edge between two corners and is removed. That leaves four
		// corners plus the repeated closing point, 5 in all.
		assertEquals(5, JTSUtil.removeCollinearVertices(HostExample.polygon(0, 0, 5, 0, 10, 0, 10, 10, 0, 10)).getNumPoints());
		// (5, 5) pushes the top edge inward, so the shape is concave.
		assertFalse(JTSUtil.isConvexPolygon(HostExample.polygon(0, 0, 10, 0, 10, 10, 5, 5, 0, 10)));
		// steps 1 and 2: the mean step is 1.5
		assertEquals(1.5, JTSUtil.meanValue(new ArrayList<I2DCartesianPlaceable>(points(0, 0, 1, 0, 3, 0))), 1e-12);
		// steps 1, 1 and 4: the step of 4 is dropped
		assertEquals(points(0, 0, 1, 0, 2, 0),
				JTSUtil.filtraPolilinea(new ArrayList<I2DCartesianPlaceable>(points(0, 0, 1, 0, 2, 0, 6, 0))));
		NetworkNode n1 = new NetworkNode(0, 0, 2), n2 = new NetworkNode(10, 0, 2), n3 = new NetworkNode(0, 10, 2);
		INetworkBranch lateral = new NetworkBranch(Arrays.<INetworkEdge>asList(new NetworkEdge(n1, n2, 8, null), new NetworkEdge(n2, n3, 8, null)));
		// The lateral runs (0, 0)-(10, 0)-(0, 10), and an area of 50 matches the triangle on those
		// three nodes: 10 × 10 / 2.
		assertEquals(50, JTSUtil.getBoundingGeometry(new NetworkSector(n1, Collections.<INetworkBranch>emptyList(), Arrays.asList(lateral))).getArea(), 1e-9);

		// ground z = 10 - 0.02 x: 2% downhill towards +x
		InterpolationService before = Activator.getDefault().getInterpolationService();
		Activator.getDefault().setInterpolationService(new PlaneInterpolationService(10, -0.02, 0));
		try {
			Coordinate high = new Coordinate(0, 0);
			// z falls from 10 at (0, 0) to 8 at (100, 0), a drop of 2 over 100, which is 2
			// percent.
			assertEquals(2, JTSUtil.calculateSlope(high, new Coordinate(100, 0)), 1e-9);
			// calculateSlope writes the interpolated height into the coordinate it is given, so
			// high now has z = 10.
			assertEquals(10, high.z, 1e-9);
			// The whole square lies on the same plane, so its slope is also 2 percent.
			assertEquals(2, JTSUtil.calculatePlotSlope(FIELD, 0d), 1e-9);
		} finally {
			Activator.getDefault().setInterpolationService(before);
		}
	}

	@Test
	void angles() {
		Coordinates centre = new Coordinates(0, 0);
		// (-1, 1) seen from the origin lies at 135°, that is 3π/4 measured anticlockwise from +x.
		assertEquals(3 * Math.PI / 4, JTSUtil.calculateRotationAngle(centre, new Coordinates(-1, 1)), 1e-12);
		// The same pair gives π/4 here, not 3π/4.
		assertEquals(Math.PI / 4, JTSUtil.calculateAngleBtwPoints(centre, new Coordinates(-1, 1)), 1e-12);
		// The vectors from (1, 1) to (2, 1) and to (1, 2) point along +x and +y, a right angle.
		assertEquals(Math.PI / 2, JTSUtil.calculateAngleBtwVectors(new Coordinate(2, 1), new Coordinate(1, 2), new Coordinate(1, 1)), 1e-12);
		assertEquals(JTSUtil.QUADRANT.SECOND, JTSUtil.getQuadrant(0d, 1d, 1d, 0d));
		// round keeps one decimal, taking 1.25 up to 1.3.
		assertEquals(1.3, JTSUtil.round(1.25), 1e-12);
		// trunc drops digits past the first decimal towards zero, so -1.27 becomes -1.2.
		assertEquals(-1.2, JTSUtil.trunc(-1.27), 1e-12);
	}

	@Test
	void circlesAndSectors() {
		Coordinate centre = new Coordinate(1, 1);
		// 72-gon inscribed in the circle of radius 2: 36 * 4 * sin(5°)
		assertEquals(144 * Math.sin(Math.toRadians(5)), JTSUtil.getCircularGeometry(centre, 2d).getArea(), 1e-6);
		// A quarter sector of radius 2 has area 4π / 4 = π. The 0.01 tolerance allows for its
		// outline being made of straight segments.
		assertEquals(Math.PI, JTSUtil.getCircularSectorGeometry(centre, 2d, 0d, Math.PI / 2).getArea(), 0.01);
		// LINE_SINGLE draws a single radius of length 2 out from the centre.
		assertEquals(2, JTSUtil.getLine(centre, 2, Math.PI / 3, "LINE_SINGLE").getLength(), 1e-9);
		// LINE_DOUBLE spans a full diameter through the centre. At π/2 its first and third points
		// are (1, 3) and (1, -1).
		LineString diameter = JTSUtil.getLine(centre, 2, Math.PI / 2, "LINE_DOUBLE");
		assertCoordinate(1, 3, diameter.getCoordinateN(0));
		assertCoordinate(1, -1, diameter.getCoordinateN(2));
	}
}
