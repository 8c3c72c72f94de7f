// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** In-memory sector: a root with its submains and laterals. */
public class NetworkSector implements INetworkSector {

	private final INetworkNode root;
	private final List<INetworkBranch> submains;
	private final List<INetworkBranch> laterals;

	public NetworkSector(INetworkNode root, List<INetworkBranch> submains, List<INetworkBranch> laterals) {
		this.root = root;
		this.submains = new ArrayList<INetworkBranch>(submains);
		this.laterals = new ArrayList<INetworkBranch>(laterals);
	}

	/** The root and the branches' nodes, each once. */
	@Override
	public Collection<INetworkNode> getNodes() {
		Set<INetworkNode> nodes = new LinkedHashSet<INetworkNode>();
		if (root != null) nodes.add(root);
		for (INetworkBranch branch : submains) nodes.addAll(branch.getNodes());
		for (INetworkBranch branch : laterals) nodes.addAll(branch.getNodes());
		return new ArrayList<INetworkNode>(nodes);
	}

	@Override
	public INetworkNode getRoot() {
		return root;
	}

	@Override
	public List<INetworkBranch> getSubmains() {
		return submains;
	}

	@Override
	public List<INetworkBranch> getLaterals() {
		return laterals;
	}
}
