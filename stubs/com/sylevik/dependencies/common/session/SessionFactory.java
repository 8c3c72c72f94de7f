// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.session;

/** Hands out the one shared session. */
public class SessionFactory {

	private static final Session session = new Session();

	public static Session getSessionInstance() {
		return session;
	}
}
