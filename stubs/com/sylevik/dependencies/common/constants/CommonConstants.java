// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.constants;

/** Shared constants, lengths in metres. */
public class CommonConstants {

	/** Step at which nodes are inserted along a main pipe edge. */
	public static final Double DEFAULT_MAIN_NODES_INSERT_STEP = 20.0;

	/** Distance kept between a main pipe and a submain. */
	public static final Double DISTANCE_MAIN_FROM_SUBMAIN = 1.0;
}
