// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

/** An edge of a graph, from its source to its target. */
public interface IEdge {

	INode getSource();

	INode getTarget();
}
