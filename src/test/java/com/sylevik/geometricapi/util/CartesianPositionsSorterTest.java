/*
 * Checks that CartesianPositionsSorter orders the four corners of a square centred on (1, 1). By
 * default it should go clockwise from the north-east corner; built with COUNTER_CLOCKWISE it
 * should go the other way from the north-west one.
 */
package com.sylevik.geometricapi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

class CartesianPositionsSorterTest {

	@Test
	void sortsAroundTheCentreFromNorthEitherWay() {
		I2DCartesianPlaceable ne = new Coordinates(3, 3), se = new Coordinates(3, -1), sw = new Coordinates(-1, -1),
				nw = new Coordinates(-1, 3);
		List<I2DCartesianPlaceable> clockwise = Arrays.asList(ne, se, sw, nw);
		// The scrambled input is wrapped in a fresh ArrayList, so the sorter gets a list of its
		// own and the fixed-size expected list is never touched.
		assertEquals(clockwise, new CartesianPositionsSorter().sortVertices(new ArrayList<I2DCartesianPlaceable>(Arrays.asList(sw, ne, nw, se))));
		// Counter-clockwise from the north side starts at nw (-1, 3) and ends at ne (3, 3), the
		// exact reverse of the clockwise list.
		assertEquals(Arrays.asList(nw, sw, se, ne), new CartesianPositionsSorter(CartesianPositionsSorter.COUNTER_CLOCKWISE)
				.sortVertices(new ArrayList<I2DCartesianPlaceable>(clockwise)));
	}
}
