package com.sylevik.geometricapi.helpers;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.CondottaInline;
import com.sylevik.db.model.odb.ElementoIrriguo;
import com.sylevik.dependencies.common.geometry.GeometricHelper;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.utils.NumericUtils;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.helpers.SectorHelper;
import com.sylevik.graph.utils.GeometricGraphUtils;
import com.sylevik.graph.utils.UserObjectRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class ClassicShapeHelper {

    /**
     * Generate a list of nodes for the terrain border, separated by a constant distance from one another
     *
     * @param terrain     The terrain on which will place the nodes
     * @param last_coord  The coordinate from which the generated nodes are sorted, or null
     * @param hydrt_dist  The distance between the nodes that will be created
     * @return A list of nodes that were generated
     */

    public LinkedList<Coordinates> generateNodesOnTerrainBorder(ITerrainBound terrain, Coordinates last_coord, Double hydrt_dist) {
        return this.generateNodesOnTerrainBorder(terrain, last_coord, hydrt_dist, null);
    }

    /**
     * Generate a list of nodes for the terrain border, separated by a constant distance from one another.
     *
     * @param terrain     The terrain on which will place the nodes
     * @param reference   The coordinate from which the generated nodes are sorted, or null
     * @param hydrt_dist  The distance between the nodes that will be created
     * @param hydrt_ratio The ratio in percent applied to the distance between the nodes, or null
     * @return A list of nodes that were generated
     */

    public LinkedList<Coordinates> generateNodesOnTerrainBorder(ITerrainBound terrain, Coordinates reference, Double hydrt_dist,
                                                                Double hydrt_ratio) {

        // ------------------------------------------------------------
        // automatic node generation on terrain boundary, based on
        // a given distance
        // ------------------------------------------------------------
        LinkedList<Coordinates> ret = new LinkedList<>();
        LinkedList<Coordinates> generatedNodes = new LinkedList<>();

        Map<String, String> mapNodes = new HashMap<>();
        List<Coordinates> list_coords = new LinkedList<>();
        /**
         * remove collinear vertices from the terrain border
         */
        Polygon border_pol=JTSUtil.removeCollinearVertices((Polygon) terrain.getGeometry());

        List<Coordinates> list_coord_border = new LinkedList<>();
        Coordinate[] border_coords = border_pol
            .getCoordinates();
        for (int j = 0; j < border_coords.length; j++) {
            Coordinates s = new Coordinates(border_coords[j].x,
                border_coords[j].y);
            list_coord_border.add(s);
        }
        Coordinates lastCoord = null;
        for (Coordinates coord : list_coord_border
        ) {
            if (lastCoord == null) {
                lastCoord = coord;
                list_coords.add(lastCoord);
            } else {
                double dist = JTSUtil.getDistance(lastCoord, coord);
                if (dist >= hydrt_dist) {
                    lastCoord = coord;
                    list_coords.add(lastCoord);
                }
            }
        }
        /**
         * load a linkedlist sorted with coord and is on terrain border
         */
        for (int j = 0; j < list_coords.size() - 1; j++) {
            Coordinates segStart = list_coords.get(j);
            Coordinates segEnd = list_coords.get(j + 1);
            generatedNodes.add(segStart);
            double dist = JTSUtil.getDistance(segStart, segEnd);
            int nb_hydrs = 0;
            if (hydrt_ratio != null) {//expect ratio value between [0,100]
                if (!hydrt_ratio.equals((double) 100)) {
                    Double spacing = (hydrt_dist / hydrt_ratio) * 100;
                    nb_hydrs = (int) (dist / spacing);
                    if (nb_hydrs > 0) {
                        List<Coordinates> list_Of_Coords = GeometricHelper.splitSegmentInEqualParts(segStart, segEnd, spacing, nb_hydrs);
                        for (Coordinates coord : list_Of_Coords) {
                            generatedNodes.add(coord);
                        }
                    }
                } else {// the ratio is egal to 100%
                    nb_hydrs = (int) (dist / hydrt_dist);
                    if (nb_hydrs > 0) {
                        List<Coordinates> list_Of_Coords = GeometricHelper.splitSegmentInEqualParts(segStart, segEnd, nb_hydrs);
                        for (Coordinates coord : list_Of_Coords) {
                            generatedNodes.add(coord);
                        }
                    }
                }
            } else {// hydrt_ratio is null;
                nb_hydrs = (int) (dist / hydrt_dist);
                if (nb_hydrs > 0) {
                    List<Coordinates> list_Of_Coords = GeometricHelper.splitSegmentInEqualParts(segStart, segEnd, nb_hydrs);
                    for (Coordinates coord : list_Of_Coords) {
                        generatedNodes.add(coord);
                    }
                }
            }

        }
        /**
         * remove possible duplicate coord
         */
        LinkedList<Coordinates> generatedNodesClone = new LinkedList<>(generatedNodes);
        for (Coordinates coord : generatedNodesClone
        ) {
            String key = "";
            double x = NumericUtils.trunc(coord.getX(), 2);
            double y = NumericUtils.trunc(coord.getY(), 2);
            String s1 = String.valueOf(x);
            String s2 = String.valueOf(y);
            key = key.concat(s1);
            key = key.concat("$");
            key = key.concat(s2);
            if (mapNodes.get(key) != null) {
                generatedNodes.remove(coord);
            } else {
                mapNodes.put(key, key);
            }
        }
        /**
         * sort generated nodes starting with the reference coord
         */
        if (reference != null) {
            generatedNodes = sortVertices(generatedNodes, reference);
        }
        for (Coordinates s : generatedNodes) {
            ret.add(s);
        }
        return ret;
    }

    private LinkedList<Coordinates> sortVertices(LinkedList<Coordinates> vertices,
                                                 Coordinates reference) {
        LinkedList<Coordinates> sortedVertices = new LinkedList<>();
        int index_nearest = findNearestIndex(reference, vertices);
        for (int i = index_nearest; i < vertices.size(); i++) {
            sortedVertices.add(vertices.get(i));
        }
        for (int i = 0; i < index_nearest; i++) {
            sortedVertices.add(vertices.get(i));
        }
        return sortedVertices;
    }

    private int findNearestIndex(Coordinates coord, LinkedList<Coordinates> vertices) {
        double d2 = Double.POSITIVE_INFINITY;
        int near_idx = 0;
        for (int k = 0; k < vertices.size(); k++) {
            Coordinates current = vertices.get(k);
            double dist = ((coord.getX() - current.getX()) * (coord.getX() - current.getX()) + (coord.getY() - current.getY()) * (coord.getY() - current.getY()));
            if (dist < d2) {
                d2 = dist;
                near_idx = k;
            }
        }
        return near_idx;
    }

    /**
     * Generate a list of nodes inside the terrain border, stepping vertically from each given coordinate
     * by a constant distance until the terrain border is left.
     *
     * @param terrain     The terrain on which will place the nodes
     * @param crit_coords The coordinates from which the nodes are generated
     * @param hydrt_dist  The distance between the nodes that will be created
     * @return A list of nodes that were generated
     */

    public List<Coordinates> generateNodesInsideTerrainBorder(ITerrainBound terrain, List<Coordinates> crit_coords, Double hydrt_dist) {

        List<Coordinates> list_coords = new LinkedList<>();
        List<Coordinates> refer_coords = new ArrayList<>(crit_coords);

        List<Coordinates> clone_crit_coords = new ArrayList<>(crit_coords);
        Geometry terrainGeometry = terrain.getGeometry();
        Double Y_step = hydrt_dist;
        Coordinates candidate;

        for (Coordinates coord1 : clone_crit_coords) {
            Double new_coord_x = coord1.getX();
            /**
             * select a direction of moving for new point that is not outside the geom. terrain
             */
            if (!terrainGeometry.contains(JTSUtil.convertCoordToPoint(new Coordinate(coord1.getX(), coord1.getY() + Y_step)))) {
                Y_step = -(Y_step);
            }
            int s = 1;

            while (true) {
                Double new_coord_y = coord1.getY() + s * Y_step;
                candidate = new Coordinates(new_coord_x, new_coord_y);
                /**
                 * if  new genarated node is too close to the refers nodes skip it
                 */
                boolean to_miss = isNear(candidate, refer_coords, 0.9 * hydrt_dist);
                if (to_miss) {
                    s++;

                    continue;
                }
                if (!terrainGeometry.contains(JTSUtil.convertCoordToPoint(new Coordinate(new_coord_x, new_coord_y)))) {
                    break;
                }
                /**
                 * add a new node situate inside properties border
                 */
                list_coords.add(candidate);
                refer_coords.add(candidate);
                s++;
            }
        }
        return list_coords;
    }

    private boolean isNear(Coordinates point, List<Coordinates> refer_coords,
                           double maxDistance) {
        for (Coordinates coord : refer_coords) {
            double dist = GeometricGraphUtils.calculateDistance(point, coord);
            if (dist <= maxDistance) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filter A list of coordinates that are inside or in by the input ITERRAIN boundary
     *
     * @param terrain   ITERRAIN boundary
     * @param coords    A {@link Map} of coords with their created status
     * @param last      the last insert coordinate or just a coordinate
     * @param isOrdered Indicate if the filtered list of points in the Result list
     *                  should be ordered as the nearest possible according to distance between each others
     * @param maxCount  the max count of element to pick, or null
     * @return {@link List} of NODE to insert (possibly empty)
     */
    public List<Coordinates> filterPointsByTerrain(ITerrainBound terrain, Map<Coordinates, Boolean> coords, Coordinates last, boolean isOrdered, Integer maxCount) {
        List<Coordinates> result = new LinkedList<>();
        List<Coordinates> toPair = new LinkedList<>();

        // Determine the points to add to network
        int i = 0;
        for (Coordinates coord : coords.keySet()) {
            /*
              if max count has been reached
             */
            if (maxCount != null && i >= maxCount)
                break;
            Point point = JTSUtil.convertCoordToPoint(new Coordinate(coord.getX(), coord.getY()));
            double distBoudary = terrain.getGeometry().distance(point);

            boolean inside_geom = (terrain.getGeometry().contains(point) || terrain
                .getGeometry().getBoundary().contains(point));
            if (!inside_geom && (distBoudary < 0.01)) {
                /*
                  a point very close to the terrain is considered inside
                 */
                inside_geom = true;
            }

            /*
              The point is inside the drawable geometry ==> to create
             */
            if (inside_geom) {
                final Boolean pointStatus = coords.get(coord);
                if (pointStatus == null) {
                    // the point has no status yet
                    toPair.add(coord);
                } else if (!pointStatus) {
                    /*
                      the point has not been created and existing in the input list
                     */
                    toPair.add(coord);
                    coords.put(coord, true);
                }
                i++;
            }

        }
        if (isOrdered) {
            Coordinates nearest = null;
            double nearestDistance = 0.0D;


            for (int j = 0; j < toPair.size(); j++) {
                Coordinates tmpCurrent = toPair.get(j);
                Double tmpDistanceToLast = Double.valueOf(Math.sqrt((tmpCurrent.getX() - last.getX()) * (tmpCurrent.getX() - last.getX()) + (tmpCurrent.getY() - last.getY()) * (tmpCurrent.getY() - last
                    .getY())));
                if (nearest == null || nearestDistance > tmpDistanceToLast) {
                    nearestDistance = tmpDistanceToLast;
                    nearest = tmpCurrent;
                }

            }
            Coordinates lastCoordinate = nearest;
            while (!toPair.isEmpty()) {
                // Retreive nearest position here and go on ==> ordering the
                // result list

                nearestDistance = 0.0D;
                nearest = null;
                List<Coordinates> tmpList = new LinkedList<>(toPair);
                for (int j = 0; j < tmpList.size(); j++) {
                    final Coordinates tmpCurrent = tmpList.get(j);
                    final double tmpDistanceToLast = Math.sqrt((tmpCurrent.getX() - lastCoordinate.getX())
                        * (tmpCurrent.getX() - lastCoordinate.getX()) + (tmpCurrent.getY() - lastCoordinate.getY())
                        * (tmpCurrent.getY() - lastCoordinate.getY()));
                    if (nearest == null || tmpDistanceToLast < nearestDistance) {
                        nearest = tmpList.get(j);
                        nearestDistance = tmpDistanceToLast;
                    }
                }
                result.add(nearest);
                toPair.remove(nearest);
                lastCoordinate = nearest;
            }
        } else {
            result = toPair;
        }
        return result;
    }


    /**
     * This function tries to add a list of points inside the terrain to the main branch, or to a new
     * branch when the main branch node nearest to them is not its last one.
     *
     * @param iTerrainBound the terrain boundary
     * @param mainBranch    the main branch; points are appended to it when its nearest node is its last one
     * @param centroids     the candidate points
     * @return the main branch, followed by the new branch if one was created
     */
    public List<LinkedList<Coordinates>> addPointsByTerrain(
        ITerrainBound iTerrainBound, List<Coordinates> mainBranch,
        List<Coordinates> centroids
    ) {

        List<LinkedList<Coordinates>> result = new LinkedList<>();
        result.add((LinkedList<Coordinates>) mainBranch);
        List<Coordinates> toPair = new LinkedList<>();
        // Determine the points to add to network

        for (Coordinates coord : centroids) {
            Point point = JTSUtil.convertCoordToPoint(new Coordinate(coord.getX(),
                coord.getY()));
            double distBoudary = iTerrainBound.getGeometry().distance(point);

            boolean inside_geom = (iTerrainBound.getGeometry().contains(point) || iTerrainBound
                .getGeometry().getBoundary().contains(point));
            if (!inside_geom && (distBoudary < 0.01)) {
                /*
                  a point very close to the terrain is considered inside
                 */
                inside_geom = true;
            }

            /*
              The point is inside the drawable geometry ==> to create
             */
            if (inside_geom) {
                toPair.add(coord);
            }
        }
        if (toPair.isEmpty()) {
            /*
              no points to add: return the main branch only
             */
            return result;
        }

        List<Coordinates> nearestPair = GeometricGraphUtils.getNearestPoints(toPair, mainBranch);
        Coordinates nearestBranchNode = nearestPair.get(1);
        boolean nearestIsLastNode = mainBranch.indexOf(nearestBranchNode) == mainBranch.size() - 1;
        Coordinates lastNode = nearestPair.get(0);
        List<Coordinates> newBranch = new LinkedList<>();
        if(!nearestIsLastNode){
            newBranch.add(nearestBranchNode);
            newBranch.add(lastNode);
        }else{
            mainBranch.add(lastNode);
        }
        toPair.remove(lastNode);

        while(!toPair.isEmpty()) {
            Coordinates nearest = null;
            double nearestDistance = 0.0D;

            List<Coordinates> tmpList = new LinkedList<>(toPair);
            for (int j = 0; j < tmpList.size(); j++) {
                final Coordinates tmpCurrent = tmpList.get(j);
                final double tmpDistanceToLast = Math.sqrt(( tmpCurrent.getX() -  lastNode.getX())
                    * ( tmpCurrent.getX() -  lastNode.getX()) + ( tmpCurrent.getY() -  lastNode.getY())
                    * ( tmpCurrent.getY() -  lastNode.getY()));
                if (nearest == null || tmpDistanceToLast < nearestDistance) {
                    nearest = tmpList.get(j);
                    nearestDistance = tmpDistanceToLast;
                }
            }
            if (!nearestIsLastNode) {
                newBranch.add(nearest);
            } else {
                mainBranch.add(nearest);
            }
            toPair.remove(nearest);
            lastNode = nearest;

        }
        if (!newBranch.isEmpty()) {
            result.add((LinkedList<Coordinates>) newBranch);
        }
        return result;
    }

    /**
     * Change the DiamNonimal of all netork pipe that use {@link Condotta} with
     * DiamNominal = 16.0
     *
     * @return true if operation has been done with success false otherwise
     */
    public boolean changeAllNetworkDiameters(List<Condotta> pipes) {
        Double currentDiameter = null, replacementDiameter = null;
        INetworkEdge edge = null;
        boolean usedByInline = false;
        String objectRef = "";
        Condotta pipe = null;
        Condotta condottaAvailable = null;

        INetwork inetwork= (INetwork)  SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
        final Collection<?> edges = inetwork.getEdges();
        final Map<Double, Double> replacementMap = new HashMap<>();
        final Double diameterFactor = Activator.getDefault().getmSystemService().getmSystemConverter()
            .toSIDiameterFactor();
        replacementMap
            .put(16.0 * diameterFactor,
                25.0 * diameterFactor);
        for (final Object edgeO : edges) {
            if (!(edgeO instanceof INetworkEdge)) continue;
            edge = (INetworkEdge) edgeO;
            if (edge.getType() == 32) {
                /*
                  check whether inline edges use a CondottaInline
                 */
                if (usedByInline == false) {
                    objectRef = edge.getObjectRef();
                    Object inlineUo = (ElementoIrriguo) UserObjectRegistry.getInstance()
                        .lookUp(objectRef);
                    if (inlineUo instanceof CondottaInline) {
                        usedByInline = true;
                    }
                }
            } else if (replacementDiameter == null) {
                objectRef = edge.getObjectRef();
                pipe = (Condotta) UserObjectRegistry.getInstance()
                    .lookUp(objectRef);
                if (pipe == null || pipe.getDiamNom() == null) continue;
                currentDiameter = pipe.getDiamNom();
                currentDiameter = NumericUtils.trunc(currentDiameter, 1);
                replacementDiameter = replacementMap.get(currentDiameter);
                if (replacementDiameter == null) continue;
            }
        }
        if (replacementDiameter == null) return false;
        condottaAvailable = getNearest(pipes, replacementDiameter);
        if (condottaAvailable == null) return false;
        SectorHelper.populateWithUserObjects(condottaAvailable,
            4, null, null);
        SectorHelper.populateWithUserObjects(condottaAvailable,
            8, null, null);
        SectorHelper.populateWithUserObjects(condottaAvailable,
            16, null, null);
        if (!usedByInline)
            SectorHelper.populateWithUserObjects(condottaAvailable,
                32, null, null);
        return true;
    }

    /**
     * Get the first pipe that has DiamNom greater than or equal to the given diameter
     *
     * @return {@link Condotta} if exist null otherwise
     */
    public Condotta getNearest(List<Condotta> pipes, Double diameter) {
        for (final Condotta p : pipes)
            if (p.getDiamNom() >= diameter) return p;
        return null;
    }
}
