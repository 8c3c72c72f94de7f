// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.operation.distance.DistanceOp;

import com.sylevik.dependencies.common.beans.KeyValueBean;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

/** Distance and search helpers over points and the session's network ("network_model"). */
public class GeometricGraphUtils {

	/** Search radius used when find is given none. */
	private static final double EXACT = 1e-6;
	private static final GeometryFactory FACTORY = new GeometryFactory();

	public static Double calculateDistance(I2DCartesianPlaceable a, I2DCartesianPlaceable b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	/** The session network's node nearest the point within r (1e-6 when r is null), or null. */
	public static INetworkNode find(I2DCartesianPlaceable point, Double r) {
		INetwork network = network();
		return network == null ? null : nearest(network.getNodes(), point, r);
	}

	/** The session network's node of the type nearest the point within r (1e-6 when r is null), or null. */
	public static INetworkNode find(I2DCartesianPlaceable point, int type, Double r) {
		INetwork network = network();
		return network == null ? null : nearest(network.getNodes(type), point, r);
	}

	/** The network nodes found within r of the points, each once, in the points' order. */
	public static List<I2DCartesianPlaceable> find(List<I2DCartesianPlaceable> points, double r) {
		List<I2DCartesianPlaceable> ret = new ArrayList<I2DCartesianPlaceable>();
		for (I2DCartesianPlaceable point : points) {
			INetworkNode node = find(point, r);
			if (node != null && !ret.contains(node)) ret.add(node);
		}
		return ret;
	}

	private static INetwork network() {
		return (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
	}

	private static INetworkNode nearest(Iterable<INetworkNode> nodes, I2DCartesianPlaceable point, Double r) {
		double radius = r == null ? EXACT : r;
		INetworkNode ret = null;
		double min = Double.MAX_VALUE;
		for (INetworkNode node : nodes) {
			double d = calculateDistance(node, point);
			if (d <= radius && d < min) {
				min = d;
				ret = node;
			}
		}
		return ret;
	}

	/** The closest pair [p of the first list, q of the second], or an empty list. */
	public static <T extends I2DCartesianPlaceable> List<T> getNearestPoints(List<T> first, List<T> second) {
		List<T> ret = new ArrayList<T>();
		double min = Double.MAX_VALUE;
		for (T p : first) {
			for (T q : second) {
				double d = calculateDistance(p, q);
				if (d < min) {
					min = d;
					ret.clear();
					ret.add(p);
					ret.add(q);
				}
			}
		}
		return ret;
	}

	/**
	 * Ranks the points of the second list by their distance to the nearest point of the first:
	 * returns [the farthest, the closest], or an empty list.
	 */
	public static List<I2DCartesianPlaceable> getNearestNodes(List<I2DCartesianPlaceable> first, List<I2DCartesianPlaceable> second) {
		I2DCartesianPlaceable closest = null, farthest = null;
		double min = Double.MAX_VALUE, max = -1;
		for (I2DCartesianPlaceable q : second) {
			double d = Double.MAX_VALUE;
			for (I2DCartesianPlaceable p : first) {
				d = Math.min(d, calculateDistance(p, q));
			}
			if (d < min) {
				min = d;
				closest = q;
			}
			if (d > max) {
				max = d;
				farthest = q;
			}
		}
		List<I2DCartesianPlaceable> ret = new ArrayList<I2DCartesianPlaceable>();
		if (closest != null) {
			ret.add(farthest);
			ret.add(closest);
		}
		return ret;
	}

	/**
	 * The point of the list nearest the reference whose straight link to it crosses no obstacle's
	 * interior; if every link crosses one, the nearest point. Null for an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static I2DCartesianPlaceable getNearestPoint(List<I2DCartesianPlaceable> points, I2DCartesianPlaceable ref, List<Geometry> obstacles) {
		List<I2DCartesianPlaceable> refs = new ArrayList<I2DCartesianPlaceable>();
		refs.add(ref);
		KeyValueBean info = getNearestPointsInfo(points, refs, obstacles);
		return info == null ? null : ((List<I2DCartesianPlaceable>) info.getValue()).get(0);
	}

	/**
	 * The closest pair [p of the first list, q of the second] whose straight link crosses no
	 * obstacle's interior (if all do, the closest pair): key = its distance (Double), value = the
	 * List [p, q]. Null if a list is empty.
	 */
	@SuppressWarnings("unchecked")
	public static KeyValueBean getNearestPointsInfo(List<I2DCartesianPlaceable> first, List<I2DCartesianPlaceable> second, List<Geometry> obstacles) {
		List<I2DCartesianPlaceable> free = null, any = null;
		double minFree = Double.MAX_VALUE, minAny = Double.MAX_VALUE;
		for (I2DCartesianPlaceable p : first) {
			for (I2DCartesianPlaceable q : second) {
				double d = calculateDistance(p, q);
				if (d < minAny) {
					minAny = d;
					any = List.of(p, q);
				}
				if (d < minFree && !crossesObstacle(p, q, obstacles)) {
					minFree = d;
					free = List.of(p, q);
				}
			}
		}
		if (any == null) return null;
		return free != null ? new KeyValueBean(minFree, new ArrayList<I2DCartesianPlaceable>(free))
				: new KeyValueBean(minAny, new ArrayList<I2DCartesianPlaceable>(any));
	}

	/** Whether the segment p-q meets the interior of one of the obstacles. */
	public static boolean crossesObstacle(I2DCartesianPlaceable p, I2DCartesianPlaceable q, List<Geometry> obstacles) {
		if (obstacles == null) return false;
		Coordinate a = new Coordinate(p.getX(), p.getY()), b = new Coordinate(q.getX(), q.getY());
		Geometry link = a.equals2D(b) ? FACTORY.createPoint(a) : FACTORY.createLineString(new Coordinate[] { a, b });
		for (Geometry obstacle : obstacles) {
			if (obstacle.relate(link, "T********")) return true;
		}
		return false;
	}

	/** Length of the path along the edges from the node up to its root (the network source when connected). */
	public static Double calculateDistanceFromSource(INetworkNode node) {
		double length = 0;
		Set<INetworkNode> seen = new HashSet<INetworkNode>();
		INetworkEdge edge = node.getTargetConnection();
		while (edge != null && seen.add(node)) {
			length += calculateDistance(edge.getSource(), edge.getTarget());
			node = edge.getSource();
			edge = node.getTargetConnection();
		}
		return length;
	}

	/**
	 * The point itself if it lies outside the geometry; otherwise (on the boundary too) the nearest
	 * point 1e-3 outside the geometry.
	 */
	public static I2DCartesianPlaceable calculateNearestExternalPoint(Geometry geometry, I2DCartesianPlaceable point) {
		Geometry p = FACTORY.createPoint(new Coordinate(point.getX(), point.getY()));
		if (!geometry.intersects(p)) return point;
		Coordinate b = DistanceOp.nearestPoints(geometry.buffer(1e-3).getBoundary(), p)[0];
		return new Coordinates(b.x, b.y);
	}

	/** The terrains by the distance from the point to their geometry (0 when inside). */
	public static TreeMap<Double, ITerrainBound> sortTerrainByDistance(I2DCartesianPlaceable ref, List<ITerrainBound> terrains) {
		Geometry p = FACTORY.createPoint(new Coordinate(ref.getX(), ref.getY()));
		TreeMap<Double, ITerrainBound> ret = new TreeMap<Double, ITerrainBound>();
		for (ITerrainBound terrain : terrains) {
			ret.put(terrain.getGeometry().distance(p), terrain);
		}
		return ret;
	}

	/** A copy of the list rotated to start at its point nearest the reference. */
	public static <T extends I2DCartesianPlaceable> List<T> startListFromNearestToRef(List<T> list, I2DCartesianPlaceable ref) {
		int start = 0;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			double d = calculateDistance(list.get(i), ref);
			if (d < min) {
				min = d;
				start = i;
			}
		}
		List<T> ret = new ArrayList<T>(list.subList(start, list.size()));
		ret.addAll(list.subList(0, start));
		return ret;
	}
}
