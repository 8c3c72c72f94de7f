// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

/** A pipe of the irrigation network. */
public interface INetworkEdge extends IEdge {

	@Override
	INetworkNode getSource();

	@Override
	INetworkNode getTarget();

	int getType();

	/** Key of the edge's user object (its pipe) in the UserObjectRegistry. */
	String getObjectRef();

	INetwork getNetwork();
}
