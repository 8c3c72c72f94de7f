// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.List;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

/** A drawn polyline (a contour line, an arrow). */
public interface INetworkPolyline {

	void setPoints(List<Coordinates> points);
}
