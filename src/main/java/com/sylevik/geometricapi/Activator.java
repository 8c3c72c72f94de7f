/*
 * Plug-in lifecycle class for the geometric API bundle: on start it publishes a set of geometry
 * services, each built by ServiceFactory, into the OSGi registry, and it keeps a static shared
 * instance reachable through getDefault. It also acts as a lookup point for services supplied by
 * other bundles, fetching each lazily through a short-lived ServiceTracker and caching it in a
 * field. All of those lookups use the BundleContext stored by start, so they are meant to be
 * called only after start has run.
 */
package com.sylevik.geometricapi;

import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.services.interfaces.IDiameterCalculator;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.geometricapi.service.ICircularSectorCalculatorFactory;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.IPipeAutomaticBuilderFactory;
import com.sylevik.geometricapi.service.IResidentialDesignGeometricEngine;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.geometricapi.service.impl.ServiceFactory;
import com.sylevik.graph.generators.INetworkGenerator;
import com.sylevik.graph.utils.IGraphGeometryEngine;
import com.sylevik.measurement.system.service.IMSystemService;

import java.util.Hashtable;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.sylevik.geometricapi"; //$NON-NLS-1$


	// The shared instance
	private static Activator plugin;
	/**
	 * Cached references filled by the lazy getters below; each stays null until its first
	 * successful lookup.
	 */
	private INetworkGenerator netGen;
	/**
	 * Set in start and read by every getter to open its ServiceTracker.
	 */
	private BundleContext context;
	private IMSystemService mSystemService;

	private InterpolationService interpolationService;


	private IDiameterCalculator diameterCalculator;

	/**
	 * Looks the calculator up in the service registry on first use and reuses the cached instance
	 * afterwards.
	 */
	public IDiameterCalculator getDiameterCalculator() {
		if(diameterCalculator == null){
			ServiceTracker tracker = new ServiceTracker(this.context, IDiameterCalculator.class.getName(),
					null);
			tracker.open();
			// getService yields null when no such service is registered; the field then stays
			// null, so the next call repeats the lookup.
			this.diameterCalculator = (IDiameterCalculator) tracker.getService();
			// The tracker is closed right after the read, so the cached reference is kept but is
			// no longer tracked for unregistration.
			tracker.close();
		}
		return diameterCalculator;
	}

	/**
	 * @return the netGen
	 */
	public INetworkGenerator getNetworkGenerator() {
		if(netGen == null){
			ServiceTracker tracker = new ServiceTracker(this.context, INetworkGenerator.class.getName(),
					null);
			tracker.open();
			this.netGen = (INetworkGenerator) tracker.getService();
			tracker.close();
		}
		return netGen;
	}

	/**
	 * @return the interpolationService
	 */
	public InterpolationService getInterpolationService() {
		if(interpolationService == null){
			ServiceTracker tracker = new ServiceTracker(this.context, InterpolationService.class.getName(),
					null);
			tracker.open();
			this.interpolationService = (InterpolationService) tracker.getService();
			tracker.close();
		}
		return interpolationService;
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is published before the services are registered, so getDefault
		// already works for code that runs during registration.
		plugin = this;
		this.context = context;
		// ServiceFactory maps each interface name to its implementation; each registration below
		// pairs the interface name with the object built for that same name.
		ServiceFactory sf = new ServiceFactory();
		// A single empty property table is shared by all nine registrations.
		Hashtable<String, String> props = new Hashtable<String, String>();
		context.registerService(ISectorGeometricEngine.class.getName(), sf.getServiceImpl(ISectorGeometricEngine.class.getName()), props);
		context.registerService(IGeometryService.class.getName(), sf.getServiceImpl(IGeometryService.class.getName()), props);
		context.registerService(IResidentialDesignGeometricEngine.class.getName(), sf.getServiceImpl(IResidentialDesignGeometricEngine.class.getName()), props);
		context.registerService(ICircularSectorCalculatorFactory.class.getName(), sf.getServiceImpl(ICircularSectorCalculatorFactory.class.getName()), props);
		context.registerService(IPathFinderService.class.getName(), sf.getServiceImpl(IPathFinderService.class.getName()), props);
		context.registerService(IGeometricEngine.class.getName(), sf.getServiceImpl(IGeometricEngine.class.getName()), props);	
		context.registerService(IGraphGeometryEngine.class.getName(), sf.getServiceImpl(IGraphGeometryEngine.class.getName()), props);
		context.registerService(IPipeAutomaticBuilderFactory.class.getName(), sf.getServiceImpl(IPipeAutomaticBuilderFactory.class.getName()), props);
		context.registerService(ILmaxCalculator.class.getName(), sf.getServiceImpl(ILmaxCalculator.class.getName()), props);

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Only the shared instance is cleared; the stored context and cached service fields keep
		// their values.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Same lazy lookup and caching pattern as getDiameterCalculator.
	 */
	public IMSystemService getmSystemService() {
		if(mSystemService == null){
			ServiceTracker tracker = new ServiceTracker(this.context, IMSystemService.class.getName(),
					null);
			tracker.open();
			mSystemService = (IMSystemService) tracker.getService();
			tracker.close();
		}
		return mSystemService;
	}
}
