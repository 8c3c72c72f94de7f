// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.topology;

public class TopologyConstants {

	/** The classic shapes a sector's terrain can have. */
	public enum TERRAIN_SHAPE {
		SQUARE, RECTANGLE, RECTANGULAR_TRAPEZIUM, INVERTED_RECTANGULAR_TRAPEZIUM, LEFT_VERTEX_TRIANGLE,
		RIGHT_VERTEX_TRIANGLE, RIGHT_TRAPEZIUM, LEFT_TRAPEZIUM, IRREGULAR_SHAPE_TRAPEZIUM
	}
}
