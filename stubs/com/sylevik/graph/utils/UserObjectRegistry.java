// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.utils;

import java.util.HashMap;
import java.util.Map;

/** The user objects (pipes, emitters) of the network's elements, by key. */
public class UserObjectRegistry {

	private static final UserObjectRegistry instance = new UserObjectRegistry();

	private final Map<String, Object> objects = new HashMap<String, Object>();

	public static UserObjectRegistry getInstance() {
		return instance;
	}

	public void register(String key, Object object) {
		objects.put(key, object);
	}

	public Object lookUp(String key) {
		return objects.get(key);
	}
}
