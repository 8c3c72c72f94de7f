package com.sylevik.geometricapi.example;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.interpolation.PlaneInterpolationService;
import com.sylevik.dependencies.common.services.interfaces.DiameterCalculator;
import com.sylevik.dependencies.common.services.interfaces.IDiameterCalculator;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.service.ICircularSectorCalculatorFactory;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.IPipeAutomaticBuilderFactory;
import com.sylevik.geometricapi.service.IResidentialDesignGeometricEngine;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.generators.INetworkGenerator;
import com.sylevik.graph.generators.NetworkGenerator;
import com.sylevik.graph.utils.IGraphGeometryEngine;
import com.sylevik.measurement.system.service.IMSystemService;
import com.sylevik.measurement.system.service.SIMSystemService;

/**
 * Does the host's part: starts an embedded Equinox framework, registers the host services that the
 * plug-in looks up, starts the plug-in and puts the network into the session; then calls each of the
 * nine registered services on a small field and prints what comes back.
 */
public class HostExample {

	/** The interface names under which Activator.start registers the plug-in's services. */
	public static final List<String> SERVICES = Arrays.asList(ISectorGeometricEngine.class.getName(),
			IGeometryService.class.getName(), IResidentialDesignGeometricEngine.class.getName(),
			ICircularSectorCalculatorFactory.class.getName(), IPathFinderService.class.getName(),
			IGeometricEngine.class.getName(), IGraphGeometryEngine.class.getName(),
			IPipeAutomaticBuilderFactory.class.getName(), ILmaxCalculator.class.getName());

	/** Starts the framework and the plug-in in it, and returns the framework's context. */
	public static BundleContext startHost(Network network) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		IMSystemService mSystem = new SIMSystemService();
		InterpolationService interpolation = new PlaneInterpolationService();
		context.registerService(IMSystemService.class.getName(), mSystem, new Hashtable<String, Object>());
		context.registerService(InterpolationService.class.getName(), interpolation, new Hashtable<String, Object>());
		context.registerService(INetworkGenerator.class.getName(), new NetworkGenerator(network), new Hashtable<String, Object>());
		context.registerService(IDiameterCalculator.class.getName(), new DiameterCalculator(), new Hashtable<String, Object>());
		// the host's graph bundle hands the same services on to the plug-in's utilities
		com.sylevik.graph.Activator.getDefault().setInterpolationService(interpolation);
		com.sylevik.graph.Activator.getDefault().setmSystemConverter(mSystem.getmSystemConverter());
		new Activator().start(context);
		SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", network);
		return context;
	}

	/** The service registered under the interface's name. */
	public static <T> T service(BundleContext context, Class<T> type) {
		return type.cast(context.getService(context.getServiceReference(type.getName())));
	}

	/** A polygon of the given x, y pairs. */
	public static Polygon polygon(double... xy) {
		Coordinate[] coords = new Coordinate[xy.length / 2 + 1];
		for (int i = 0; i < xy.length / 2; i++)
			coords[i] = new Coordinate(xy[2 * i], xy[2 * i + 1]);
		coords[coords.length - 1] = coords[0];
		return new GeometryFactory().createPolygon(coords);
	}

	public static void main(String[] args) throws Exception {
		Network network = new Network();
		BundleContext context = startHost(network);
		for (String name : SERVICES)
			System.out.println("registered " + name + ": " + context.getService(context.getServiceReference(name)));

		// a field of 40 x 20 with a notch, a water source and a couple of emitters
		TerrainBound field = new TerrainBound(polygon(0, 0, 40, 0, 40, 20, 10, 20, 10, 10, 0, 10), false);
		network.addTerrainBound(field);
		network.setNetworkSource(new NetworkNode(-5, -5, 1));
		Erogatore emitter = new Erogatore();
		emitter.setDynamic(true);
		emitter.setPortNomErog(0.5);
		emitter.setAngCopert(360);
		List<I2DCartesianPlaceable> lateral = new ArrayList<I2DCartesianPlaceable>();
		lateral.add(new Coordinates(5, 5));
		lateral.add(new Coordinates(15, 5));
		lateral.add(new Coordinates(25, 5));

		IGeometryService geometry = service(context, IGeometryService.class);
		System.out.println("insideAreas (20,15): " + geometry.insideAreas(Arrays.asList(field), new Coordinates(20, 15)));
		System.out.println("insideAreas (5,15): " + geometry.insideAreas(Arrays.asList(field), new Coordinates(5, 15)));
		System.out.println("calculateTerrainSlices by discharge: " + geometry.calculateTerrainSlices(10d, 4d, 1));
		System.out.println("calculateTerrainSlices of a dynamic emitter's lateral: "
				+ geometry.calculateTerrainSlices(emitter, 0.5, lateral, field));

		IGraphGeometryEngine graph = service(context, IGraphGeometryEngine.class);
		List<NetworkNode> nodes = Arrays.asList(new NetworkNode(0, 0, 2), new NetworkNode(10, 0, 2),
				new NetworkNode(10, 10, 2), new NetworkNode(5, 4, 2), new NetworkNode(0, 10, 2));
		System.out.println("calculateConcaveHull: " + graph.calculateConcaveHull(new ArrayList<>(nodes)));
		System.out.println("sortPolyline from (0,0): " + graph.sortPolyline(new ArrayList<I2DCartesianPlaceable>(
				Arrays.asList(new Coordinates(20, 0), new Coordinates(0, 0), new Coordinates(10, 0))), new Coordinates(0, 0)));
		System.out.println("sortTerrainsByCentroids: " + graph.sortTerrainsByCentroids(Arrays.asList(field), null));
		System.exit(0);
	}
}
