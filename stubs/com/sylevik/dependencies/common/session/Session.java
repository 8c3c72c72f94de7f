// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.session;

import java.util.HashMap;
import java.util.Map;

/** The current values of the session's parameters, by key. */
public class Session {

	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public Object getParameterCurrentValue(String key) {
		return parameters.get(key);
	}

	public void setParameterCurrentValue(String key, Object value) {
		parameters.put(key, value);
	}
}
