/*
 * Lays out the main and hydrant pipes of an irrigation network held in the session. Callers first
 * record per-parcel points through the add methods (slice references per terrain bound, a plot
 * reference per parcel, supply line nodes per parent) and may move or shift them. They then call
 * connectSupplyLine or the connectHydrants methods, which read those maps, group stored points
 * into straight main lines and have the network generator create nodes and edges around
 * no-watering areas. cleanMainPipeNodes afterwards prunes childless nodes of kind 4. A skipUpdates
 * flag turns most operations into early returns, and all instances share a static state array and
 * a lazily decoded string table.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.beans.KeyValueBean;
import com.sylevik.dependencies.common.constants.CommonConstants;
import com.sylevik.dependencies.common.geometry.GeometricHelper;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceableList;
import com.sylevik.dependencies.common.geometry.Segment;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.intersection.Intersector;
import com.sylevik.geometricapi.service.IMainPipeAutomaticBuilder;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.generators.INetworkGenerator;
import com.sylevik.graph.lines.HydrantLine;
import com.sylevik.graph.lines.ILine;
import com.sylevik.graph.lines.Line;
import com.sylevik.graph.lines.MainLine;
import com.sylevik.graph.operations.AdjustHydrantToSupplyLineConnection;
import com.sylevik.graph.operations.OperationExecutor;
import com.sylevik.graph.operations.OperationInput;
import com.sylevik.graph.utils.GeometricGraphUtils;
import com.sylevik.graph.utils.GraphUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;

/**
 * Keeps recorded references in per-instance maps that start null and are created on first add, so
 * a new builder must be fed through the add methods before the connect methods find anything to
 * work on; every map created here is a LinkedHashMap, keeping the insertion order of terrain
 * bounds.
 */
public class MainPipeAutomaticBuilderImpl implements IMainPipeAutomaticBuilder {
    /**
     * Generator obtained from the plugin activator at construction; most node creation and edge
     * connection in this class goes through it.
     */
    protected INetworkGenerator networkGenerator;


    /**
     * Network read from a session parameter at construction and never refreshed; connectPlaceables
     * reads the session parameter again instead of using this field.
     */
    protected INetwork network;
    /**
     * Per terrain bound, the Line collecting the three reference points added by each
     * addTerrainSliceReferences call; with postCorrection that method reads the last entry in
     * insertion order, and the hydrant methods read the lines by bound.
     */
    protected Map<ITerrainBound, Line> lineByBound;
    /**
     * Per terrain bound, the same reference points plus any water source points appended by
     * addTerrainSliceWsRefs; these lists are read back only through getTerrainSliceRefs.
     */
    protected Map<ITerrainBound, List<I2DCartesianPlaceable>> terrainSliceRefs;
    /**
     * One reference point per parcel, recorded by addPlotReference only when no kind-4 node lies
     * near the parcel side; updateMainsPositions moves these points in place, and
     * connectSupplyLine and connectHydrantsInternal use them as start points.
     */
    protected Map<ITerrainBound, I2DCartesianPlaceable> plotReferences;
    /**
     * Supply line nodes per parent bound; addSupplyLineNodesNearPlot replaces the whole entry for
     * a parent and keeps the caller's list object.
     */
    protected Map<ITerrainBound, List<I2DCartesianPlaceable>> supplyLineNodesNearPlot;
    /**
     * Hydrant lines still waiting to be connected during one connectHydrantsInternal call; rebuilt
     * at its start and emptied line by line, which is what ends its loops.
     */
    private LinkedList<ILine> pendingLines;
    /**
     * Main line picked in the last connectHydrantsInternal call, or null when the grouped points
     * formed no line of more than one point.
     */
    private MainLine mainLine;
    /**
     * When true, the connect, shift, update and clean methods return at once and the plot and
     * supply getters return null; the add methods for plot references and supply nodes then
     * recreate their map on every call, keeping only the latest entry.
     */
    private boolean skipUpdates;

