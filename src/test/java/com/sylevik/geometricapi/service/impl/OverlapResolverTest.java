/*
 * Exercises OverlapResolver. dissolveOverlaps is run on two overlapping squares, on a one-shape
 * list and on lists holding an empty polygon. The static bufferIntersecting keeps only shapes that
 * touch another and shrinks them. Every check builds its own resolver, so no state is carried
 * between cases.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;

import com.sylevik.geometricapi.example.HostExample;

class OverlapResolverTest {

	/**
	 * Square of side 2 with its lower-left corner at (x, y), its corners listed counter-clockwise.
	 */
	private static Geometry square(double x, double y) {
		return HostExample.polygon(x, y, x + 2, y, x + 2, y + 2, x, y + 2);
	}

	@Test
	void overlappingShapesComeBackAtAboutTheirSize() {
		// The squares share the strip x 1..2, so both take part in dissolving.
		List<Geometry> pair = Arrays.asList(square(0, 0), square(1, 0));
		List<Geometry> resolved = new OverlapResolver().dissolveOverlaps(pair);
		assertEquals(2, resolved.size());
		// grown by 0.2 with bevelled corners, then shrunk by 0.2: the 2 x 2 square less small corner cuts
		assertEquals(4, resolved.get(0).getArea(), 0.05);
		// A symmetric difference near 0 checks that the first result sits where the first square
		// was, not only that its area matches.
		assertEquals(0, resolved.get(0).symDifference(square(0, 0)).getArea(), 0.05);
		List<Geometry> single = Arrays.asList(square(0, 0));
		// A one-shape list comes back as the very same list object.
		assertSame(single, new OverlapResolver().dissolveOverlaps(single));
		// an empty shape takes no part, and the one it leaves alone touches nothing
		Geometry empty = square(0, 0).getFactory().createPolygon();
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertEquals(2, new OverlapResolver().dissolveOverlaps(Arrays.asList(square(0, 0), empty, square(1, 0))).size());
			// This differs from the one-shape list above: that list comes back whole, while a
			// square beside an empty polygon yields nothing.
			assertEquals(0, new OverlapResolver().dissolveOverlaps(Arrays.asList(square(0, 0), empty)).size());
		});
	}

	@Test
	void bufferIntersectingShrinksTouchingShapesAndDropsLoneOnes() {
		// Squares at (0,0) and (1,0) overlap, and the one at (10,10) touches neither.
		List<Geometry> shrunk = OverlapResolver.bufferIntersecting(Arrays.asList(square(0, 0), square(1, 0), square(10, 10)), 0.5);
		assertEquals(2, shrunk.size());
		// 0.5 in from every side turns the 2 x 2 square into a 1 x 1 square, area 1.
		assertEquals(1, shrunk.get(0).getArea(), 1e-9);
	}
}
