// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph;

import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.measurement.system.service.IMSystemConverter;

/** The graph bundle's singleton: hands on the services set on it. */
public class Activator {

	private static final Activator plugin = new Activator();

	private InterpolationService interpolationService;
	private IMSystemConverter mSystemConverter;
	private IPathFinderService pathFinderService;

	public static Activator getDefault() {
		return plugin;
	}

	public InterpolationService getInterpolationService() {
		return interpolationService;
	}

	public void setInterpolationService(InterpolationService interpolationService) {
		this.interpolationService = interpolationService;
	}

	public IMSystemConverter getmSystemConverter() {
		return mSystemConverter;
	}

	public void setmSystemConverter(IMSystemConverter mSystemConverter) {
		this.mSystemConverter = mSystemConverter;
	}

	public IPathFinderService getPathFinderService() {
		return pathFinderService;
	}

	public void setPathFinderService(IPathFinderService pathFinderService) {
		this.pathFinderService = pathFinderService;
	}
}
