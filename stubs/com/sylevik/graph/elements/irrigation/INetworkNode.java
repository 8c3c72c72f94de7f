// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.Collection;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

/** A node of the irrigation network: an edge leads into it (its target connection), edges lead out of it. */
public interface INetworkNode extends INode, I2DCartesianPlaceable {

	/** The targets of the edges leaving this node. */
	Collection<INetworkNode> getChildren();

	/** Whether the path up the target connections ends at the network source. */
	boolean isConnectedToNet();

	/** The edge whose target is this node, or null. */
	INetworkEdge getTargetConnection();

	/** The edges whose source is this node. */
	Collection<INetworkEdge> getSourceConnections();
}
