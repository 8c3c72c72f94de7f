// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

/** A vertex of a graph. */
public interface INode {

	Double getX();

	Double getY();
}
