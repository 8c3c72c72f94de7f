// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * In-memory network of NetworkNode and NetworkEdge. Adding an edge makes it its target's target
 * connection and one of its source's source connections.
 */
public class Network implements INetwork {

	private final List<INetworkNode> nodes = new ArrayList<INetworkNode>();
	private final List<INetworkEdge> edges = new ArrayList<INetworkEdge>();
	private final List<ITerrainBound> terrainBounds = new ArrayList<ITerrainBound>();
	private INetworkNode networkSource;

	@Override
	public Collection<INetworkNode> getNodes() {
		return new ArrayList<INetworkNode>(nodes);
	}

	/** The NetworkNodes of the given type. */
	@Override
	public List<INetworkNode> getNodes(int type) {
		List<INetworkNode> ret = new ArrayList<INetworkNode>();
		for (INetworkNode node : nodes) {
			if (node instanceof NetworkNode && ((NetworkNode) node).getType() == type) ret.add(node);
		}
		return ret;
	}

	@Override
	public Collection<INetworkEdge> getEdges() {
		return new ArrayList<INetworkEdge>(edges);
	}

	@Override
	public INetworkNode getNetworkSource() {
		return networkSource;
	}

	/** Sets the source, adding it to the nodes if missing. */
	public void setNetworkSource(INetworkNode networkSource) {
		addNode(networkSource);
		this.networkSource = networkSource;
	}

	public void addTerrainBound(ITerrainBound bound) {
		terrainBounds.add(bound);
	}

	@Override
	public List<ITerrainBound> getAllParentTerrainBounds() {
		List<ITerrainBound> ret = new ArrayList<ITerrainBound>();
		for (ITerrainBound bound : terrainBounds) {
			if (bound.getParent() == null) ret.add(bound);
		}
		return ret;
	}

	@Override
	public void addNode(INetworkNode node) {
		if (!nodes.contains(node)) nodes.add(node);
		if (node instanceof NetworkNode) ((NetworkNode) node).network = this;
	}

	@Override
	public void removeNode(INetworkNode node) {
		for (INetworkEdge edge : new ArrayList<INetworkEdge>(edges)) {
			if (edge.getSource() == node || edge.getTarget() == node) removeEdge(edge);
		}
		nodes.remove(node);
		if (node instanceof NetworkNode) ((NetworkNode) node).network = null;
		if (node == networkSource) networkSource = null;
	}

	@Override
	public boolean containsVertex(INetworkNode node) {
		return nodes.contains(node);
	}

	/** Adds the edge and its two nodes. */
	public void addEdge(NetworkEdge edge) {
		addNode(edge.getSource());
		addNode(edge.getTarget());
		edges.add(edge);
		edge.network = this;
		((NetworkNode) edge.getSource()).sourceConnections.add(edge);
		((NetworkNode) edge.getTarget()).targetConnection = edge;
	}

	@Override
	public void removeEdge(INetworkEdge edge) {
		if (!edges.remove(edge)) return;
		((NetworkNode) edge.getSource()).sourceConnections.remove(edge);
		NetworkNode target = (NetworkNode) edge.getTarget();
		if (target.targetConnection == edge) {
			target.targetConnection = null;
			for (INetworkEdge other : edges) {
				if (other.getTarget() == target) target.targetConnection = other;
			}
		}
		((NetworkEdge) edge).network = null;
	}
}
