// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.utils;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.elements.irrigation.TerrainBound;

public class GraphUtils {

	/** The geometries of the no-watering areas among the given bounds. */
	public static List<Geometry> getNoWateringAreas(List<ITerrainBound> bounds) {
		List<Geometry> ret = new ArrayList<Geometry>();
		for (ITerrainBound bound : bounds) {
			if (bound instanceof TerrainBound && ((TerrainBound) bound).isNoWateringArea()) ret.add(bound.getGeometry());
		}
		return ret;
	}

	/** The edges longer than the step. */
	public static List<INetworkEdge> selectMainEdgesToBeDivided(List<INetworkEdge> edges, Double step) {
		List<INetworkEdge> ret = new ArrayList<INetworkEdge>();
		for (INetworkEdge edge : edges) {
			if (edge.getSource().distance(edge.getTarget()) > step) ret.add(edge);
		}
		return ret;
	}
}
