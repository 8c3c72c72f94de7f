/*
 * Checks the geometry service that PluginHost exposes. It decides whether a point lies in any of a
 * list of fields, boundary included, and how many slices a discharge or a lateral of dynamic
 * emitters needs under the rounding rule the arguments choose.
 */
package com.sylevik.geometricapi.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.PluginHost;
import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.graph.elements.irrigation.TerrainBound;

class GeometryServiceImplTest {

	private final IGeometryService service = PluginHost.service(IGeometryService.class);

	@Test
	void insideAreasCountsInsideEdgeAndVertexButNotOutside() {
		// an L: the square 10..40 x 10..20 is cut out of its top left
		List<TerrainBound> fields = Arrays.asList(new TerrainBound(HostExample.polygon(0, 0, 40, 0, 40, 20, 10, 20, 10, 10, 0, 10), false));
		// (20,15) lies in the upper part and (20,0) on the bottom edge, while (10,10) is the inner
		// vertex of the L. All three count as inside.
		assertTrue(service.insideAreas(fields, new Coordinates(20, 15)));
		assertTrue(service.insideAreas(fields, new Coordinates(20, 0)));
		assertTrue(service.insideAreas(fields, new Coordinates(10, 10)));
		// (5,15) falls in the missing top-left square 0..10 x 10..20, and (41,5) lies past the
		// right edge.
		assertFalse(service.insideAreas(fields, new Coordinates(5, 15)));
		assertFalse(service.insideAreas(fields, new Coordinates(41, 5)));
	}

	@Test
	void slicesByDischargeRoundByTheGivenThreshold() {
		// 10 * 1 / 4 = 2.5: the half threshold (default) keeps 2, the low one rounds up, the high one keeps 2
		assertEquals(2, service.calculateTerrainSlices(10d, 4d, 1));
		assertEquals(3, service.calculateTerrainSlices(10d, 4d, null, 1, 0));
		assertEquals(2, service.calculateTerrainSlices(10d, 4d, null, 1, 1));
		// 2.95 passes the high threshold
		assertEquals(3, service.calculateTerrainSlices(11.8, 4d, null, 1, 1));
		// never fewer than one slice
		assertEquals(1, service.calculateTerrainSlices(0.1, 4d, 1));
		// fInt scales the count and rounds half up: 1.3 * 3 = 3.9 -> 4
		assertEquals(4, service.calculateTerrainSlices(12d, 4d, 1.3, 1, 2));
	}

	@Test
	void slicesOfADynamicEmittersLateral() {
		Erogatore emitter = new Erogatore();
		emitter.setDynamic(true);
		emitter.setPortNomErog(0.5);
		List<I2DCartesianPlaceable> lateral = Arrays.asList(new Coordinates(5, 5), new Coordinates(15, 5), new Coordinates(25, 5));
		// three emitters of 0.5 on a flow of 0.5
		assertEquals(3, service.calculateTerrainSlices(emitter, 0.5, lateral, null));
		assertEquals(2, service.calculateTerrainSlices(emitter, 0.75, lateral, null));
	}
}
