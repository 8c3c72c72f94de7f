// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.operations;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values an operation works on. */
public class OperationInput {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void add(String name, Object value) {
		values.put(name, value);
	}
}