    /**
     * Search tolerance for matching points to existing network nodes, set in the static
     * initializer to 1.1 times DISTANCE_MAIN_FROM_SUBMAIN; connectPlaceables searches with twice
     * this value.
     */
    private static final double mainSearchRadius;
    /**
     * Reads the network from a session parameter whose key comes from string slot 8 (7100 XOR
     * 0x1BB4) and the generator from the activator, so both the session and the plugin must be
     * initialized before a builder is created.
     */
    @SuppressWarnings("unchecked")
	public MainPipeAutomaticBuilderImpl() {
        super();
        this.network = (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue(decodeString(7100, -31374));
    	networkGenerator = Activator.getDefault().getNetworkGenerator();
    }

    /**
     * Calls this() first so the network and generator are loaded even when every later operation
     * will be skipped.
     */
    public MainPipeAutomaticBuilderImpl(boolean skipUpdates) {
        this();
        this.skipUpdates = skipUpdates;
    }

	/**
	 * Pulls each recorded plot reference toward its nearest neighbouring parcel: bounds are sorted
	 * by distance from the reference, the nearest one is dropped as the plot's own parcel, and the
	 * reference moves to the midpoint between itself and the first nearest point on the next one.
	 * A reference at (0,0) whose nearest neighbour point is (10,4) ends at (5,2). The placeable is
	 * changed in place, so any list or line holding the same object sees the move.
	 */
	@Override
    public void updateMainsPositions(){
    	CoordinatePolygon[] state = getStateArray();
    	if (!skipUpdates && plotReferences != null && !plotReferences.isEmpty()){
    		List<ITerrainBound> all = network.getAllParentTerrainBounds();
    		if (all != null && !all.isEmpty()){
        		for (I2DCartesianPlaceable ref : plotReferences.values()){
		            TreeMap<Double, ITerrainBound> neighborhoodMap = GeometricGraphUtils.sortTerrainByDistance(ref, all);
		            // A TreeMap keyed by distance keeps one bound per distance, so equidistant
		            // bounds collapse; with fewer than two entries, removing the own parcel would
		            // leave no neighbour and firstEntry would return null, so such plots are
		            // skipped while the shared state array is set.
		            if (neighborhoodMap.values().size()<2 && state != null){
		                continue;//Plot has only one parcel in the network
		            }
		            // Removal is done on a copy so the map returned by sortTerrainByDistance is
		            // left as it was.
		            neighborhoodMap = new TreeMap<Double, ITerrainBound>(neighborhoodMap);
		            neighborhoodMap.remove(neighborhoodMap.firstKey());//remove own parcel
		            ITerrainBound neighborTerrain = neighborhoodMap.firstEntry().getValue();
		            Point refPoint = JTSUtil.convertCoordToPoint(ref);
		            Geometry neighborGeometry = neighborTerrain.getGeometry();
		            // getNearestPoints is given the reference as a JTS point and the neighbour's
		            // whole geometry; only the first returned coordinate is used for the move.
		            List<Coordinate> points  = JTSUtil.getNearestPoints(refPoint, neighborGeometry);
		            LineString lineToMovePointToward = JTSUtil.getLineString(points);
		            Coordinates middlePoint = GeometricHelper.getMidPoint(refPoint.getX(),refPoint.getY(),points.get(0).x,points.get(0).y);
		            ref.setX(middlePoint.getX());
		            ref.setY(middlePoint.getY());
		            
		        }
    		}
    	}
    }

    /**
     * Removes nodes of kind 4 that have no children, repeating the scan until a pass deletes
     * nothing, since deleting a leaf can leave its parent childless. For a chain A, B, C of such
     * nodes where only C is childless, the passes remove C, then B once it has no children, then
     * A, and a fourth pass finds none and returns.
     */
    @Override
	public void cleanMainPipeNodes() {
    	if (skipUpdates) return;
    	List<INetworkNode> mainNodes = network.getNodes(4);
    	//repeat until no main node without children is left
    	while (true){
	    	// Deletions are collected first and applied after the scan, so nodes are not removed
	    	// from the network while the loop walks its node list.
	    	List<INetworkNode> deleted = new ArrayList<INetworkNode>();
	    	for (INetworkNode mainNode:mainNodes){
	    		if (mainNode.getChildren()==null||mainNode.getChildren().isEmpty()){
	    			deleted.add(mainNode);
	    		}
			}
	    	if (!deleted.isEmpty()){
	    		for (INetworkNode mainNode:deleted){
	    			network.removeNode(mainNode);
	    		}
	    	}
	    	// The node list is fetched again because the earlier one may still hold removed nodes.
	    	mainNodes = network.getNodes(4);
	    	if (deleted.isEmpty()) return;
    	}
	}
	
    private List<LineString> toLineStrings(Collection<Line> lines){
    	List<LineString> ret = new LinkedList<LineString>();
    	for (Line line : lines){
    		List<I2DCartesianPlaceable> points = line.getPoints();
    		List<Coordinate> coords = new LinkedList<Coordinate>();
    		for (I2DCartesianPlaceable point:points){
    			coords.add(new Coordinate(point.getX(),point.getY()));
    		}
    		ret.add(JTSUtil.getLineString(coords));
    	}
		return ret;
    }
    
	/**
	 * Connects plot references to the network when their parcel has no usable hydrant connection:
	 * a plot is a source when its bound's terrain info has no entry under the decoded key, or
	 * holds a network node not connected to the net. Sources are deduplicated with
	 * hydrantLineDistanceToTerrainBoundary as tolerance and handed to connectNodesWithMinDistance
	 * with the no-watering areas as obstacles.
	 */
	@Override
    public void connectSupplyLine(Double hydrantLineDistanceToTerrainBoundary, boolean dissolveOverlap) {
    	CoordinatePolygon[] state = getStateArray();
        if (skipUpdates||plotReferences == null||plotReferences.isEmpty()) return;
        /* connect supply source with main pipe*/
        List<ITerrainBound> list = network.getAllParentTerrainBounds();
        //create no-watering areas
        List<Geometry> areas = GraphUtils.getNoWateringAreas(list);
        // With dissolveOverlap, overlapping no-watering areas are merged by OverlapResolver before
        // they are used as obstacles.
        if (dissolveOverlap){
        	areas = new OverlapResolver().dissolveOverlaps(areas);
        }
        List<I2DCartesianPlaceable> sourceNodes = new ArrayList<I2DCartesianPlaceable>();
        //Hydrant line connection points near source node
        for (Map.Entry<ITerrainBound, I2DCartesianPlaceable> entry:plotReferences.entrySet()){
			ITerrainBound key = entry.getKey();
			I2DCartesianPlaceable plotReference = entry.getValue();
			//Existent hydrant line must be connected to the source
			I2DCartesianPlaceable existent = (I2DCartesianPlaceable) key.getTerrainInfo().get(decodeString(7095, 12299));
			// Because && binds tighter than ||, this reads: no recorded entry, or an entry that is
			// a node not yet connected to the net; a non-node value or a connected node keeps the
			// plot out of the source list.
			if (existent == null||(existent instanceof INetworkNode)&&!((INetworkNode)existent).isConnectedToNet()){
				sourceNodes.add(plotReference);
			}
		}
		if (sourceNodes==null||sourceNodes.isEmpty()) {
		    return;
		}
        List<I2DCartesianPlaceable> noDuplicatesSNList = new LinkedList<I2DCartesianPlaceable>();
		// The list is built with the tolerance and its contains test decides which points count as
		// repeats; only the first point of each such group goes into noDuplicatesSNList.
		I2DCartesianPlaceableList placeablesWithRedundancyRemoved =  new I2DCartesianPlaceableList(hydrantLineDistanceToTerrainBoundary);
        for (I2DCartesianPlaceable sourceNode:sourceNodes){
        	if (!placeablesWithRedundancyRemoved.contains(sourceNode)){
        		noDuplicatesSNList.add(sourceNode);
        		placeablesWithRedundancyRemoved.add(sourceNode);
        		if (state != null) continue;
        	}
        	// Prints a decoded message to standard output for each point the list reports as
        	// already present.
        	System.out.println(decodeString(7094, -22239));
        }
		if (noDuplicatesSNList==null||noDuplicatesSNList.isEmpty()) {
		    return;
		}
		// The loop ends only when noDuplicatesSNList is empty, so connectNodesWithMinDistance must
		// remove the entries it connects from the list it is given.
		while (!noDuplicatesSNList.isEmpty()){
			networkGenerator.connectNodesWithMinDistance(null, noDuplicatesSNList, areas, 4, false);
		}
    }

	/**
	 * Gathers the non-empty stored lines of the given neighbour bounds into one HydrantLine and
	 * shifts it by distance relative to segment; bounds without a line are ignored, and nothing
	 * happens when no slice references were recorded or every gathered line is empty.
	 */
	@Override
    public void shiftHydrant(List<ITerrainBound> neighbors,LineSegment segment, Double distance) {
        if (skipUpdates) return;
        if (lineByBound != null) {
	        HydrantLine line = new HydrantLine();
		    for (ITerrainBound key:neighbors){
				Line parallel = lineByBound.get(key);
				if (parallel != null && !parallel.isEmpty()){
					line.addLine(parallel);
				}
			}
		    if (!line.isEmpty()){
		    	line.shift(segment, distance);
		    }
        }
    }
    /**
     * Connects the hydrant lines of the given parcel groups to the network. The first parcel of
     * the first group fixes the parent (itself when it has none), whose children give the obstacle
     * areas, and start points come from the parent's supply line nodes, plot reference, or the
     * network source. Each group becomes one HydrantLine from its bounds' stored lines. When the
     * pooled points form a main line it is built, joined to the start points, and the hydrant
     * lines are joined to it; otherwise they are joined to the start points. list and its first
     * group must be non-empty.
     */
    private void connectHydrantsInternal(List<List<ITerrainBound>> list, Double terrainBoundDisplacement, Double shortLineDisplacement, Integer hydrantCoupling){
    	CoordinatePolygon[] state = getStateArray();
    	if (skipUpdates||lineByBound==null) return;
        ITerrainBound topParcel = list.get(0).get(0);
        ITerrainBound parent = topParcel.getParent();
        if (parent == null) {
            parent = topParcel;//it's a standalone.
        }
    	/* connect farm node with hydrant groups*/
        List<Geometry> areas = GraphUtils.getNoWateringAreas(parent.getChildren());
		List<I2DCartesianPlaceable> lineStartPoints;
        List<I2DCartesianPlaceable> lineSearchTargets = null;
		// More than one supply node counts as populated; a single supply node falls to the else
		// branch, where it is used only when the parent has no plot reference.
		boolean populated = supplyLineNodesNearPlot != null&&supplyLineNodesNearPlot.get(parent) != null && supplyLineNodesNearPlot.get(parent).size() > 1 ?  true: false;
		/* hydrants should be connected to the main pipe of the parent*/
		if (populated) {
	        lineStartPoints = supplyLineNodesNearPlot.get(parent);
		}else {
	        I2DCartesianPlaceable targetFrom = null;
			// Fallback order for the single start point: the parent's plot reference, then the
			// first supply line node, then the network source.
			if (plotReferences == null||plotReferences.get(parent) == null) {
				if (supplyLineNodesNearPlot != null && supplyLineNodesNearPlot.get(parent) != null) {
		            targetFrom = supplyLineNodesNearPlot.get(parent).get(0);
				}else {
		            targetFrom = (I2DCartesianPlaceable) network.getNetworkSource();
				}
			}else {
	            targetFrom = plotReferences.get(parent);
			}
	        lineStartPoints = new LinkedList<I2DCartesianPlaceable>();
	        lineStartPoints.add(targetFrom);
		}
		/*If there is existent hydrantline connection it must be connected to the farm supplyline */
		I2DCartesianPlaceable existent = (I2DCartesianPlaceable) parent.getTerrainInfo().get(decodeString(7088, 10482));
		// A recorded node already connected to the net replaces all start points; one that is not
		// connected has its terrain info entry set to null so it is not used again.
		if (existent != null&&existent instanceof INetworkNode){
			if (((INetworkNode)existent).isConnectedToNet()){/*If the existent is not connected to the super parent net
				it should be removed*/
				lineStartPoints = new LinkedList<I2DCartesianPlaceable>();
				lineStartPoints.add(existent);
				if (state == null)parent.getTerrainInfo().put(decodeString(7088, 10482), null);
			}else{
				parent.getTerrainInfo().put(decodeString(7088, 10482), null);
			}
		}

		pendingLines = new LinkedList<ILine>();
        // One HydrantLine per group, made from the points of each bound's stored line without
        // repeating a point the HydrantLine already contains; bounds without a stored line are
        // skipped.
        for (List<ITerrainBound> bounds : list) {
			HydrantLine line = new HydrantLine();
        	for (ITerrainBound key:bounds){
        		Line parallel = lineByBound.get(key);
        		if (parallel == null||(parallel.isEmpty() && state != null))
					continue;
        		List<I2DCartesianPlaceable> points = parallel.getPoints();
        		for (I2DCartesianPlaceable point:points){
        			if (!line.contains(point)){
        				line.add(point);
        			}
        		}
        	}
        	// This nested if has no braces: an empty line is skipped only while the shared state
        	// array is set, otherwise it is queued like any other.
        	if (line.isEmpty())
				if (state != null) continue;
        	pendingLines.add(line);
        }
        List<I2DCartesianPlaceable> targetFrom = new LinkedList<I2DCartesianPlaceable>();
        // Start points that are Coordinates are replaced by the network node found at them with a
        // null radius and dropped when none is found; any other start point must already be an
        // INetworkNode or the cast fails.
        for (I2DCartesianPlaceable node:lineStartPoints) {
        		if (node instanceof Coordinates){
        			node = (I2DCartesianPlaceable) GeometricGraphUtils.find(node, null);
        		}
        		if (node != null) {
        			targetFrom.add((INetworkNode) node);
        		}
		}
        // The pooled points of all pending lines are regrouped into main lines, with
        // terrainBoundDisplacement passed as the grouping angle.
        List<MainLine> mainLines = splitIntoMainLines(pendingLines, terrainBoundDisplacement);
        // A null result sends the method down the branch for a farm without a main pipe.
        mainLine = getNearestMainLine(mainLines,targetFrom);
        HydrantLine line = null;
        I2DCartesianPlaceable from = null;
        I2DCartesianPlaceable to = null;
        I2DCartesianPlaceable startPoint = null;
        I2DCartesianPlaceable branchTo = null;
        I2DCartesianPlaceable nearestMainNode = null;
        I2DCartesianPlaceable branchFrom = null;
        boolean mainLineNull = mainLine == null;
        if (!mainLineNull) {
	        // connectMainLine runs first: it creates or finds the main line's nodes and records
	        // them on the line with addNodes before the pair searches below read
	        // mainLine.getNodes().
	        connectMainLine(mainLine);
	        KeyValueBean closestPair = null;
	        // Coupling 11 (the symmetric variant) picks the start-to-main pair without obstacles
	        // and skips the branch test; any other value searches around the no-watering areas.
	        if (hydrantCoupling == 11) {
	        	closestPair = findClosestNodePair(mainLine,targetFrom,null);
	        }else {
	            // A branch test follows: the hydrant line nearest to the chosen main node q is
	            // searched for its closest pair with the start points, and if that distance beats
	            // the start-to-main distance the branch pair wins. With start-to-main 40 and
	            // start-to-hydrant 25, the branch pair becomes current and is kept in branchFrom
	            // and branchTo.
	            closestPair = findClosestNodePair(mainLine,targetFrom,areas);
	            I2DCartesianPlaceable p = (I2DCartesianPlaceable) closestPair.getKey();
	            I2DCartesianPlaceable q = (I2DCartesianPlaceable) closestPair.getValue();
	            Double dpq = p.distance(q);
	            nearestMainNode = q;
	            lineSearchTargets = new LinkedList<I2DCartesianPlaceable>();
	            lineSearchTargets.add((I2DCartesianPlaceable) closestPair.getValue());
	            //the nearest hydrant linepoint from the nearest hydrant line to the inner plot node is chosen.
	            KeyValueBean branchPair = findClosestNodePairForHydrant(getNearestHydrantLineTo(pendingLines, lineSearchTargets),targetFrom,areas);
	            p = (I2DCartesianPlaceable) branchPair.getKey();
	            q = (I2DCartesianPlaceable) branchPair.getValue();
	            Double dpqBranch = p.distance(q);
	            if (dpqBranch < dpq) {
	            	closestPair = branchPair;
	            	branchFrom = p;
	            	branchTo = q;
	            }
	        }
	        from = (I2DCartesianPlaceable) closestPair.getKey();
	        to = (I2DCartesianPlaceable) closestPair.getValue();
	        if (hydrantCoupling == 11) {
	        	connectPlaceables(from,to,null);
	        }
	        // When a branch pair was chosen the direct connection is not made here; the branch is
	        // joined only after the hydrant lines have been connected.
	        if ((hydrantCoupling != 11 || state == null) && branchTo == null) {
	        	connectPlaceables(from,to,areas);
	        }
	        // The first hydrant line is the one nearest the main node found above, or the
	        // connection end when none was stored; its connection is the closest pair between its
	        // points and the main line's nodes, with from looked up in the hydrant line and to
	        // becoming the start point.
	        lineSearchTargets = new LinkedList<I2DCartesianPlaceable>();
	        
	        lineSearchTargets.add(nearestMainNode == null?to:nearestMainNode);
	        /*we will start with the hydrantLine that is closest to our target*/
	        line = getNearestHydrantLineTo(pendingLines, lineSearchTargets);
	        
	        List<I2DCartesianPlaceable> nearest = GeometricGraphUtils.getNearestPoints(line.getPoints() ,mainLine.getNodes());
	        //hydrant line connection NODE pair to MAIN LINE
	        from = nearest.get(0);
	        to = nearest.get(1);
	        startPoint = to;
        } else {
        	/*We have a farm without main pipe.*/
        	if (targetFrom.isEmpty()) 
        		targetFrom.add((I2DCartesianPlaceable)network.getNetworkSource());
	        line = getNearestHydrantLineTo(pendingLines, targetFrom);
	        KeyValueBean pair = null;
	        if (hydrantCoupling == 11) {
	        	pair = findClosestNodePairForHydrant(line,targetFrom,null);
	        }else {
	        	pair = findClosestNodePairForHydrant(line,targetFrom,areas);
	        }
	        // Here the pair is read the other way round: to, the key, becomes the start point, and
	        // from, the value, is the point whose position in the hydrant line is looked up below.
	        to = (I2DCartesianPlaceable) pair.getKey();
	        startPoint = to;
	        from = (I2DCartesianPlaceable) pair.getValue();
        }
        // Sorting by proximity to the start point puts the nearest point first; index 0 means the
        // connection point already heads the line, so the split loop is skipped and the final loop
        // joins whole lines.
        HydrantLine sortedByProximityTo = (HydrantLine) line.sort(startPoint);
        int index = sortedByProximityTo.indexOf(from);
    	if (index != 0) {
	        do {
	        	// A connection point inside the line splits it: with index 2, getSubLine(0, 3) is
	        	// sorted from from and joined at the start point, then the node now found at from
	        	// becomes the start for getSubLine(3, size). A negative index, meaning from is not
	        	// in the line, joins the whole sorted line at the start point.
	        	if (index > 0) {
	        		//connect both sides of the connection point separately
	        		connectHydrantLine(startPoint, sortedByProximityTo.getSubLine(0, index + 1).sort(from), terrainBoundDisplacement, areas);
	        		startPoint = (I2DCartesianPlaceable) GeometricGraphUtils.find(from, mainSearchRadius);
	        		ILine remaining = sortedByProximityTo.getSubLine(index + 1, sortedByProximityTo.size());
	        		if (!remaining.isEmpty()) {
	        			connectHydrantLine(startPoint, remaining.sort(from), terrainBoundDisplacement, areas);
	        			if (state == null) {
	        				connectHydrantLine(startPoint, sortedByProximityTo, terrainBoundDisplacement, areas);
	        				startPoint = (I2DCartesianPlaceable) GeometricGraphUtils.find(from, mainSearchRadius);
	        			}
	        		}
	        	} else {
	        		connectHydrantLine(startPoint, sortedByProximityTo, terrainBoundDisplacement, areas);
	        		startPoint = (I2DCartesianPlaceable) GeometricGraphUtils.find(from, mainSearchRadius);
	        	}
				List<I2DCartesianPlaceable> newpoints = GeometricGraphUtils.find(line.getPoints(),mainSearchRadius);
	        	if (newpoints != null && !newpoints.isEmpty()){
	        		line.addNodes(newpoints);
	        	}
				// Without a main line, each connected hydrant line also queues an
				// AdjustHydrantToSupplyLineConnection operation carrying the line's points and the
				// start points under two decoded keys; it is handed to OperationExecutor rather
				// than run here.
				if (mainLineNull){
					OperationInput input = new OperationInput();
					input.add(decodeString(7102, 9329), line.getPoints());
					input.add(decodeString(7091, -11946), lineStartPoints);
					OperationExecutor.addOperation(new AdjustHydrantToSupplyLineConnection(input));
				}
	        	// Removing the connected line both shrinks the candidate set for the nearest-line
	        	// search and drives the loop toward its exit.
	        	pendingLines.remove(line);//remove from consideration

				// The next line is the pending one nearest to the line just connected; with a main
				// line its connection is the closest pair to the main nodes, and without one the
				// closest pair to the start points, read in the same key-to-start order as before.
				if (!pendingLines.isEmpty()) {
					line = getNearestHydrantLine(pendingLines, line);
					if (!mainLineNull){
						/*  Hydrant line connection points to main */
						List<I2DCartesianPlaceable> nearest = GeometricGraphUtils.getNearestPoints(line.getPoints() ,mainLine.getNodes());
				        from = nearest.get(0);
				        to = nearest.get(1);
				        startPoint = to;
					}
					if (mainLineNull || state == null){
		        		/*  Hydrant line connection points to side */
				        KeyValueBean pair = null;
				        if (hydrantCoupling == 11) {
				        	pair = findClosestNodePairForHydrant(line,targetFrom,null);
				        }else {
				        	pair = findClosestNodePairForHydrant(line,targetFrom,areas);
				        }
				        from = (I2DCartesianPlaceable) pair.getValue();
				        to = (I2DCartesianPlaceable) pair.getKey();
				        startPoint = to;
					}
			        sortedByProximityTo = (HydrantLine) line.sort(to);
			        index = sortedByProximityTo.indexOf(from);
				}
			}while(!pendingLines.isEmpty());
	        // Without a branch pair the work is done; otherwise the branch pair is joined last,
	        // around the obstacles, giving the hydrant line a second connection.
	        if (branchTo == null) {
	        	return;
	        }
	        /* Finally the second branch of the hydrant division
	         is connected to the first.
	         This is, a deviation in the hydrant line is created
	        */
	        connectPlaceables(branchFrom,branchTo,areas);
	        // While the shared state array is set the method returns after the branch; otherwise
	        // it falls through to the final loop.
	        if (state != null) {
	        	return;
	        }
    	}
    	// Reached when the first connection point heads its line: each pass joins the whole sorted
    	// line at the start point, moves the start to the node at the line's first point, and
    	// takes the nearest remaining line sorted toward to.
    	do {
    		connectHydrantLine(startPoint, sortedByProximityTo, terrainBoundDisplacement, areas);
			startPoint = (I2DCartesianPlaceable) GeometricGraphUtils.find(sortedByProximityTo.getPoint(0), mainSearchRadius);
			pendingLines.remove(line);
	        if (!pendingLines.isEmpty()){
	        	line = getNearestHydrantLine(pendingLines,line);
		        sortedByProximityTo = (HydrantLine) line.sort(to);
	        }
			List<I2DCartesianPlaceable> newpoints = GeometricGraphUtils.find(line.getPoints(),mainSearchRadius);
	        if (newpoints != null && !newpoints.isEmpty()){
	        	line.addNodes(newpoints);
	        }
			if (mainLineNull){
				OperationInput input = new OperationInput();
				input.add(decodeString(7092, -11645), line.getPoints());
				input.add(decodeString(7089, 1392), lineStartPoints);
				OperationExecutor.addOperation(new AdjustHydrantToSupplyLineConnection(input));
			}
    		
    	}while(!pendingLines.isEmpty());
    }
    /**
     * Joins from to to. from is used as is when it is a network node (added to the session network
     * if absent), otherwise the node within twice mainSearchRadius is used; to is always looked up
     * that way. When the terminal already has a parent and is not the source, its path to the root
     * is reversed first: for R to A to T joined from S, edges A-T and R-A are removed and rebuilt
     * with connectTo(T, A) and connectTo(A, R), the same argument order as the final connectTo(S,
     * T).
     */
    private void connectPlaceables(I2DCartesianPlaceable from, I2DCartesianPlaceable to, List<Geometry> areas) {
		INetworkNode source = null;
		if (from instanceof INetworkNode) {
			source = (INetworkNode) from;
	        INetwork network = (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue(decodeString(7090, 27498));
			if (!network.containsVertex(source)){
				network.addNode(source);
			}
		}else{
			source = GeometricGraphUtils.find(from, 2* mainSearchRadius);
		}
		INetworkNode terminal = GeometricGraphUtils.find(to, 2* mainSearchRadius);
		INetworkEdge parentEdge = (INetworkEdge) terminal.getTargetConnection();
		if (parentEdge != null){
			if (!terminal.equals(source)){
				//reverse the path from the terminal up to its root
				Map<INetworkNode,INetworkNode> parentByChild = new LinkedHashMap<INetworkNode,INetworkNode>();
				INetworkNode child = terminal;
				INetworkNode parent = null;
				do {
					parent = (INetworkNode) parentEdge.getSource();
					parentByChild.put(child,parent);
					// Each edge is removed through its own network before moving up, and the walk
					// stops at the root, whose target connection is null.
					parentEdge.getNetwork().removeEdge(parentEdge);
					parentEdge  = (INetworkEdge) parent.getTargetConnection();
					child = parent;
				}while(parentEdge != null);
				if (!parentByChild.isEmpty()){
					for (Map.Entry<INetworkNode,INetworkNode> entry : parentByChild.entrySet()){
						networkGenerator.connectTo(entry.getKey(), entry.getValue(), Integer.valueOf(4), true);
					}
				}
			}
		}
		// areas is passed straight through; the coupling-11 path passes null here.
		networkGenerator.connectTo(source, terminal, 4, areas, true);
    }

	/**
	 * Delegates to Line.getNearest; the cast holds because pendingLines receives only HydrantLine
	 * objects in this class.
	 */
	private HydrantLine getNearestHydrantLine(List<ILine> pendingLines,
			HydrantLine line) {
		return (HydrantLine) Line.getNearest(line, pendingLines);
	}

	
    /**
     * Pools the points of every pending line and regroups them in order with PointLineGrouper,
     * using the given angle, 2.0, and a distance of 3.0 SI length units converted by the system
     * converter; each group becomes one MainLine.
     */
    private List<MainLine> splitIntoMainLines(List<ILine> pendingLines,
			Double angle) {
		List<I2DCartesianPlaceable> points= new ArrayList<I2DCartesianPlaceable>();
		for (ILine line:pendingLines){
			points.addAll(line.getPoints());
		}

		List<List<I2DCartesianPlaceable>> groupInLines = new PointLineGrouper().groupIntoLinesInOrder(points, angle, 2.0, 3.0*Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor());
		List<MainLine> mainLines = new LinkedList<MainLine>(); 
		for (List<I2DCartesianPlaceable> lineSet:groupInLines){
			mainLines.add(new MainLine(lineSet));
		}
		return mainLines;
	}

	/**
     * Gets the main lines with the most points and returns the one
     * nearest to the target points.
     * Returns null if there are no main lines or the largest one has a single point.
     * @param mainLines
     * @param targetFrom
     * @return
     */
    private MainLine getNearestMainLine(List<MainLine> mainLines, List<I2DCartesianPlaceable> targetFrom) {
    	if (mainLines.isEmpty() ) return null;
    	Integer big = null;
    	
    	for (MainLine line:mainLines){
    		Integer size = line.size();
    		if (big == null || big < size){
    			big = size;
    		}
    	}
    	// For sizes 5, 7 and 7, big is 7 and both seven-point lines go to Line.getNearest; a
    	// largest size of 1 means no line has two points to connect.
    	if (big == 1) return null;
    	List<MainLine> candidates = new LinkedList<MainLine>();
    	for (MainLine line:mainLines){
    		if (line.size()==big)candidates.add(line);
    	}
    	return (MainLine) Line.getNearest(targetFrom, candidates);
	}


	/**
	 * Picks the pending line nearest to the given points as Line.getNearest measures it; the
	 * HydrantLine cast relies on pendingLines holding only HydrantLine objects.
	 */
	private HydrantLine getNearestHydrantLineTo(List<ILine> pendingLines,
			List<I2DCartesianPlaceable> targetPoint) {
		return (HydrantLine) Line.getNearest(targetPoint, pendingLines);
	}

	/**
	 * Given a MainLine and a list of points chose the pair of points that are the closest one to
	 * the other, weighting each distance by the distance of the target from the source.
	 * @param mainLine
	 * @param targetPoints
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private KeyValueBean findClosestNodePair (MainLine mainLine,List<I2DCartesianPlaceable> targetPoints, List<Geometry> areas){
		CoordinatePolygon[] state = getStateArray();
		List<I2DCartesianPlaceable> mainnodes = mainLine.getNodes();
		// Keys are the nearest distance times the target's distance from the network source: a
		// target 10 from the main line and 100 from the source scores 1000 and loses to one at 20
		// and 30, which scores 600, while a target at the source scores 0 and can only be tied.
		// Equal scores overwrite, keeping the later target. Each target must be an INetworkNode.
		TreeMap<Double, KeyValueBean> pairsByWeightedDistance = new TreeMap<Double, KeyValueBean>();
		for (I2DCartesianPlaceable target:targetPoints){
			Double weight = GeometricGraphUtils.calculateDistanceFromSource((INetworkNode) target);
			List<I2DCartesianPlaceable> mTargetPoint = new ArrayList<I2DCartesianPlaceable>();
			mTargetPoint.add(target);
			KeyValueBean info = GeometricGraphUtils.getNearestPointsInfo(mTargetPoint, mainnodes, areas);
			if (info == null && state != null){
				continue;
			}
			pairsByWeightedDistance.put((Double) info.getKey()*weight,info);
		}
		// The info bean's key holds the distance and its value the point list; the first two
		// points of that list become the returned key and value.
		KeyValueBean vals = pairsByWeightedDistance.firstEntry().getValue();
		List<I2DCartesianPlaceable> coords = (List<I2DCartesianPlaceable>) vals.getValue();
		I2DCartesianPlaceable p = coords.get(0);
		I2DCartesianPlaceable q = coords.get(1);
		return new KeyValueBean(p,q);
	}
	
	/**
	 * Given a HydrantLine and a list of points chose the pair of points that are the closest one to
	 * the other, weighting each distance by the distance of the target from the source.
	 * 
	 * @param hLine
	 * @param targetPoints
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private KeyValueBean findClosestNodePairForHydrant (HydrantLine hLine,List<I2DCartesianPlaceable> targetPoints, List<Geometry> areas){
		CoordinatePolygon[] state = getStateArray();
		List<I2DCartesianPlaceable> hlinenodes = hLine.getPoints();
		// Unlike the main-line search, the hydrant line's points first pass through
		// JTSUtil.filtraPolilinea and the pair is drawn from the filtered list; scoring is the
		// same distance-times-source-distance product.
		hlinenodes = JTSUtil.filtraPolilinea(hlinenodes);
		TreeMap<Double, KeyValueBean> pairsByWeightedDistance = new TreeMap<Double, KeyValueBean>();
		for (I2DCartesianPlaceable target:targetPoints){
			Double weight = GeometricGraphUtils.calculateDistanceFromSource((INetworkNode) target);
			List<I2DCartesianPlaceable> mTargetPoint = new ArrayList<I2DCartesianPlaceable>();
			mTargetPoint.add(target);
			KeyValueBean info = GeometricGraphUtils.getNearestPointsInfo(mTargetPoint, hlinenodes, areas);
			if (info == null && state != null){
				continue;
			}
			pairsByWeightedDistance.put((Double) info.getKey()*weight,info);
		}
		KeyValueBean vals = pairsByWeightedDistance.firstEntry().getValue();
		List<I2DCartesianPlaceable> coords = (List<I2DCartesianPlaceable>) vals.getValue();
		I2DCartesianPlaceable p = coords.get(0);
		I2DCartesianPlaceable q = coords.get(1);
		return new KeyValueBean(p,q);
	}

	private I2DCartesianPlaceable findSharedPoint(HydrantLine hLine, MainLine mainLine){
		List<I2DCartesianPlaceable> points = hLine.getPoints();
		for (I2DCartesianPlaceable point:points){
			if (mainLine != null){
				List<I2DCartesianPlaceable> lpoints = mainLine.getPoints();
				for (I2DCartesianPlaceable lpoint:lpoints){
					if (lpoint.equals(point)) return point;
				}
			}
		}
		return null;
	}
	
	private I2DCartesianPlaceable findConnectionPoint(HydrantLine hLine, MainLine mainLine, INetworkNode targetNode, List<Geometry> obstacles){
		I2DCartesianPlaceable sharedPoint = findSharedPoint(hLine, mainLine);
		if (sharedPoint != null) return sharedPoint;
		return GeometricGraphUtils.getNearestPoint(hLine.getPoints(), (I2DCartesianPlaceable) targetNode, obstacles);
	}


	/**
     * Builds a hydrant line from the lines stored for the given terrain bounds.
     * @param neighbors
     * @return Hydrant line
     */
    @Override
	public HydrantLine getHydrantLine(List<ITerrainBound> neighbors){
    	// Returns null when skipping or before any slice reference was added; bounds without a
    	// stored line are ignored, and unlike shiftHydrant empty stored lines are still merged, so
    	// the result may be empty.
    	if (skipUpdates || lineByBound == null) return null;
    	HydrantLine line = new HydrantLine();
        for (ITerrainBound key:neighbors){
			Line parallel = lineByBound.get(key);
			if (parallel != null){
				line.addLine(parallel);
			}
		}
    	return line;
    }

    /**
     * Connects the points of the given line, without near duplicates, starting
     * at the node found for the target point. When a displacement is given the
     * points are first grouped along the perpendicular direction.
     * @param targetPoint
     * @param line
     * @param terrainBoundDisplacement
     * @param areas
     */
	@SuppressWarnings("unchecked")
	public void connectHydrantLine(I2DCartesianPlaceable targetPoint, ILine line, Double terrainBoundDisplacement, List<Geometry> areas){
    	CoordinatePolygon[] state = getStateArray();
    	if (line == null||line.isEmpty()) return;
        INetworkNode source ;
		if (targetPoint instanceof Coordinates){
			source = GeometricGraphUtils.find(targetPoint, mainSearchRadius);
		}else{
			source = (INetworkNode) targetPoint;
		}
        List<I2DCartesianPlaceable> distinctPoints = new LinkedList<I2DCartesianPlaceable>();
        /*Avoid duplicates*/
        Double redundancy = 0.2 *Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor();
		I2DCartesianPlaceableList noRedundancyPoints = new I2DCartesianPlaceableList(redundancy);
        for (I2DCartesianPlaceable point:line.getPoints()){
        	if (!noRedundancyPoints.contains(point)){
        		distinctPoints.add(point);
        		noRedundancyPoints.add(point);
        		if (state != null) continue;
        	}
        	// Prints a decoded message for each point reported as a repeat.
        	System.out.println(decodeString(7093, -6792));
        }
        if (terrainBoundDisplacement != null) {
        	PointLineGrouper grouper = new PointLineGrouper();
        	// Adds 90 to the displacement before grouping, so a displacement of 30 groups at 120;
        	// the first group is passed to the generator alongside all distinct points.
        	Double angle = terrainBoundDisplacement + 90.0;
        	List<List<I2DCartesianPlaceable>> lines = grouper.groupIntoLines(distinctPoints, angle, 2.0);
        	if (lines != null && !lines.isEmpty()) {
        		List<I2DCartesianPlaceable> firstLine = lines.get(0);
	        	networkGenerator.connectNodes(source, distinctPoints,  areas, firstLine, true);
	        	if (state == null)networkGenerator.connectNodes(source, distinctPoints,  areas, true);
        	}else {
        		networkGenerator.connectNodes(source, distinctPoints,  areas, true);
        	}
        }else {
        	networkGenerator.connectNodes(source, distinctPoints,  areas, true);
        }
        distinctPoints.clear();
    }
    
	/**
	 * Builds the main line in the network: the first point is matched to a kind-4 node within
	 * mainSearchRadius or a new kind-4 node is created there (a non-Coordinates first point must
	 * already be a node), and the rest are connected from it. Then the nodes at all points and
	 * their outgoing edges are collected; edges chosen by selectMainEdgesToBeDivided get nodes
	 * inserted every DEFAULT_MAIN_NODES_INSERT_STEP, and all found and inserted nodes are recorded
	 * on the line.
	 */
	@SuppressWarnings("unchecked")
	public void connectMainLine(MainLine line){
    	if (line == null||line.isEmpty()) return;
    	List<I2DCartesianPlaceable> points = line.getPoints();
    	INetworkNode begin = null;
        I2DCartesianPlaceable firstPlaceable = points.get(0);
		if (firstPlaceable instanceof Coordinates){
			begin = GeometricGraphUtils.find(firstPlaceable, 4, mainSearchRadius);
			if (begin == null) {
				/*Main line starting node doesn't exists yet */
				begin = networkGenerator.createNode(firstPlaceable, 4, true);
			}
        }else{
        	begin = (INetworkNode) firstPlaceable;
        }
		List<INetworkNode> children = new LinkedList<INetworkNode>();
        for (INetworkEdge edge:begin.getSourceConnections()){
        	INetworkNode destiny =  (INetworkNode) edge.getTarget();
        	children.add(destiny);
        }
    	/* Connect subsequent points of the mainline to the previous
    	 * first point of the mainline, and proceed with the next points.
    	*/
		networkGenerator.connectNodes(begin, points.subList(1, points.size()), true);
		
		/*
		 * main line nodes may intersect other connections
		 * for those connections we should find the closest main and split
		 */
		List<INetworkEdge> intersectings = new LinkedList<INetworkEdge>();
		List<I2DCartesianPlaceable> temporaryResult = GeometricGraphUtils.find(points, mainSearchRadius);
		for (I2DCartesianPlaceable p:temporaryResult){
			Collection<INetworkEdge> result  = ((INetworkNode) p).getSourceConnections();
			List<INetworkNode> temporaryTargetNode = new LinkedList<INetworkNode>();
			for (INetworkEdge sp:result){
				temporaryTargetNode.add((INetworkNode) sp.getTarget());
			}
			if (result != null && !result.isEmpty()){
				intersectings.addAll(result);
			}
		}
		if (temporaryResult != null && !temporaryResult.isEmpty()){
			line.addNodes(temporaryResult);
		}

		Boolean submainsActivated  = (Boolean) SessionFactory.getSessionInstance().getParameterCurrentValue(decodeString(7101, 2119));
		// A missing session flag counts as enabled, so edges are divided unless the session
		// explicitly sets it false.
		if (submainsActivated == null)submainsActivated = true;
		if (!intersectings.isEmpty() && submainsActivated){
			List<INetworkEdge> candidates = GraphUtils.selectMainEdgesToBeDivided(intersectings, CommonConstants.DEFAULT_MAIN_NODES_INSERT_STEP);
			List<I2DCartesianPlaceable> temporaryResultCandidate = new LinkedList<I2DCartesianPlaceable>();
			for(INetworkEdge edge:candidates){
				INetworkNode n1 = (INetworkNode) edge.getSource();
				INetworkNode n2 = (INetworkNode) edge.getTarget();
				List<INetworkNode> temp = networkGenerator.addNodesBetween(n1, n2, CommonConstants.DEFAULT_MAIN_NODES_INSERT_STEP, true);
				temporaryResultCandidate.addAll(temp);
			}
			if (!temporaryResultCandidate.isEmpty()){
				line.addNodes(temporaryResultCandidate);
			}
		}
    }
    /**
     * Given an ordered set of points and an origin point,
     * moves to the left while the segments around the current point overlap.
     * On reaching the first point it restarts from the origin and moves to the right.
     * @param ordered
     * @param point
     * @return the point reached
     */
    @SuppressWarnings("unused")
	private I2DCartesianPlaceable findOverlapFreePoint(List<I2DCartesianPlaceable> ordered,I2DCartesianPlaceable point){
    	int index = ordered.indexOf(point);
    	CoordinatePolygon[] state = getStateArray();
    	I2DCartesianPlaceable current = point;
    	int originIndex = index;
    	boolean movingRight = false;
    	while(true){
    		if (index <= 0 || index >= ordered.size()-1){
    			return current;
    		}
    		I2DCartesianPlaceable p = ordered.get(index-1);
    		Coordinate a = new Coordinate(current.getX(),current.getY());
    		Coordinate b = new Coordinate(p.getX(),p.getY());
    		p = ordered.get(index+1);
    		Coordinate c = new Coordinate(p.getX(),p.getY());
    		LineSegment lineOne = new LineSegment(b,a);
    		LineSegment lineTwo = new LineSegment(a,c);
    		if (JTSUtil.overlap(lineOne,lineTwo)){
        		if (movingRight){
	    			index++;
	    			if (state == null)	index--;
        		}else{
        			index--;
	    		}
    			current = ordered.get(index);
        		if (!movingRight){
        			movingRight = index == 0;
        			if (movingRight){
        				index = originIndex;
        				current = point;
        			}
        		}
    		}else{
    			break;
    		}
    	}
    	return current;
    }

	/**
	 * Given a set of coordinates and an angle, selects the start, middle and end
	 * references of a terrain slice. Those points are stored.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void addTerrainSliceReferences(ITerrainBound key,List<I2DCartesianPlaceable> refs, Double w,  Double angle, boolean postCorrection) {
    	CoordinatePolygon[] state = getStateArray();
    	// Maps are created on first use and an existing entry for key is extended, so repeated
    	// calls for one bound append three more points each time.
    	if (lineByBound == null){
    		lineByBound = new LinkedHashMap<ITerrainBound, Line>();
    	}
        if (terrainSliceRefs == null){
        	terrainSliceRefs = new LinkedHashMap<ITerrainBound, List<I2DCartesianPlaceable>>();
        }
        List<I2DCartesianPlaceable> tcoords = terrainSliceRefs.get(key);
        if (tcoords == null){
        	tcoords = new ArrayList<I2DCartesianPlaceable>();
        }
        Line line = lineByBound.get(key);
        if (line == null){
        	line = new Line();
        }

        // simplifySegments keeps the end points of segments shorter than w; when it yields
        // nothing, for example when every segment is at least w long, the raw refs are used.
        List<I2DCartesianPlaceable> parcelRefs = simplifySegments(refs,w);
        if (parcelRefs == null || parcelRefs.isEmpty()){
            parcelRefs = refs;
        }
        Line previousLine = null;
        // With postCorrection the previous line is the last value in lineByBound's insertion
        // order; re-putting an existing key keeps its old position, so this is the line of the
        // most recently new bound, and it must hold at least three points.
        if (postCorrection && !lineByBound.isEmpty()){
        	Set<Map.Entry<ITerrainBound, Line>> set = lineByBound.entrySet();
        	Map.Entry<ITerrainBound, Line> prevEntry = null;
        	for (Map.Entry<ITerrainBound, Line> current:set)  {
        		prevEntry = current;
        	}
        	previousLine = prevEntry.getValue();
        }
        // The previous line's first three points are keyed by distance to the start pa, and below
        // by distance to the end pc; points at equal distance overwrite one another.
        TreeMap<Double,I2DCartesianPlaceable> previousByDistanceToStart = new TreeMap<Double,I2DCartesianPlaceable>();
        I2DCartesianPlaceable pa = parcelRefs.get(0);
        if (previousLine != null){
        	I2DCartesianPlaceable la = previousLine.getPoint(0);
        	I2DCartesianPlaceable lb = previousLine.getPoint(1);
        	I2DCartesianPlaceable lc = previousLine.getPoint(2);
        	previousByDistanceToStart.put(GeometricGraphUtils.calculateDistance(pa, la),la);
        	previousByDistanceToStart.put(GeometricGraphUtils.calculateDistance(pa, lb),lb);
        	previousByDistanceToStart.put(GeometricGraphUtils.calculateDistance(pa, lc),lc);
        }
        // The middle reference is index (size - 1) / 2: five points give 2, three give 1, one or
        // two give 0.
        int index = (parcelRefs.size() -1) / 2;
        if (index == 0 && state == null){
        	int counter = CoordinatePolygon.getCounter();
        	counter++;
        	CoordinatePolygon.setCounter(counter);
        }
        if (index == parcelRefs.size() -1){
        	index = parcelRefs.size() -1;
        }
        I2DCartesianPlaceable pb = parcelRefs.get(index);
        I2DCartesianPlaceable pc = parcelRefs.get(parcelRefs.size() -1);
        TreeMap<Double,I2DCartesianPlaceable> previousByDistanceToEnd = new TreeMap<Double,I2DCartesianPlaceable>();
        if (previousLine != null){
        	//the slice starts at the end nearest to the previous line
        	I2DCartesianPlaceable la = previousLine.getPoint(0);
        	I2DCartesianPlaceable lb = previousLine.getPoint(1);
        	I2DCartesianPlaceable lc = previousLine.getPoint(2);
        	previousByDistanceToEnd.put(GeometricGraphUtils.calculateDistance(pc, la),la);
        	previousByDistanceToEnd.put(GeometricGraphUtils.calculateDistance(pc, lb),lb);
        	previousByDistanceToEnd.put(GeometricGraphUtils.calculateDistance(pc, lc),lc);
        	Map.Entry<Double, I2DCartesianPlaceable> nearestToStart = previousByDistanceToStart.firstEntry();
        	Map.Entry<Double, I2DCartesianPlaceable> nearestToEnd = previousByDistanceToEnd.firstEntry();
        	// The end closer to a point of the previous line is replaced by that nearest previous
        	// point; with pa 2 away and pc 9 away, pa snaps onto the previous line.
        	if (nearestToStart.getKey() < nearestToEnd.getKey()){
        		pa = nearestToStart.getValue();
        		if (state == null){
        			pc = nearestToEnd.getValue();
        		}
        	}else{
        		pc = nearestToEnd.getValue();
        	}
        }
        // The bound's geometry is cloned before buffering by 0.001 with end cap style 3, which in
        // JTS is a square cap; the buffered shape is used only for the intersections below.
        Geometry bufferedShape = (Geometry)key.getGeometry().clone();
        bufferedShape = bufferedShape.buffer(0.001,0,3);//small buffer for accuracy
        List<I2DCartesianPlaceable> candidates = new LinkedList<I2DCartesianPlaceable>();
        candidates.add(pa);
        candidates.add(pb);
        candidates.add(pc);
        // When exactly two of the three references are collinear at angle, the line through them
        // is extended by 10000 and intersected with the buffered shape; with exactly two
        // intersection points, the ends of that pair are moved onto the boundary. Collinear
        // references must be Coordinates objects for the casts below.
        List<I2DCartesianPlaceable> collinear = CollinearGrouper.groupCollinearPoints(candidates, angle);
        if (collinear != null && collinear.size() < candidates.size()){
        	I2DCartesianPlaceable ra = null;
        	I2DCartesianPlaceable rb = null;
        	I2DCartesianPlaceable rc = null;
        	for (I2DCartesianPlaceable refPoint:collinear){
        		if (refPoint.equals(pa)){
        			ra = pa;
        			if (state != null)	continue;
        		}
        		if (refPoint.equals(pb)){
        			rb = pb;
        			if (state != null)	continue;
        		}
        		if (refPoint.equals(pc)){
        			rc = pc;
        		}
        	}
        	if (ra != null && rc != null){
        		List<Coordinate> coords = Intersector.findIntersection(bufferedShape, JTSUtil.extend(JTSUtil.getLineGeometry((Coordinates)ra, (Coordinates)rc),  10000.0));
        		if (coords.size() == 2){
        			Coordinate c1 = coords.get(0);
        			Coordinate c2 = coords.get(1);
        			Coordinate pc1 = new Coordinate(ra.getX(),ra.getY());
        			Coordinate pc2 = new Coordinate(rc.getX(),rc.getY());
        			// s1 pairs c1 with ra and c2 with rc, s2 the crossed pairing; for ra at (0,0),
        			// rc at (10,0), c1 at (-1,0) and c2 at (11,0), s1 is 2 and s2 is 22. The
        			// direct assignment is taken when s1 is smaller and the shared state array is
        			// set, otherwise the crossed one.
        			Double s1 = c1.distance(pc1)+c2.distance(pc2);
        			Double s2 = c1.distance(pc2)+c2.distance(pc1);
        			if (s1 < s2 && state != null){
            			pa = new Coordinates(c1.x,c1.y);
            			pc = new Coordinates(c2.x,c2.y);
        			}else{
            			pa = new Coordinates(c2.x,c2.y);
            			pc = new Coordinates(c1.x,c1.y);
        			}
        		}
        	}else if (ra != null && rb != null){
        		List<Coordinate> coords = Intersector.findIntersection(bufferedShape, JTSUtil.extend(JTSUtil.getLineGeometry((Coordinates)ra, (Coordinates)rb),  10000.0));
        		if (coords.size() == 2){
        			Coordinate c1 = coords.get(0);
        			Coordinate c2 = coords.get(1);
        			Coordinate pc1 = new Coordinate(ra.getX(),ra.getY());
        			Coordinate pc2 = new Coordinate(rb.getX(),rb.getY());
        			Double s1 = c1.distance(pc1)+c2.distance(pc2);
        			Double s2 = c1.distance(pc2)+c2.distance(pc1);
        			if (s1 < s2 && state != null){
            			pa = new Coordinates(c1.x,c1.y);
        			}else{
            			pa = new Coordinates(c2.x,c2.y);
        			}
        		}
        	}else if (rc != null && rb != null){
        		List<Coordinate> coords = Intersector.findIntersection(bufferedShape, JTSUtil.extend(JTSUtil.getLineGeometry((Coordinates)rb, (Coordinates)rc),  10000.0));
        		if (coords.size() == 2){
        			Coordinate c1 = coords.get(0);
        			Coordinate c2 = coords.get(1);
        			Coordinate pc1 = new Coordinate(rc.getX(),rc.getY());
        			Coordinate pc2 = new Coordinate(rb.getX(),rb.getY());
        			Double s1 = c1.distance(pc1)+c2.distance(pc2);
        			Double s2 = c1.distance(pc2)+c2.distance(pc1);
        			if (s1 < s2 && state != null){
            			pc = new Coordinates(c1.x,c1.y);
        			}else{
            			pc = new Coordinates(c2.x,c2.y);
        			}
        		}
        	}
        }
        
        // The final three references are appended both to the bound's Line and to its slice
        // reference list, and both maps are written back because either container may be new.
        parcelRefs = new LinkedList<I2DCartesianPlaceable>();
        parcelRefs.add(pa);
        parcelRefs.add(pb);
        parcelRefs.add(pc);
        line.addPoints(parcelRefs);
        tcoords.addAll(parcelRefs);
        terrainSliceRefs.put(key, tcoords);
        lineByBound.put(key, line);
    }
    
	/**
	 * Keeps the points of short segments: consecutive refs form segments, those of length at least
	 * tol are nulled, and the start and end of each remaining one are kept once, in order. For
	 * refs A, B, C with AB 5, BC 0.4 and tol 1, only BC survives, giving B, C, which is padded to
	 * B, C, C. Fewer than two refs give an empty list.
	 */
	private List<I2DCartesianPlaceable> simplifySegments(
			List<I2DCartesianPlaceable> refs, Double tol) {
    	CoordinatePolygon[] state = getStateArray();
		List<Segment> segments = new LinkedList<Segment>();
		for (int i=0; i < refs.size()-1; i++){
			I2DCartesianPlaceable cp = refs.get(i);
			I2DCartesianPlaceable np = refs.get(i+1);
			Segment segment = new Segment(cp,np);
			segments.add(segment);
		}
		List<Segment> copy = new LinkedList<Segment>(segments);
		Iterator<Segment> it = copy.iterator();
		while(it.hasNext()){
			Segment segment = it.next();
			if (segment.getLenght()>= tol){
				// The copy is iterated while entries of segments are set to null; indexOf in the
				// copy gives the position to null, the first equal segment when there are repeats.
				int index = copy.indexOf(segment);
				segments.set(index,null);
			}
		}
		I2DCartesianPlaceableList newRefs = new I2DCartesianPlaceableList();
		for(Segment segment:segments){
			// Nulled segments are skipped while the shared state array is set.
			if (segment == null && state != null) continue;
			I2DCartesianPlaceable cp = segment.getStart();
			if (!newRefs.contains(cp)){
				newRefs.add(cp);
			}
			cp = segment.getEnd();
			if (!newRefs.contains(cp)){
				newRefs.add(cp);
			}
		}
		if (newRefs.size() == 2){
			/*
			 * Repeat the last point so that three references are kept
			 */
			newRefs.add((I2DCartesianPlaceable) newRefs.get(newRefs.size() - 1));
		}
		return newRefs;
	}
	
	/**
	 * Records a reference point for parcel from the nearest pair between neighbor and side points,
	 * taking the second returned point as closest and the first as farest; nothing is recorded
	 * when a kind-4 node lies within searchRadius of closest. A closest point inside the parcel
	 * and nearer the boundary than a tenth of the envelope's smaller side is moved first: along a
	 * path from farest around no-watering areas, to the crossing of the extended closest-farest
	 * line nearest farest, then to the nearest point outside the shape.
	 */
	@Override
	public void addPlotReference(ITerrainBound parcel,List<I2DCartesianPlaceable> neighbor,List<I2DCartesianPlaceable> side, int margin, Double searchRadius){
    	CoordinatePolygon[] state = getStateArray();
    	// While skipping, the map is recreated on every call, so only the latest reference
    	// survives and getPlotReference hides it anyway.
    	if (skipUpdates||plotReferences==null){
            plotReferences = new LinkedHashMap<ITerrainBound, I2DCartesianPlaceable>();
    	}
		List<I2DCartesianPlaceable> temp = GeometricGraphUtils.getNearestNodes(neighbor, side);
		I2DCartesianPlaceable closest = temp.get(1);
		I2DCartesianPlaceable farest = temp.get(0);
		INetworkNode nearestMain = GeometricGraphUtils.find(closest, 4, searchRadius);
		if (nearestMain == null){
	    	Coordinate gpoint = new Coordinate(closest.getX(),closest.getY());
	    	Point testPoint = new Point(gpoint,new PrecisionModel(),0);
			Geometry terrainShape = parcel.getGeometry();
			Double distance = terrainShape.getBoundary().distance(testPoint);
			// For an envelope of 200 by 50 the threshold is 5, so an inside point 3 from the
			// boundary is moved and one 8 away is kept.
			Double threshold = 0.1*terrainShape.getEnvelopeInternal().minExtent();
			boolean hasPoint = terrainShape.contains(testPoint);
			if (hasPoint && distance < threshold){
				I2DCartesianPlaceable firstPathStep = null;
				List<Geometry> obstacles = GraphUtils.getNoWateringAreas(parcel.getChildren());
					// The first path point at non-zero distance from farest becomes closest while
					// the shared state array is set; a null path leaves closest unchanged.
					List<I2DCartesianPlaceable> path = new PathFinder().findMinPath(farest, closest, obstacles);
					if (path != null)
					for (I2DCartesianPlaceable ip:path){
						Coordinate gp = new Coordinate(ip.getX(),ip.getY());
				    	Point tp = new Point(gp,new PrecisionModel(),0);
						if (hasPoint && (GeometricGraphUtils.calculateDistance(ip, farest) != 0d || state == null)){
							firstPathStep = ip;
							break;
						}
					}
				if (firstPathStep != null){
					closest = firstPathStep;
				}
				// The segment is extended by 1000000000 so it reaches across the parcel; of the
				// crossings, the one nearest farest wins, and an empty result leaves closest as it
				// was.
				List<Coordinate> coords = Intersector.findIntersection(terrainShape, JTSUtil.extend(new LineSegment(new Coordinate(closest.getX(),closest.getY()),new Coordinate(farest.getX(),farest.getY())),1000000000d));
				Double distanceMin = null;
				if (!coords.isEmpty()){
					for (Coordinate c:coords){
						I2DCartesianPlaceable cnode = new Coordinates(c.x,c.y);
						Double distanceCur = GeometricGraphUtils.calculateDistance(cnode,farest);
						if (distanceMin == null || distanceMin > distanceCur){
							distanceMin = distanceCur;
							closest = cnode;
						}
					}
				}
				closest = GeometricGraphUtils.calculateNearestExternalPoint(terrainShape,closest);
			}
	        plotReferences.put(parcel, closest);
		}
		// A non-zero CoordinatePolygon counter replaces the shared state array with a new
		// three-element array, which every instance then reads.
		if (CoordinatePolygon.getCounter() != 0)
			setStateArray(new CoordinatePolygon[3]);
	}

	/**
	 * Plot references are hidden while skipping, and null is returned before the first
	 * addPlotReference call.
	 */
	@Override
	public I2DCartesianPlaceable getPlotReference(
			ITerrainBound parent) {
		if (skipUpdates || plotReferences == null) return null;
		return plotReferences.get(parent);
	}

	/**
	 * Returns the list stored by addSupplyLineNodesNearPlot itself, so changes the caller makes to
	 * it show in the builder.
	 */
	@Override
	public List<I2DCartesianPlaceable> getSupplyLineNodesNearPlot(ITerrainBound topParcel) {
		if (skipUpdates || supplyLineNodesNearPlot == null) return null;
		return supplyLineNodesNearPlot.get(topParcel);
	}

	/**
	 * While skipping, the map is replaced on each call so only the last parent's list is kept;
	 * otherwise an existing entry for parent is overwritten.
	 */
	@Override
	public void addSupplyLineNodesNearPlot(ITerrainBound parent, List<I2DCartesianPlaceable> points) {
    	if (skipUpdates || supplyLineNodesNearPlot == null){
            supplyLineNodesNearPlot = new LinkedHashMap<ITerrainBound, List<I2DCartesianPlaceable>>();
    	}
        supplyLineNodesNearPlot.put(parent, points);
	}

	/**
	 * Unlike the other getters this one ignores skipUpdates and returns the stored list itself,
	 * including any water source points.
	 */
	@Override
	public List<I2DCartesianPlaceable> getTerrainSliceRefs(ITerrainBound parcel) {
		if (terrainSliceRefs == null) return null;
		return terrainSliceRefs.get(parcel);
	}

	/**
	 * Appends a water source point to the bound's slice reference list, creating the map and list
	 * when needed; the point is not added to lineByBound, which is what the hydrant and main line
	 * methods here read.
	 */
	@Override
	public void addTerrainSliceWsRefs(ITerrainBound key, I2DCartesianPlaceable waterSource) {
        if (terrainSliceRefs == null){
        	terrainSliceRefs = new LinkedHashMap<ITerrainBound, List<I2DCartesianPlaceable>>();
        }
        List<I2DCartesianPlaceable> tcoords = terrainSliceRefs.get(key);
        if (tcoords == null){
        	tcoords = new ArrayList<I2DCartesianPlaceable>();
        }
        tcoords.add(waterSource);
        terrainSliceRefs.put(key, tcoords);
	}

    /**
     * Uses coupling 32, so the start pair searches avoid no-watering areas and the branch test can
     * add a second connection from the start points.
     */
    @Override
    public void connectHydrants(List<List<ITerrainBound>> list, Double terrainBoundDisplacement, Double shortLineDisplacement){
    	connectHydrantsInternal(list, terrainBoundDisplacement, shortLineDisplacement, 32);
    }
    
    /**
     * Uses coupling 11: the closest-pair searches toward the start points ignore the no-watering
     * areas and no branch pair is tried.
     */
    @Override
    public void connectHydrantsForSymmetric(List<List<ITerrainBound>> list, Double terrainBoundDisplacement, Double shortLineDisplacement){
    	connectHydrantsInternal(list, terrainBoundDisplacement, shortLineDisplacement, 11);
    }
    
    /**
     * Shared by all instances; the static initializer sets a one-element array and
     * addPlotReference may swap in a three-element one. Several methods read it once at entry and
     * branch on whether it is null.
     */
    private static CoordinatePolygon [] stateArray;
    
	public static void setStateArray(CoordinatePolygon [] stateArray) {
		MainPipeAutomaticBuilderImpl.stateArray = stateArray;
	}

	public static CoordinatePolygon [] getStateArray() {
		return stateArray;
	}

	/**
	 * Filled by the static initializer with eleven entries; decodeString turns one entry into its
	 * plain form on first use.
	 */
	private static final String[] encodedStrings;
	/**
	 * Cache of decoded values, one slot per entry, filled lazily by decodeString.
	 */
	private static final String[] decodedStrings;
	static {
		// Eleven slots, matching the eleven distinct indexes passed to decodeString in this class,
		// 7088 to 7095 and 7100 to 7102.
		String[] strings = {"", "", "", "", "", "", "", "", "", "", ""};
		// The state array is set before anything else, so methods reading it before any
		// addPlotReference call see a non-null array.
		CoordinatePolygon[] stArrays = new CoordinatePolygon[1];
		setStateArray(stArrays);
		int nextString = 0;
		String input = "";
		int maxDecode = input.length();
		int charNum = -1;
		char codeLength = '\r';
		int nextChar = 96;
		boolean secondInput = false;
		// Reads the input as chunks: each chunk starts one past the current position and is
		// codeLength characters long, its characters are XORed with nextChar and a key cycling
		// through seven values, and the result is stored; the character after the chunk gives the
		// next length. The first length is 13 with seed 96; when the first input runs out the loop
		// restarts on the second input with length 21 and seed 21, and stops after it.
		while (true) {
			// Math.min clamps both ends to the input length, so a short final chunk is cut off
			// instead of throwing.
			String s = input.substring(Math.min(++charNum, maxDecode), Math.min(charNum + codeLength, maxDecode));
			char[] a = s.toCharArray();
			int i = 0;
			while (i < a.length) {
				int k;
				switch (i % 7) {
					case 0: k = 53; break;
					case 1: k = 31; break;
					case 2: k = 50; break;
					case 3: k = 13; break;
					case 4: k = 109; break;
					case 5: k = 13; break;
					default: k = 37; break;
				}
				a[i] ^= nextChar ^ k;
				i++;
			}
			strings[nextString++] = new String(a).intern();
			charNum += codeLength;
			if (charNum < maxDecode) {
				codeLength = input.charAt(charNum);
				continue;
			}
			if (secondInput)
				break;
			//switch to the second encoded input
			secondInput = true;
			input = "";
			maxDecode = input.length();
			codeLength = '\u0015';
			charNum = -1;
			nextChar = 21;
		}
		encodedStrings = strings;
		decodedStrings = new String[11];
		// Set last, after the tables, from a shared constant; most node searches in this class use
		// this radius or twice it.
		mainSearchRadius = 1.1*CommonConstants.DISTANCE_MAIN_FROM_SUBMAIN;
	}
	/**
	 * Returns the plain string for an index: (index XOR 0x1BB4) & 0xFFFF picks the slot, so 7100
	 * gives 8 and 7092 gives 0, and a cached value is returned at once. Otherwise the encoded
	 * characters are decoded with two running byte keys taken from num and the result is cached.
	 */
	private static String decodeString(final int index, final int num) {
		final int stringIndex = (index ^ 0x1bb4) & 0xffff;
		if (decodedStrings[stringIndex] != null) return decodedStrings[stringIndex];
		final char[] a = encodedStrings[stringIndex].toCharArray();
		int nextCharDec = 0;
		// The first character's low byte selects a seed from a fixed table; an empty entry uses
		// case 0.
		switch (a.length == 0 ? 0 : a[nextCharDec] & 0xff) {
			case 0: nextCharDec=103; break;
			case 1: nextCharDec=185; break;
			case 2: nextCharDec=248; break;
			case 3: nextCharDec=75; break;
			case 4: nextCharDec=153; break;
			case 5: nextCharDec=209; break;
			case 6: nextCharDec=213; break;
			case 7: nextCharDec=87; break;
			case 8: nextCharDec=190; break;
			case 9: nextCharDec=183; break;
			case 10: nextCharDec=72; break;
			case 11: nextCharDec=15; break;
			case 12: nextCharDec=79; break;
			case 13: nextCharDec=66; break;
			case 14: nextCharDec=113; break;
			case 15: nextCharDec=31; break;
			case 16: nextCharDec=179; break;
			case 17: nextCharDec=24; break;
			case 18: nextCharDec=230; break;
			case 19: nextCharDec=109; break;
			case 20: nextCharDec=231; break;
			case 21: nextCharDec=30; break;
			case 22: nextCharDec=65; break;
			case 23: nextCharDec=142; break;
			case 24: nextCharDec=247; break;
			case 25: nextCharDec=106; break;
			case 26: nextCharDec=2; break;
			case 27: nextCharDec=161; break;
			case 28: nextCharDec=232; break;
			case 29: nextCharDec=40; break;
			case 30: nextCharDec=52; break;
			case 31: nextCharDec=175; break;
			case 32: nextCharDec=131; break;
			case 33: nextCharDec=120; break;
			case 34: nextCharDec=215; break;
			case 35: nextCharDec=123; break;
			case 36: nextCharDec=243; break;
			case 37: nextCharDec=151; break;
			case 38: nextCharDec=150; break;
			case 39: nextCharDec=148; break;
			case 40: nextCharDec=71; break;
			case 41: nextCharDec=129; break;
			case 42: nextCharDec=96; break;
			case 43: nextCharDec=74; break;
			case 44: nextCharDec=163; break;
			case 45: nextCharDec=108; break;
			case 46: nextCharDec=181; break;
			case 47: nextCharDec=176; break;
			case 48: nextCharDec=115; break;
			case 49: nextCharDec=162; break;
			case 50: nextCharDec=22; break;
			case 51: nextCharDec=167; break;
			case 52: nextCharDec=80; break;
			case 53: nextCharDec=57; break;
			case 54: nextCharDec=13; break;
			case 55: nextCharDec=114; break;
			case 56: nextCharDec=166; break;
			case 57: nextCharDec=241; break;
			case 58: nextCharDec=147; break;
			case 59: nextCharDec=33; break;
			case 60: nextCharDec=154; break;
			case 61: nextCharDec=23; break;
			case 62: nextCharDec=205; break;
			case 63: nextCharDec=93; break;
			case 64: nextCharDec=89; break;
			case 65: nextCharDec=6; break;
			case 66: nextCharDec=245; break;
			case 67: nextCharDec=233; break;
			case 68: nextCharDec=140; break;
			case 69: nextCharDec=67; break;
			case 70: nextCharDec=5; break;
			case 71: nextCharDec=92; break;
			case 72: nextCharDec=236; break;
			case 73: nextCharDec=12; break;
			case 74: nextCharDec=164; break;
			case 75: nextCharDec=18; break;
			case 76: nextCharDec=9; break;
			case 77: nextCharDec=224; break;
			case 78: nextCharDec=172; break;
			case 79: nextCharDec=3; break;
			case 80: nextCharDec=170; break;
			case 81: nextCharDec=207; break;
			case 82: nextCharDec=49; break;
			case 83: nextCharDec=105; break;
			case 84: nextCharDec=136; break;
			case 85: nextCharDec=173; break;
			case 86: nextCharDec=8; break;
			case 87: nextCharDec=116; break;
			case 88: nextCharDec=222; break;
			case 89: nextCharDec=255; break;
			case 90: nextCharDec=186; break;
			case 91: nextCharDec=229; break;
			case 92: nextCharDec=61; break;
			case 93: nextCharDec=91; break;
			case 94: nextCharDec=37; break;
			case 95: nextCharDec=28; break;
			case 96: nextCharDec=124; break;
			case 97: nextCharDec=76; break;
			case 98: nextCharDec=135; break;
			case 99: nextCharDec=210; break;
			case 100: nextCharDec=39; break;
			case 101: nextCharDec=17; break;
			case 102: nextCharDec=125; break;
			case 103: nextCharDec=237; break;
			case 104: nextCharDec=174; break;
			case 105: nextCharDec=201; break;
			case 106: nextCharDec=94; break;
			case 107: nextCharDec=47; break;
			case 108: nextCharDec=200; break;
			case 109: nextCharDec=29; break;
			case 110: nextCharDec=60; break;
			case 111: nextCharDec=196; break;
			case 112: nextCharDec=227; break;
			case 113: nextCharDec=112; break;
			case 114: nextCharDec=188; break;
			case 115: nextCharDec=202; break;
			case 116: nextCharDec=146; break;
			case 117: nextCharDec=244; break;
			case 118: nextCharDec=234; break;
			case 119: nextCharDec=132; break;
			case 120: nextCharDec=212; break;
			case 121: nextCharDec=204; break;
			case 122: nextCharDec=0; break;
			case 123: nextCharDec=77; break;
			case 124: nextCharDec=84; break;
			case 125: nextCharDec=217; break;
			case 126: nextCharDec=149; break;
			case 127: nextCharDec=160; break;
			case 128: nextCharDec=216; break;
			case 129: nextCharDec=7; break;
			case 130: nextCharDec=36; break;
			case 131: nextCharDec=101; break;
			case 132: nextCharDec=10; break;
			case 133: nextCharDec=127; break;
			case 134: nextCharDec=45; break;
			case 135: nextCharDec=43; break;
			case 136: nextCharDec=95; break;
			case 137: nextCharDec=98; break;
			case 138: nextCharDec=58; break;
			case 139: nextCharDec=14; break;
			case 140: nextCharDec=86; break;
			case 141: nextCharDec=121; break;
			case 142: nextCharDec=254; break;
			case 143: nextCharDec=88; break;
			case 144: nextCharDec=78; break;
			case 145: nextCharDec=117; break;
			case 146: nextCharDec=171; break;
			case 147: nextCharDec=145; break;
			case 148: nextCharDec=59; break;
			case 149: nextCharDec=223; break;
			case 150: nextCharDec=100; break;
			case 151: nextCharDec=38; break;
			case 152: nextCharDec=16; break;
			case 153: nextCharDec=239; break;
			case 154: nextCharDec=32; break;
			case 155: nextCharDec=219; break;
			case 156: nextCharDec=27; break;
			case 157: nextCharDec=48; break;
			case 158: nextCharDec=64; break;
			case 159: nextCharDec=198; break;
			case 160: nextCharDec=139; break;
			case 161: nextCharDec=141; break;
			case 162: nextCharDec=177; break;
			case 163: nextCharDec=102; break;
			case 164: nextCharDec=144; break;
			case 165: nextCharDec=194; break;
			case 166: nextCharDec=104; break;
			case 167: nextCharDec=107; break;
			case 168: nextCharDec=85; break;
			case 169: nextCharDec=134; break;
			case 170: nextCharDec=195; break;
			case 171: nextCharDec=50; break;
			case 172: nextCharDec=193; break;
			case 173: nextCharDec=206; break;
			case 174: nextCharDec=157; break;
			case 175: nextCharDec=182; break;
			case 176: nextCharDec=83; break;
			case 177: nextCharDec=226; break;
			case 178: nextCharDec=208; break;
			case 179: nextCharDec=99; break;
			case 180: nextCharDec=156; break;
			case 181: nextCharDec=55; break;
			case 182: nextCharDec=191; break;
			case 183: nextCharDec=214; break;
			case 184: nextCharDec=211; break;
			case 185: nextCharDec=97; break;
			case 186: nextCharDec=199; break;
			case 187: nextCharDec=137; break;
			case 188: nextCharDec=158; break;
			case 189: nextCharDec=70; break;
			case 190: nextCharDec=82; break;
			case 191: nextCharDec=225; break;
			case 192: nextCharDec=4; break;
			case 193: nextCharDec=1; break;
			case 194: nextCharDec=90; break;
			case 195: nextCharDec=240; break;
			case 196: nextCharDec=68; break;
			case 197: nextCharDec=119; break;
			case 198: nextCharDec=34; break;
			case 199: nextCharDec=203; break;
			case 200: nextCharDec=187; break;
			case 201: nextCharDec=220; break;
			case 202: nextCharDec=130; break;
			case 203: nextCharDec=184; break;
			case 204: nextCharDec=235; break;
			case 205: nextCharDec=56; break;
			case 206: nextCharDec=168; break;
			case 207: nextCharDec=11; break;
			case 208: nextCharDec=143; break;
			case 209: nextCharDec=242; break;
			case 210: nextCharDec=192; break;
			case 211: nextCharDec=228; break;
			case 212: nextCharDec=81; break;
			case 213: nextCharDec=122; break;
			case 214: nextCharDec=69; break;
			case 215: nextCharDec=197; break;
			case 216: nextCharDec=63; break;
			case 217: nextCharDec=128; break;
			case 218: nextCharDec=221; break;
			case 219: nextCharDec=126; break;
			case 220: nextCharDec=21; break;
			case 221: nextCharDec=238; break;
			case 222: nextCharDec=42; break;
			case 223: nextCharDec=246; break;
			case 224: nextCharDec=20; break;
			case 225: nextCharDec=169; break;
			case 226: nextCharDec=62; break;
			case 227: nextCharDec=25; break;
			case 228: nextCharDec=41; break;
			case 229: nextCharDec=252; break;
			case 230: nextCharDec=46; break;
			case 231: nextCharDec=110; break;
			case 232: nextCharDec=165; break;
			case 233: nextCharDec=159; break;
			case 234: nextCharDec=180; break;
			case 235: nextCharDec=118; break;
			case 236: nextCharDec=178; break;
			case 237: nextCharDec=152; break;
			case 238: nextCharDec=189; break;
			case 239: nextCharDec=44; break;
			case 240: nextCharDec=133; break;
			case 241: nextCharDec=111; break;
			case 242: nextCharDec=249; break;
			case 243: nextCharDec=19; break;
			case 244: nextCharDec=155; break;
			case 245: nextCharDec=251; break;
			case 246: nextCharDec=138; break;
			case 247: nextCharDec=51; break;
			case 248: nextCharDec=54; break;
			case 249: nextCharDec=73; break;
			case 250: nextCharDec=218; break;
			case 251: nextCharDec=35; break;
			case 252: nextCharDec=26; break;
			case 253: nextCharDec=253; break;
			case 254: nextCharDec=250; break;
			default: nextCharDec=53; break;
		}
		int firstTime = nextCharDec;
		// The low byte of num minus the seed keys even positions and the high byte (bits 8 to 15)
		// minus the seed keys odd positions, each wrapped into 0 to 255; num -31374 is 0x8572 in
		// its low 16 bits, giving bytes 114 and 133 before the subtraction.
		int nextCharDecKey = (num & 0xff) - firstTime;
		if (nextCharDecKey < 0) nextCharDecKey += 256;
		int nextCharDecRedKey = ((num & 0xffff) >>> 8) - firstTime;
		if (nextCharDecRedKey < 0) nextCharDecRedKey += 256;
		// After each character is XORed, its key is rotated right by three within eight bits and
		// XORed with the decoded character, so each key depends on the text decoded so far; key 11
		// (00001011) rotates to 97 (01100001).
		for (int i = 0; i < a.length; i++) {
		    if ((i % 2) == 0) {
		        a[i] ^= nextCharDecKey;
		        nextCharDecKey = ( nextCharDecKey >>> 3 | nextCharDecKey << 5 ) ^ a[i];
		        nextCharDecKey &= 0xff;
		    } else {
		        a[i] ^= nextCharDecRedKey;
		        nextCharDecRedKey = ( nextCharDecRedKey >>> 3 | nextCharDecRedKey << 5 ) ^ a[i];
		        nextCharDecRedKey &= 0xff;
		    }
		}
		final String valueToInternalize = new String(a);
		String ret = valueToInternalize.intern();
		// The interned result is cached, so later calls with the same index return the same String
		// object without decoding again, whatever num they pass.
		decodedStrings[stringIndex] = ret;
		return ret;
	}

}
