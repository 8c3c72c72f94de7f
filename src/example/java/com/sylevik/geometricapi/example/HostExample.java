/*
 * Plays the host around the plug-in. startHost boots an OSGi framework, registers four host
 * services in its context, and hands some of them to the graph bundle's singleton. It then starts
 * the plug-in's Activator in the same context and stores the network in the session under
 * network_model. main grows that same network with a notched field, a source and an emitter edge,
 * and calls each plug-in service on it. Order matters: the session network must hold the field
 * before CircularSectorCalculator's model methods run, and IPathFinderService can only be looked
 * up after Activator.start has registered it.
 */
package com.sylevik.geometricapi.example;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.swt.graphics.RGB;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.graph.NetworkDesignType;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.interpolation.PlaneInterpolationService;
import com.sylevik.dependencies.common.services.interfaces.DiameterCalculator;
import com.sylevik.dependencies.common.services.interfaces.IDiameterCalculator;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.service.ICircularSectorCalculator;
import com.sylevik.geometricapi.service.ICircularSectorCalculatorFactory;
import com.sylevik.geometricapi.service.IGeometricEngine;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.IPipeAutomaticBuilderFactory;
import com.sylevik.geometricapi.service.IResidentialDesignGeometricEngine;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.geometricapi.service.ResidentialDesignInput;
import com.sylevik.geometricapi.service.ResidentialSectorDesignOutput;
import com.sylevik.geometricapi.service.SectorGeometricInfo;
import com.sylevik.geometricapi.service.SectorTopologyData;
import com.sylevik.geometricapi.service.impl.CircularSectorCalculator;
import com.sylevik.graph.descriptors.SectorDescriptorFactory;
import com.sylevik.graph.elements.irrigation.Network;
import com.sylevik.graph.elements.irrigation.NetworkEdge;
import com.sylevik.graph.elements.irrigation.NetworkNode;
import com.sylevik.graph.elements.irrigation.NetworkPolyline;
import com.sylevik.graph.elements.irrigation.TerrainBound;
import com.sylevik.graph.generators.INetworkGenerator;
import com.sylevik.graph.generators.NetworkGenerator;
import com.sylevik.graph.topology.TopologyConstants;
import com.sylevik.graph.utils.IGraphGeometryEngine;
import com.sylevik.graph.utils.UserObjectRegistry;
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
		// A fresh temporary directory is used on each run and cleaned on the framework's first
		// init, so no bundle state carries over between runs; nothing deletes the directory
		// afterwards.
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory that ServiceLoader finds on the class path; with none,
		// next() throws NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		IMSystemService mSystem = new SIMSystemService();
		InterpolationService interpolation = new PlaneInterpolationService();
		// The host services go into the registry before Activator.start runs below, so they are
		// already there when the plug-in starts.
		context.registerService(IMSystemService.class.getName(), mSystem, new Hashtable<String, Object>());
		context.registerService(InterpolationService.class.getName(), interpolation, new Hashtable<String, Object>());
		context.registerService(INetworkGenerator.class.getName(), new NetworkGenerator(network), new Hashtable<String, Object>());
		context.registerService(IDiameterCalculator.class.getName(), new DiameterCalculator(), new Hashtable<String, Object>());
		// the host's graph bundle hands the same services on to the plug-in's utilities
		com.sylevik.graph.Activator.getDefault().setInterpolationService(interpolation);
		com.sylevik.graph.Activator.getDefault().setmSystemConverter(mSystem.getmSystemConverter());
		// Registers the nine services named in SERVICES in this context; every later service()
		// call depends on this having run.
		new Activator().start(context);
		// and routes the network generator's links around obstacles by the plug-in's path finder
		com.sylevik.graph.Activator.getDefault().setPathFinderService(service(context, IPathFinderService.class));
		// CircularSectorCalculator reads the network back under this key to find a node's field,
		// so this must be the same network main later adds the field to.
		SessionFactory.getSessionInstance().setParameterCurrentValue("network_model", network);
		return context;
	}

	/** The service registered under the interface's name. */
	public static <T> T service(BundleContext context, Class<T> type) {
		// Resolves the reference by interface name and casts; a registered object of another type
		// makes cast throw ClassCastException.
		return type.cast(context.getService(context.getServiceReference(type.getName())));
	}

	/** A polygon of the given x, y pairs. */
	public static Polygon polygon(double... xy) {
		// One slot per x, y pair plus one to close the ring: polygon(0,0, 4,0, 4,3) gives four
		// coordinates, the last being the first Coordinate object itself. An odd trailing value is
		// dropped by the integer division, and fewer than three pairs give a ring JTS refuses.
		Coordinate[] coords = new Coordinate[xy.length / 2 + 1];
		for (int i = 0; i < xy.length / 2; i++)
			coords[i] = new Coordinate(xy[2 * i], xy[2 * i + 1]);
		coords[coords.length - 1] = coords[0];
		return new GeometryFactory().createPolygon(coords);
	}

	public static void main(String[] args) throws Exception {
		Network network = new Network();
		BundleContext context = startHost(network);
		// Prints the object behind each of the nine names, showing that Activator.start registered
		// them all.
		for (String name : SERVICES)
			System.out.println("registered " + name + ": " + context.getService(context.getServiceReference(name)));

		// a field of 40 x 20 with a notch, a water source and a couple of emitters
		TerrainBound field = new TerrainBound(polygon(0, 0, 40, 0, 40, 20, 10, 20, 10, 10, 0, 10), false);
		// The ring runs (0,0), (40,0), (40,20), (10,20), (10,10), (0,10) counterclockwise, with
		// the square x < 10, y > 10 cut out; its area is 800 - 100 = 700.
		network.addTerrainBound(field);
		// The source sits at (-5,-5), outside the field; the emitter edge added later starts from
		// it.
		network.setNetworkSource(new NetworkNode(-5, -5, 1));
		Erogatore emitter = new Erogatore();
		// Dynamic, with a 360° coverage angle; its throw radius is set only later, before the
		// sector calculations that read getGittata.
		emitter.setDynamic(true);
		emitter.setPortNomErog(0.5);
		emitter.setAngCopert(360);
		List<I2DCartesianPlaceable> lateral = new ArrayList<I2DCartesianPlaceable>();
		lateral.add(new Coordinates(5, 5));
		lateral.add(new Coordinates(15, 5));
		lateral.add(new Coordinates(25, 5));

		IGeometryService geometry = service(context, IGeometryService.class);
		// (20,15) lies inside the field and (5,15) inside the cut-out notch, so the two calls show
		// both answers.
		System.out.println("insideAreas (20,15): " + geometry.insideAreas(Arrays.asList(field), new Coordinates(20, 15)));
		System.out.println("insideAreas (5,15): " + geometry.insideAreas(Arrays.asList(field), new Coordinates(5, 15)));
		System.out.println("calculateTerrainSlices by discharge: " + geometry.calculateTerrainSlices(10d, 4d, 1));
		System.out.println("calculateTerrainSlices of a dynamic emitter's lateral: "
				+ geometry.calculateTerrainSlices(emitter, 0.5, lateral, field));

		IGraphGeometryEngine graph = service(context, IGraphGeometryEngine.class);
		List<NetworkNode> nodes = Arrays.asList(new NetworkNode(0, 0, 2), new NetworkNode(10, 0, 2),
				new NetworkNode(10, 10, 2), new NetworkNode(5, 4, 2), new NetworkNode(0, 10, 2));
		System.out.println("calculateConcaveHull: " + graph.calculateConcaveHull(new ArrayList<>(nodes)));
		// The points are given out of order, so sorting from (0,0) has work to do.
		System.out.println("sortPolyline from (0,0): " + graph.sortPolyline(new ArrayList<I2DCartesianPlaceable>(
				Arrays.asList(new Coordinates(20, 0), new Coordinates(0, 0), new Coordinates(10, 0))), new Coordinates(0, 0)));
		System.out.println("sortTerrainsByCentroids: " + graph.sortTerrainsByCentroids(Arrays.asList(field), null));

		IGeometricEngine engine = service(context, IGeometricEngine.class);
		// JTS closes the ring, so this list holds seven coordinates, the first repeated at the
		// end; splitPolygon copies them and leaves the field untouched.
		List<Coordinate> outline = Arrays.asList(field.getGeometry().getCoordinates());
		// Two parts of equal area, 350 each, with the cut direction left to the splitter by the
		// null offset; a part it could not cut prints as null.
		System.out.println("splitPolygon in 2: " + engine.splitPolygon(outline, 2, null));
		// Weights 1 and 3 give parts of 700 · 1/4 = 175 and 700 · 3/4 = 525.
		System.out.println("splitPolygon by weights 1, 3: " + engine.splitPolygon(outline, 2, null, Arrays.asList(1d, 3d)));
		// On the 40 x 20 envelope this gives 3 main slices (the leftover 4 is 10% of 40), 2
		// secondary slices (the leftover 8 is 40% of 20) and 6 parts.
		var descriptor = engine.calculatePartitionDescriptor(field, 12d);
		System.out.println("calculatePartitionDescriptor by 12: main " + descriptor.getMainSlicesNumber() + ", secondary "
				+ descriptor.getSecondarySlicesNumber() + ", parts " + descriptor.getNumParts());
		// Integer arguments pick the overload that takes counts: 4 columns and 2 rows of equal
		// area; the 10 is only checked for being positive.
		System.out.println("splitPolygonWithGrid 4 x 2 by counts: " + engine.splitPolygonWithGrid(outline, 10d, 5d, 4, 2, 0d).getCells());
		// Double arguments pick the origin overload, with cell sides on x = 5 + 10k and y = 2 +
		// 5k.
		System.out.println("splitPolygonWithGrid 10 x 5 from (5,2): " + engine.splitPolygonWithGrid(field.getGeometry(), 10d, 5d, 5d, 2d, 0d).getCells());
		// The cast holds because createArrow builds a NetworkPolyline; its points are the start,
		// the tip (10,0) and two barbs 2 long, with a return to the tip between them.
		System.out.println("createArrow: " + ((NetworkPolyline) engine.createArrow(
				new Coordinates(0, 0), new Coordinates(10, 0), new RGB(255, 0, 0))).getPoints());
		System.out.println("createConcaveHull: " + engine.createConcaveHull(new GeometryFactory().createMultiPointFromCoords(
				new Coordinate[] {new Coordinate(0, 0), new Coordinate(20, 0), new Coordinate(15, 10), new Coordinate(5, 10),
						new Coordinate(10, 3)})));
		ICircularSectorCalculatorFactory sectors = service(context, ICircularSectorCalculatorFactory.class);
		// The cast reaches the three-argument calculateGeometrics, which takes the emitter and
		// field directly; it throws ClassCastException if the factory returns another class.
		CircularSectorCalculator sectorCalculator = (CircularSectorCalculator) sectors.createCalculator();
		// A throw radius of 5, read by calculateCoverage and calculateGit; the sector angles do
		// not depend on it.
		emitter.setGittata(5d);
		// (0,0) is a convex corner and (10,10) the notch's reflex corner, so the sector angles are
		// 90° and 270°.
		System.out.println("sector at the corner (0,0): " + sectorCalculator.calculateGeometrics(emitter, new Coordinates(0, 0), field)
				+ ", at the notch (10,10): " + sectorCalculator.calculateGeometrics(emitter, new Coordinates(10, 10), field));
		// Both positions lie strictly inside the field, so each counts as a whole circle of radius
		// 5. The circles only touch at (10,5), so the area is close to 2 · π · 25 ≈ 157.
		System.out.println("coverage of emitters at (5,5) and (15,5): "
				+ sectorCalculator.calculateCoverage(emitter, Arrays.asList(new Coordinates(5, 5), new Coordinates(15, 5)), field));
		// The key by which the edge below refers to the emitter; getModelEmitter looks up the
		// incoming edge's object reference in this registry.
		UserObjectRegistry.getInstance().register("example-emitter", emitter);
		NetworkNode head = new NetworkNode(2, 5, 2);
		// An edge from the source into head, carrying the registry key; the field holding (2,5) is
		// found through the session network, which is this same object.
		network.addEdge(new NetworkEdge(network.getNetworkSource(), head, 4, "example-emitter"));
		ICircularSectorCalculator model = sectors.createCalculator();
		model.setModel(head);
		// (2,5) lies inside the field, so the sector is the full 360°; the radius-5 circle reaches
		// x = -3, past the field's edge at x = 0.
		System.out.println("emitter node at (2,5): throw " + model.calculateGit() + ", crosses the field's edge "
				+ model.calculateInsersections() + ", sector " + model.calculateGeometrics());
		ILmaxCalculator lmax = service(context, ILmaxCalculator.class);
		Condotta pipe = new Condotta();
		pipe.setDiamInt(13.6);
		Erogatore dripper = new Erogatore();
		dripper.setPortNomErog(8d);
		List<Coordinate3D> profile = new ArrayList<>();
		// 301 points 0.5 apart along x, 150 long in all, each 0.005 lower than the last: a 1%
		// fall, 1.5 overall.
		for (int i = 0; i <= 300; i++)
			profile.add(new Coordinate3D(0.5 * i, 0, -0.005 * i));
		System.out.println("calculateLmax, 8 l/h every 0.5 m on 13.6 mm, 1% down: " + lmax.calculateLmax(profile, pipe, dripper, 1d, 1, false, null));
		System.out.println("calculateTerrainGridStepX along x, parts of the longest lateral: "
				+ lmax.calculateTerrainGridStepX(field, 0.5, pipe, dripper, 1, 10d, 0d, null, null).getLmaxFactor(null, 0)
				+ "; ByFV 0.1 to 0.3: " + lmax.calculateTerrainGridStepXByFV(field, 0.5, pipe, dripper, 1, 0.1, 0.3, 0.1, 0.3, null, null).getLmaxFactor(null, 0));
		IResidentialDesignGeometricEngine residential = service(context, IResidentialDesignGeometricEngine.class);
		ResidentialDesignInput garden = new ResidentialDesignInput();
		garden.setEmittersInsideTerrain(lateral);
		residential.configureEngine(garden);
		System.out.println("residential sectors of 2 of the lateral: " + residential.generateTopologyData(new Coordinates(0, 0), 2).size());
		// a 10 x 6 garden, no emitters: sampled every 2 on its boundary and (empty type: grid mode here) inside
		Erogatore spray = new Erogatore();
		spray.setDynamic(true);
		spray.setPortNomErog(1d);
		spray.setTipologia("");
		spray.setGittata(1d);
		// A new input replaces the first, and configureEngine is called again so that the engine
		// works from it.
		garden = new ResidentialDesignInput();
		garden.setErogatore(spray);
		garden.setTerrain(new TerrainBound(polygon(0, 0, 10, 0, 10, 6, 0, 6), false));
		garden.setEmitter_spacing(2d);
		garden.setSourceDischarge(8d);
		garden.setDesignType(NetworkDesignType.CLASSIC);
		residential.configureEngine(garden);
		for (ResidentialSectorDesignOutput sector : residential.generateTopologyData(new Coordinates(0, 0)))
			System.out.println("residential sector: " + sector.getPipes());
		ISectorGeometricEngine sectorEngine = service(context, ISectorGeometricEngine.class);
		SectorGeometricInfo sectorInfo = new SectorGeometricInfo();
		sectorInfo.setEmitter_spacing(5d);
		sectorInfo.setRow_spacing(5d);
		sectorInfo.setOffset(0d);
		sectorInfo.setNetType(1);
		sectorInfo.setTerrainShape(TopologyConstants.TERRAIN_SHAPE.RECTANGLE);
		sectorInfo.setA(40d);
		sectorInfo.setB(20d);
		sectorEngine.configureEngine(sectorInfo, false);
		System.out.println("sector 40 x 20 at 5 x 5: " + sectorEngine.validateGeometricInfo(sectorInfo));
		SectorDescriptorFactory.SectorDescriptor sectorDesc = new SectorDescriptorFactory.SectorDescriptor();
		sectorEngine.populateSectorGeometricData(sectorDesc, field, false);
		SectorTopologyData sectorData = sectorEngine.generateTopologyData(sectorDesc, null);
		System.out.println("laterals of the field: " + sectorData.getCoordinates().size() + ", emitters per lateral: "
				+ sectorData.getCoordinates().stream().map(List::size).toList() + ", submain " + sectorData.getSubmainCoordinates());
		System.out.println("estimateErogsNumber 10 x 10: " + sectorEngine.estimateErogsNumber(field, emitter, 10d, 10d)
				+ ", longest lateral at 5: " + sectorEngine.askForLateralMaxLength(field, 5d, emitter, 10d, 1d, null));
		IPathFinderService paths = service(context, IPathFinderService.class);
		// A straight line from (-5,5) to (45,5) would pass through the field from x = 0 to x = 40;
		// the field is given as the obstacle.
		System.out.println("findMinPath (-5,5) to (45,5) around the field: "
				+ paths.findMinPath(new Coordinates(-5, 5), new Coordinates(45, 5), Arrays.asList(field.getGeometry())));
		// the builder's network and flags come from the session under hidden keys (""), which the host does not fill
		var mains = service(context, IPipeAutomaticBuilderFactory.class).createMainPipeBuilder(false);
		mains.addPlotReference(field, Arrays.asList(network.getNetworkSource()), Arrays.asList(new Coordinates(35, 0.5), new Coordinates(2, 0.5)), 0, 5d);
		mains.addTerrainSliceReferences(field, new ArrayList<I2DCartesianPlaceable>(Arrays.asList(new Coordinates(20, 2),
				new Coordinates(21, 10), new Coordinates(20, 18))), 5d, 90d, false);
		System.out.println("main pipe builder: plot reference " + mains.getPlotReference(field) + ", slice references "
				+ mains.getTerrainSliceRefs(field) + ", hydrant line " + mains.getHydrantLine(Arrays.asList(field)).getPoints());
		// Ends the JVM without stopping the framework.
		System.exit(0);
	}
}
