package com.sylevik.geometricapi.helpers;

import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkBranch;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.INetworkSector;
import com.sylevik.graph.elements.irrigation.INode;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;

/**
 * This class helps to determine the belonging of different geometric Entities
 *
 */
public class BelongingHelper {

    /**
     * Determine if given node belong to a geometry boundary
     * @param node {@link INode}
     * @param lst_geom_coord {@link Coordinates} that define the geometry boundary
     * @return <br><b>true</b> if the node belongs to the geometry</br>
     * @return <br><b>false</b> otherwise</br>
     */
    public static boolean isNodeBelongsToGeometry(INode node,List<Coordinates>lst_geom_coord){
        Geometry geom=null;
        Point point=null;
        boolean result=false;
        if (node!=null && lst_geom_coord!=null && lst_geom_coord.size()>0){
            Coordinate coord = new Coordinate(node.getX(), node.getY());
            String coord_str=JTSUtil.convertCoordinatesToString(lst_geom_coord);

            try {
                geom=JTSUtil.getGeometry(coord_str);
                point = JTSUtil.convertCoordToPoint(coord);
                result =isNodeBelongToGeometry(point,geom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isBranchBelongsToGeometry(INetworkBranch branch,List<Coordinates>lst_geom_coord){
        INetwork network_model= (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
        if (branch!=null && lst_geom_coord!=null && lst_geom_coord.size()>0){

            String coord_str = null;
            Geometry geom=null;
            List<INetworkNode> lst_nodes=new ArrayList<>(branch.getNodes());
            INetworkNode branch_root=branch.getRoot();
            try {
                coord_str=JTSUtil.convertCoordinatesToString(lst_geom_coord);
                geom=JTSUtil.getGeometry(coord_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(branch_root!=null && isNodeBelongToGeometry(branch_root,geom)){
                for (int i = 0; i < lst_nodes.size(); i++) {
                    INetworkNode net_node = lst_nodes.get(i);
                    if (network_model.getNodes().contains(net_node) && !isNodeBelongToGeometry(net_node,geom)) {
                        return  false;
                    }
                }
                //all of the branch belongs to the geometry
                return true;
            }
        }
        return false;
    }
    /**
     * Determine if given sector contain nodes that belong to a geometry boundary
     * <br><b>if even just one node does not belong to the geometry return false</b></br>
     * @param sector {@link INetworkSector}
     * @param lst_geom_coord {@link Coordinates} that define the geometry boundary
     * @return <br><b>true</b> if all sector Nodes belong to the geometry boundary</br>
     * @return <br><b>false</b> otherwise</br>
     */
    public static boolean isSectorBelongsToGeometry(INetworkSector sector, List<Coordinates> lst_geom_coord) {
        if (sector!=null && lst_geom_coord!=null && lst_geom_coord.size()>0){

            String coord_str = null;
            Geometry geom=null;
            List<INetworkNode> lst_nodes=new ArrayList<>(sector.getNodes());
            INetworkNode sector_root=sector.getRoot();
            try {
                coord_str=JTSUtil.convertCoordinatesToString(lst_geom_coord);
                geom=JTSUtil.getGeometry(coord_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(sector_root!=null && isNodeBelongToGeometry(sector_root,geom)){
                for (int i = 0; i < lst_nodes.size(); i++) {
                    INetworkNode net_node = lst_nodes.get(i);
                    if (!isNodeBelongToGeometry(net_node, geom)) {
                        //if even just one node does not belong to the geometry
                        return  false;
                    }
                }
                //all sector belongs to the geometry
                return true;
            }
        }
        return false;
    }
    /**
     * Determine if given network contain nodes that belong to a geometry boundary
     * <br><b>if even just one node does not belong to the geometry return false</b></br>
     * @param network {@link INetwork}
     * @param lst_geom_coord {@link Coordinates} that define the geometry boundary
     * @return <br><b>true</b> if all network Nodes belong to the geometry boundary</br>
     * @return <br><b>false</b> otherwise</br>
     */
    public static boolean isNetworkBelongsToGeometry(INetwork network, List<Coordinates> lst_geom_coord) {
        if (network!=null && lst_geom_coord!=null && lst_geom_coord.size()>0){

            String coord_str = null;
            Geometry geom=null;
            List<INetworkNode> lst_nodes = new ArrayList<>(network.getNodes());
            try {
                coord_str = JTSUtil.convertCoordinatesToString(lst_geom_coord);
                geom = JTSUtil.getGeometry(coord_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < lst_nodes.size(); i++) {
                INetworkNode net_node = lst_nodes.get(i);
                if (!isNodeBelongToGeometry(net_node, geom)) {
                    //if even just one node does not belong to the geometry
                    return  false;
                }
            }
            //all of the network belongs to the geometry
            return true;
        }
        return false;
    }
    /**
     * Determine if given NetworkNode is within bound of a boundary terrain given a boudary distance
     * @param node {@link INetworkNode}
     * @param bound_dist {@link Double}
     * @param lst_geom_coord {@link Coordinates} that define the geometry boundary
     * @return <br><b>true</b> if node is within bound of terrain given bound distance</br>
     * @return <br><b>false</b> otherwise</br>
     */
    public static boolean isWithinTerrainBound(INetworkNode node, double bound_dist, List<Coordinates> lst_geom_coord){
        String coord_str=null;
        Geometry geom=null;
        if (node!=null && lst_geom_coord!=null && lst_geom_coord.size()>0){
            try {
                coord_str=JTSUtil.convertCoordinatesToString(lst_geom_coord);
                geom=JTSUtil.getGeometry(coord_str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return isNodeWithinTerrainBound(node,geom,bound_dist);
        }
        return false;
    }

    /**
     * Determine if a geometry object is contained in another one
     * @param input {@link Geometry}
     * @param other_geom {@link Geometry}
     * @return true if other_geom contains the input geometry
     */
    public static boolean isNodeBelongToGeometry(Geometry input, Geometry other_geom){
        return other_geom.contains(input);
    }

    /**
     * Determine if a node is contained in a geometry object
     * @param node {@link INetworkNode}
     * @param other_geom {@link Geometry}
     * @return true if other_geom contains the node position
     */
    public static  boolean isNodeBelongToGeometry(INetworkNode node, Geometry other_geom){
        Point point = null;
        if (node!=null){
            Coordinate coord = new Coordinate(node.getX(), node.getY());
            point = JTSUtil.convertCoordToPoint(coord);
            return isNodeBelongToGeometry(point,other_geom);
        }
        return  false;
    }

    /**
     * Determine if A NetworkNode is within bound of a boundary terrain given a boudary distance
     * @param node {@link INetworkNode}
     * @param terrain_geom {@link Geometry}
     * @param bound_dist {@link Double}
     * @return true if the node is inside the terrain at most bound_dist from its boundary
     */
    public static boolean isNodeWithinTerrainBound(INetworkNode node,Geometry terrain_geom,double bound_dist){
        Coordinate coord = null;
        Point node_point = null;
        boolean result=false;
        if (node!=null && terrain_geom!=null){
            coord = new Coordinate(node.getX(), node.getY());
            node_point = JTSUtil.convertCoordToPoint(coord);
            if (isNodeBelongToGeometry(node_point,terrain_geom)){
                Geometry boundary=terrain_geom.getBoundary();
                double dist = boundary.distance(node_point);
                if (dist <= bound_dist){
                    result=true;
                }
            }
        }
        return result;
    }

    /**
     * Determine if A NetworkNode is within bound of a boundary terrain given a boudary distance
     * @param node {@link INetworkNode}
     * @param bound_dist {@link Double}
     * @param lst_geom_coord {@link Coordinates} that define the geometry boundary
     * @return true if the node is inside the terrain at most bound_dist from its boundary
     */
    public static boolean isNodeWithinTerrainBound(INetworkNode node,List<Coordinates> lst_geom_coord,double bound_dist){
        Geometry terr_geom=null;
        if (node!=null){
            try {
                terr_geom=JTSUtil.getGeometry(JTSUtil.convertCoordinatesToString(lst_geom_coord));
            } catch (ParseException e) {
                e.printStackTrace();
            }
           return isNodeWithinTerrainBound(node, terr_geom, bound_dist);
        }
        return false;
    }
}
