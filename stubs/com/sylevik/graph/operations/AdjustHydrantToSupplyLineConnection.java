// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.operations;

/** A pending operation: adjust a hydrant line's connection to the supply line. */
public class AdjustHydrantToSupplyLineConnection {

	private final OperationInput input;

	public AdjustHydrantToSupplyLineConnection(OperationInput input) {
		this.input = input;
	}
}
