// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.visual.coordinates;

import java.util.LinkedList;
import java.util.List;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** The vertex nearest to a point among some polylines, the polyline holding it and its distance. */
public class ProximityInfo {

	private I2DCartesianPlaceable nearestVertex;
	private List<I2DCartesianPlaceable> nearestGeometry;
	private Double minDistance = Double.POSITIVE_INFINITY;

	/** On equal distances the first vertex found wins; with no vertex the distance stays infinite. */
	public ProximityInfo(List<LinkedList<I2DCartesianPlaceable>> geometries, I2DCartesianPlaceable point) {
		for (LinkedList<I2DCartesianPlaceable> geometry : geometries) {
			for (I2DCartesianPlaceable vertex : geometry) {
				double d = vertex.distance(point);
				if (d < minDistance) {
					minDistance = d;
					nearestVertex = vertex;
					nearestGeometry = geometry;
				}
			}
		}
	}

	public I2DCartesianPlaceable getNearestVertex() {
		return nearestVertex;
	}

	/** The polyline itself, not a copy. */
	public List<I2DCartesianPlaceable> getNearestGeometry() {
		return nearestGeometry;
	}

	public Double getMinDistance() {
		return minDistance;
	}
}
