// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.graph;

/** How a network is laid out. */
public enum NetworkDesignType {
	PERIPHERAL, CLASSIC
}
