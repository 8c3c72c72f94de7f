// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.beans;

/** A key and a value, handed back unchanged. */
public class KeyValueBean {

	private final Object key;
	private final Object value;

	public KeyValueBean(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
