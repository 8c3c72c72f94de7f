// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

/** In-memory network edge from its source node to its target node. */
public class NetworkEdge implements INetworkEdge {

	private final INetworkNode source;
	private final INetworkNode target;
	private final int type;
	private String objectRef;
	INetwork network;

	public NetworkEdge(INetworkNode source, INetworkNode target, int type, String objectRef) {
		this.source = source;
		this.target = target;
		this.type = type;
		this.objectRef = objectRef;
	}

	@Override
	public INetworkNode getSource() {
		return source;
	}

	@Override
	public INetworkNode getTarget() {
		return target;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getObjectRef() {
		return objectRef;
	}

	public void setObjectRef(String objectRef) {
		this.objectRef = objectRef;
	}

	@Override
	public INetwork getNetwork() {
		return network;
	}

	@Override
	public String toString() {
		return source + "->" + target;
	}
}
