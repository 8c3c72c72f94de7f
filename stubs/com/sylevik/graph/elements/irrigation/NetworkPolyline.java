// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

/** In-memory polyline: its points and colour. */
public class NetworkPolyline implements INetworkPolyline {

	private List<Coordinates> points;
	private final RGB colour;

	public NetworkPolyline(List<Coordinates> points, RGB colour) {
		this.points = new ArrayList<Coordinates>(points);
		this.colour = colour;
	}

	public List<Coordinates> getPoints() {
		return points;
	}

	@Override
	public void setPoints(List<Coordinates> points) {
		this.points = points;
	}

	public RGB getColour() {
		return colour;
	}
}
