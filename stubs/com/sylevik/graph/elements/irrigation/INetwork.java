// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.Collection;
import java.util.List;

/** The irrigation network: nodes, edges, terrain bounds and the network source. */
public interface INetwork {

	Collection<INetworkNode> getNodes();

	List<INetworkNode> getNodes(int type);

	Collection<INetworkEdge> getEdges();

	INetworkNode getNetworkSource();

	/** The terrain bounds that have no parent. */
	List<ITerrainBound> getAllParentTerrainBounds();

	void addNode(INetworkNode node);

	/** Removes the node and the edges touching it. */
	void removeNode(INetworkNode node);

	boolean containsVertex(INetworkNode node);

	void removeEdge(INetworkEdge edge);
}
