// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.helpers;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.graph.elements.irrigation.IEdge;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;

public class NetworkHelper {

	/** The vertices of the terrain's exterior ring (of the whole geometry if no polygon), without the closing one. */
	public static List<Coordinates> getPointsOfTerrain(ITerrainBound terrain) {
		Geometry geometry = terrain.getGeometry();
		Coordinate[] coords = geometry instanceof Polygon ? ((Polygon) geometry).getExteriorRing().getCoordinates() : geometry.getCoordinates();
		List<Coordinates> ret = new ArrayList<Coordinates>();
		for (int i = 0; i < coords.length; i++) {
			if (i == coords.length - 1 && i > 0 && coords[i].equals2D(coords[0])) break;
			ret.add(new Coordinates(coords[i].x, coords[i].y));
		}
		return ret;
	}

	/** A copy of the polyline's points (empty if it is not a NetworkPolyline). */
	public static List<Coordinates> getPointsOfContourLine(INetworkPolyline polyline) {
		if (!(polyline instanceof NetworkPolyline)) return new ArrayList<Coordinates>();
		return new ArrayList<Coordinates>(((NetworkPolyline) polyline).getPoints());
	}

	public static List<IEdge> getNetworkEdges(INetwork network) {
		return new ArrayList<IEdge>(network.getEdges());
	}
}
