/*
 * Works out which arc of a circle around a point lies inside a polygonal field, and builds
 * coverage areas from those arcs. A point strictly inside gets the full circle. A point on the
 * boundary gets the angle between its two ring neighbours, turned to the field's side by the
 * ring's orientation. calculateCoverage turns each arc into a circle or sector geometry and unites
 * them. The no-argument methods take the position from the model node, the emitter from
 * UserObjectRegistry and the field from the session network.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.intersection.GraphIntersectionHelper;
import com.sylevik.geometricapi.service.ICircularSectorCalculator;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.utils.UserObjectRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.Polygon;

/**
 * The sector of an emitter's throw circle that lies inside its field. The model node's emitter is
 * the object of the edge leading into the node, its field the first of the session network's terrain
 * bounds that covers it.
 */
public class CircularSectorCalculator implements ICircularSectorCalculator {

	/**
	 * Must be set through setModel before any no-argument method is called, since they all
	 * dereference it.
	 */
	private INetworkNode model;

	@Override
	public void setModel(INetworkNode model) {
		this.model = model;
	}

	/** The throw radius of the model node's emitter. */
	@Override
	public Double calculateGit() {
		return getModelEmitter().getGittata();
	}

	/** The map of calculateGeometrics(emitter, position, bound) for the model node in its field, or null without a field. */
	@Override
	public Map<String, Double> calculateGeometrics() {
		ITerrainBound field = getModelField();
		return field == null ? null : calculateGeometrics(getModelEmitter(), model, field);
	}

	/**
	 * SECTOR_ANGLE is the arc, in degrees, of the circle around position that lies inside the field:
	 * 360 inside, 180 on an edge, the interior angle at a vertex. OFFSET is where that arc starts, in
	 * degrees counterclockwise from +x (the arc runs counterclockwise from it). Null for a position
	 * outside the field. The emitter does not change the angles.
	 */
	public Map<String, Double> calculateGeometrics(Erogatore emitter, I2DCartesianPlaceable position,
			ITerrainBound bound) {
		Geometry geometry = bound.getGeometry();
		Coordinate p = new Coordinate(position.getX(), position.getY());
		Map<String, Double> ret = new HashMap<String, Double>();
		// Boundary points are sorted out first; only a point off the boundary reaches the inside
		// test and gets the full circle.
		if (!JTSUtil.pointInBonduary(geometry, p)) {
			if (!JTSUtil.pointInPolygon(geometry, p))
				return null;
			ret.put(SECTOR_ANGLE, 360d);
			ret.put(OFFSET, 0d);
			return ret;
		}
		// the boundary neighbours of p: the vertices before and after it, or the ends of its edge
		boolean vertex = JTSUtil.pointOnVertex(geometry, p);
		Coordinate prev = null, next = null;
		LineSegment onEdge = null;
		// At a vertex, the previous and next vertices come from the edges ending and starting
		// there. Elsewhere the nearest edge is kept, so a point a hair off an edge still gets that
		// edge.
		for (LineSegment edge : JTSUtil.getEdges(geometry)) {
			if (vertex) {
				if (edge.p1.equals2D(p))
					prev = edge.p0;
				if (edge.p0.equals2D(p))
					next = edge.p1;
			} else if (onEdge == null || edge.distance(p) < onEdge.distance(p))
				onEdge = edge;
		}
		if (!vertex) {
			prev = onEdge.p0;
			next = onEdge.p1;
		}
		double angle = Math.toDegrees(JTSUtil.calculateAngleBtwVectors(new Coordinate(prev), new Coordinate(next), p));
		Coordinates center = new Coordinates(p.x, p.y), before = new Coordinates(prev.x, prev.y),
				after = new Coordinates(next.x, next.y);
		// the field lies left of each edge of a counterclockwise ring, right of a clockwise one
		boolean ccw = Orientation.isCCW(((Polygon) geometry).getExteriorRing().getCoordinates());
		// In HostExample's counterclockwise field, the corner (0,0), between prev (0,10) and next
		// (40,0), ends with its 90° interior angle. The notch corner (10,10), between (10,20) and
		// (0,10), ends with the 270° reflex angle.
		if (JTSUtil.isOnLeftOfLine(before, center, after) != ccw)
			angle = 360 - angle;
		ret.put(SECTOR_ANGLE, angle);
		// With a counterclockwise ring the arc starts toward the next vertex, and with a clockwise
		// ring toward the previous one. At (0,0) it starts toward (40,0), at 0°, and sweeps 90° up
		// to the y axis.
		ret.put(OFFSET, Math.toDegrees(JTSUtil.calculateRotationAngle(center, ccw ? after : before)) % 360);
		return ret;
	}

	/** Whether the model emitter's throw circle crosses its field's boundary. */
	@Override
	public boolean calculateInsersections() {
		ITerrainBound field = getModelField();
		return field != null && GraphIntersectionHelper.isGeometriesIntersects(
				JTSUtil.getCircularGeometry(new Coordinate(model.getX(), model.getY()), calculateGit()), field.getGeometry());
	}

	/**
	 * The field area covered by the emitters: each throw circle (radius getGittata) cut to its sector
	 * inside the field (whole where calculateGeometrics gives null), united, intersected with the field.
	 */
	@Override
	public Double calculateCoverage(Erogatore e, List<Coordinates> emitters, ITerrainBound bound) {
		List<Geometry> sectors = new ArrayList<Geometry>();
		for (Coordinates emitter : emitters) {
			Coordinate c = new Coordinate(emitter.getX(), emitter.getY());
			Map<String, Double> sector = calculateGeometrics(e, emitter, bound);
			// A position outside the field gets null from calculateGeometrics and is drawn as a
			// whole circle; the final intersection with the field cuts it down.
			sectors.add(sector == null || sector.get(SECTOR_ANGLE) >= 360 ? JTSUtil.getCircularGeometry(c, e.getGittata())
					: JTSUtil.getCircularSectorGeometry(c, e.getGittata(), Math.toRadians(sector.get(OFFSET)),
							Math.toRadians(sector.get(SECTOR_ANGLE))));
		}
		Geometry covered = JTSUtil.union(sectors);
		// A null union counts as no coverage.
		return covered == null ? 0d : covered.intersection(bound.getGeometry()).getArea();
	}

	private Erogatore getModelEmitter() {
		// The emitter is whatever the registry holds under the object reference of the edge into
		// the model node; the cast fails for any other type.
		return (Erogatore) UserObjectRegistry.getInstance().lookUp(model.getTargetConnection().getObjectRef());
	}

	private ITerrainBound getModelField() {
		INetwork network = (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
		// covers includes the boundary, so a node on an edge shared by two bounds goes to
		// whichever comes first in getAllParentTerrainBounds.
		for (ITerrainBound bound : network.getAllParentTerrainBounds())
			if (bound.getGeometry().covers(JTSUtil.convertCoordToPoint(model)))
				return bound;
		return null;
	}
}
