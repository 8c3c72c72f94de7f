// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.Collection;

/** A chain of edges of the network (a submain or a lateral). */
public interface INetworkBranch {

	Collection<INetworkNode> getNodes();

	INetworkNode getRoot();

	Collection<INetworkEdge> getEdges();
}
