/*
 * Starts one embedded plug-in host per JVM on first use and shares it across test classes. Tests
 * that swap the session's network put NETWORK back afterwards.
 */
package com.sylevik.geometricapi;

import org.osgi.framework.BundleContext;

import com.sylevik.geometricapi.example.HostExample;
import com.sylevik.graph.elements.irrigation.Network;

/** Starts the plug-in once in an embedded framework, as the example does, and hands out its services. */
public final class PluginHost {

	/** The network that the host's generator works on and that the session holds. */
	public static final Network NETWORK = new Network();

	private static BundleContext context;

	private PluginHost() {
	}

	/**
	 * Synchronized, so tests running at the same time start the host only once. On failure context
	 * stays null and the next call tries again.
	 */
	public static synchronized BundleContext context() {
		if (context == null) {
			try {
				context = HostExample.startHost(NETWORK);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return context;
	}

	/** The service registered under the interface's name. */
	public static <T> T service(Class<T> type) {
		// Goes through context(), so asking for a service starts the host if needed.
		return HostExample.service(context(), type);
	}
}
