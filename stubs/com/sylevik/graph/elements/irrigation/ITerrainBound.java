// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/** A terrain (a parcel, a plot, a no-watering area) bounded by a geometry. */
public interface ITerrainBound {

	Geometry getGeometry();

	com.sylevik.dependencies.common.graph.Envelope getGraphEnvelope();

	Envelope getEnvelope();

	Map<String, Object> getTerrainInfo();

	ITerrainBound getParent();

	List<ITerrainBound> getChildren();
}
