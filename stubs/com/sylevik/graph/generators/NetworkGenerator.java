// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.generators;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.graph.Activator;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.utils.GeometricGraphUtils;

/**
 * Works on the given Network; the update flags are not used. A link given obstacles that its
 * straight line enters follows the path of the path-finder service handed to the graph Activator,
 * with a node at each corner; other links are straight (obstacles only steer which link
 * connectNodesWithMinDistance picks). A point is joined through the node already at it (within
 * 1e-6) if there is one, else through a new node. While chaining, an edge takes the type of the
 * node it starts from, and so does a new node of a main line; a new node of a hydrant line (the
 * chains given obstacles) is a hydrant, not a main node.
 */
public class NetworkGenerator implements INetworkGenerator {

	private static final double SAME = 1e-6;
	private static final int HYDRANT = 2;
	private final Network network;

	public NetworkGenerator(Network network) {
		this.network = network;
	}

	@Override
	public ITerrainBound createTerrainFromGeometry(Polygon polygon) {
		TerrainBound bound = new TerrainBound(polygon, false);
		network.addTerrainBound(bound);
		return bound;
	}

	@Override
	public ITerrainBound createNoWateringAreaFromGeometry(Polygon polygon) {
		TerrainBound bound = new TerrainBound(polygon, true);
		network.addTerrainBound(bound);
		return bound;
	}

	@Override
	public INetworkNode createNode(I2DCartesianPlaceable point, int type, boolean update) {
		NetworkNode node = new NetworkNode(point.getX(), point.getY(), type);
		network.addNode(node);
		return node;
	}

	/** The edge source-&gt;target, made unless one joins the two already. */
	@Override
	public INetworkEdge connectTo(INetworkNode source, INetworkNode target, Integer type, boolean update) {
		for (INetworkEdge edge : network.getEdges()) {
			if (edge.getSource() == source && edge.getTarget() == target || edge.getSource() == target && edge.getTarget() == source) return edge;
		}
		NetworkEdge edge = new NetworkEdge(source, target, type, null);
		network.addEdge(edge);
		return edge;
	}

	@Override
	public INetworkEdge connectTo(INetworkNode source, INetworkNode target, int type, List<Geometry> obstacles, boolean update) {
		INetworkNode previous = source;
		List<I2DCartesianPlaceable> path = null;
		if (GeometricGraphUtils.crossesObstacle(source, target, obstacles)) {
			path = Activator.getDefault().getPathFinderService().findMinPath(source, target, obstacles);
		}
		if (path != null) {
			for (I2DCartesianPlaceable corner : path.subList(1, path.size() - 1)) {
				INetworkNode node = nodeAt(corner, type);
				connectTo(previous, node, Integer.valueOf(type), update);
				previous = node;
			}
		}
		return connectTo(previous, target, Integer.valueOf(type), update);
	}

	/** Chains source, then the points in order, with edges. */
	@Override
	public void connectNodes(INetworkNode source, List<I2DCartesianPlaceable> points, boolean update) {
		chain(source, points, null, null, update);
	}

	@Override
	public void connectNodes(INetworkNode source, List<I2DCartesianPlaceable> points, List<Geometry> obstacles, boolean update) {
		chain(source, points, HYDRANT, obstacles, update);
	}

	/** Like connectNodes, the points also in the list first coming first. */
	@Override
	public void connectNodes(INetworkNode source, List<I2DCartesianPlaceable> points, List<Geometry> obstacles, List<I2DCartesianPlaceable> first, boolean update) {
		List<I2DCartesianPlaceable> ordered = new ArrayList<I2DCartesianPlaceable>();
		List<I2DCartesianPlaceable> rest = new ArrayList<I2DCartesianPlaceable>();
		for (I2DCartesianPlaceable point : points) {
			(first.contains(point) ? ordered : rest).add(point);
		}
		ordered.addAll(rest);
		connectNodes(source, ordered, obstacles, update);
	}

