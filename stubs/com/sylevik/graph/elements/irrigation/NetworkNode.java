// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** In-memory network node; equal only to itself. */
public class NetworkNode implements INetworkNode {

	private Double x;
	private Double y;
	private final int type;
	INetwork network;
	INetworkEdge targetConnection;
	final List<INetworkEdge> sourceConnections = new ArrayList<INetworkEdge>();

	public NetworkNode(double x, double y, int type) {
		this.x = x;
		this.y = y;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public Double getX() {
		return x;
	}

	@Override
	public Double getY() {
		return y;
	}

	@Override
	public void setX(Double x) {
		this.x = x;
	}

	@Override
	public void setY(Double y) {
		this.y = y;
	}

	@Override
	public Collection<INetworkNode> getChildren() {
		List<INetworkNode> children = new ArrayList<INetworkNode>();
		for (INetworkEdge edge : sourceConnections) {
			children.add(edge.getTarget());
		}
		return children;
	}

	@Override
	public boolean isConnectedToNet() {
		if (network == null || network.getNetworkSource() == null) return false;
		INetworkNode node = this;
		Set<INetworkNode> seen = new HashSet<INetworkNode>();
		while (node.getTargetConnection() != null && seen.add(node)) {
			node = node.getTargetConnection().getSource();
		}
		return node == network.getNetworkSource();
	}

	@Override
	public INetworkEdge getTargetConnection() {
		return targetConnection;
	}

	@Override
	public Collection<INetworkEdge> getSourceConnections() {
		return new ArrayList<INetworkEdge>(sourceConnections);
	}

	@Override
	public String toString() {
		return "Node" + type + "(" + x + ", " + y + ")";
	}
}
