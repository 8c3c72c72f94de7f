/*
 * Euclidean distance helpers between JTS coordinates, network nodes and contour polylines. The
 * node-to-contour case turns the contour into a JTS line string and measures to the nearest point
 * on any of its segments, not only to its vertices.
 */
package com.sylevik.geometricapi.helpers;

import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.INode;
import com.sylevik.graph.helpers.NetworkHelper;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

public class DistanceHelper {
    public static double disBetweenPoints(Coordinate p1, Coordinate p2) {
        double x1 = p1.x;
        double y1 = p1.y;
        double x2 = p2.x;
        double y2 = p2.y;
        // Plain Pythagorean distance; for example, (0,0) and (3,4) are 5 apart.
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static double disBetweenNodeAndPoint(INode node, Coordinate point) {
        return disBetweenPoints(new Coordinate(node.getX(), node.getY()), point);
    }

    /**
     * JTS Geometry.distance gives the minimum distance from the node's point to the contour line.
     */
    public static double disBetweenNodeAndContour(INode node, INetworkPolyline contour) {
        Coordinate nodeCoordinate = new Coordinate(node.getX(), node.getY());
        LineString lineString = JTSUtil.getLineString(JTSUtil.coordinatesToJTSCoordinates(
                NetworkHelper.getPointsOfContourLine(contour)));
        return lineString.distance(JTSUtil.convertCoordToPoint(nodeCoordinate));
    }
}
