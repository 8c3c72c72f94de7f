// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** In-memory branch: a chain of edges; its root is the first edge's source. */
public class NetworkBranch implements INetworkBranch {

	private final List<INetworkEdge> edges;

	public NetworkBranch(List<INetworkEdge> edges) {
		this.edges = new ArrayList<INetworkEdge>(edges);
	}

	/** The edges' nodes, each once, in order. */
	@Override
	public Collection<INetworkNode> getNodes() {
		Set<INetworkNode> nodes = new LinkedHashSet<INetworkNode>();
		for (INetworkEdge edge : edges) {
			nodes.add(edge.getSource());
			nodes.add(edge.getTarget());
		}
		return new ArrayList<INetworkNode>(nodes);
	}

	@Override
	public INetworkNode getRoot() {
		return edges.isEmpty() ? null : edges.get(0).getSource();
	}

	@Override
	public Collection<INetworkEdge> getEdges() {
		return new ArrayList<INetworkEdge>(edges);
	}
}