	/**
	 * Repeatedly joins the closest (point, node) pair whose link crosses no obstacle (if every link
	 * crosses one, the closest pair), the node to a new node of the type at the point, and removes
	 * the point from the list; the nodes are the root's tree when the root is a node, else the
	 * whole network. The first point of an empty network becomes its first node.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void connectNodesWithMinDistance(Object root, List<I2DCartesianPlaceable> points, List<Geometry> obstacles, int type, boolean update) {
		List<I2DCartesianPlaceable> anchors = new ArrayList<I2DCartesianPlaceable>();
		if (root instanceof INetworkNode) {
			collect((INetworkNode) root, anchors);
		} else {
			anchors.addAll(network.getNodes());
		}
		while (!points.isEmpty()) {
			if (anchors.isEmpty()) {
				anchors.add(nodeAt(points.remove(0), type));
				continue;
			}
			List<I2DCartesianPlaceable> pair = (List<I2DCartesianPlaceable>) GeometricGraphUtils.getNearestPointsInfo(points, anchors, obstacles).getValue();
			INetworkNode node = nodeAt(pair.get(0), type);
			if (node != pair.get(1)) connectTo((INetworkNode) pair.get(1), node, type, update);
			points.remove(pair.get(0));
			anchors.add(node);
		}
	}

	/** Drops the edge between the two if any, and chains first, the new nodes every step, second. */
	@Override
	public List<INetworkNode> addNodesBetween(INetworkNode first, INetworkNode second, Double step, boolean update) {
		int type = first instanceof NetworkNode ? ((NetworkNode) first).getType() : 0;
		for (INetworkEdge edge : network.getEdges()) {
			if (edge.getSource() == first && edge.getTarget() == second) {
				type = edge.getType();
				network.removeEdge(edge);
			}
		}
		List<INetworkNode> ret = new ArrayList<INetworkNode>();
		double length = GeometricGraphUtils.calculateDistance(first, second);
		INetworkNode previous = first;
		for (int i = 1; i * step < length - SAME; i++) {
			double f = i * step / length;
			NetworkNode node = new NetworkNode(first.getX() + f * (second.getX() - first.getX()), first.getY() + f * (second.getY() - first.getY()),
					first instanceof NetworkNode ? ((NetworkNode) first).getType() : type);
			network.addNode(node);
			connectTo(previous, node, type, update);
			ret.add(node);
			previous = node;
		}
		connectTo(previous, second, type, update);
		return ret;
	}

	/** Chains source, then the points in order; a new node takes nodeType, or when null the type of the node before it. */
	private void chain(INetworkNode source, List<I2DCartesianPlaceable> points, Integer nodeType, List<Geometry> obstacles, boolean update) {
		INetworkNode previous = source;
		for (I2DCartesianPlaceable point : new ArrayList<I2DCartesianPlaceable>(points)) {
			int type = previous instanceof NetworkNode ? ((NetworkNode) previous).getType() : 0;
			INetworkNode node = nodeAt(point, nodeType != null ? nodeType : type);
			if (previous != null && previous != node) connectTo(previous, node, type, obstacles, update);
			previous = node;
		}
	}

	/** The point itself if it is a node, else the network's node at it, else a new node of the type there. */
	private INetworkNode nodeAt(I2DCartesianPlaceable point, int type) {
		if (point instanceof INetworkNode) {
			network.addNode((INetworkNode) point);
			return (INetworkNode) point;
		}
		for (INetworkNode node : network.getNodes()) {
			if (GeometricGraphUtils.calculateDistance(node, point) <= SAME) return node;
		}
		return createNode(point, type, true);
	}

	private void collect(INetworkNode node, List<I2DCartesianPlaceable> into) {
		if (into.contains(node)) return;
		into.add(node);
		for (INetworkNode child : node.getChildren()) {
			collect(child, into);
		}
	}
}
