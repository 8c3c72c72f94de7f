// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.Collection;
import java.util.List;

/** A sector of the network: its root, submains and laterals. */
public interface INetworkSector {

	Collection<INetworkNode> getNodes();

	INetworkNode getRoot();

	List<INetworkBranch> getSubmains();

	List<INetworkBranch> getLaterals();
}
