// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.helpers;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.utils.UserObjectRegistry;

public class SectorHelper {

	/**
	 * Makes the pipe the user object of every edge of the given type in the session's
	 * "network_model": registers it under "Condotta:" + type and points the edges' objectRef there.
	 * The last two arguments are not used.
	 */
	public static void populateWithUserObjects(Condotta pipe, int type, Object sector, Object branch) {
		INetwork network = (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
		String ref = "Condotta:" + type;
		UserObjectRegistry.getInstance().register(ref, pipe);
		if (network == null) return;
		for (INetworkEdge edge : network.getEdges()) {
			if (edge.getType() == type && edge instanceof NetworkEdge) ((NetworkEdge) edge).setObjectRef(ref);
		}
	}
}
