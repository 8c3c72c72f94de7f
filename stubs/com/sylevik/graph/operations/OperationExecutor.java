// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.operations;

import java.util.ArrayList;
import java.util.List;

/** Keeps the operations added, in order. */
public class OperationExecutor {

	private static final List<Object> operations = new ArrayList<Object>();

	public static void addOperation(Object operation) {
		operations.add(operation);
	}
}
