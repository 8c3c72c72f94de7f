/*
 * Static geometry utilities for network polylines, edges and branches. They work on Coordinates
 * lists taken from NetworkHelper or from edge endpoints. All of the parallel tests share one
 * pipeline: gather the points, shift each list so that a chosen lowest-Y point sits at the origin,
 * then compare the shifted lists point by point for exact equality. insertPointsInPolyline
 * rewrites a polyline's points in place so that no step is longer than a given length. Gathering
 * points from edges reads the current network from the session, so the "network_model" parameter
 * must be set before the edge- or branch-based checks run.
 */
package com.sylevik.geometricapi.helpers;

import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkBranch;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.helpers.NetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.locationtech.jts.geom.Coordinate;

public class CommonHelper {
    /**
     * Each point list becomes a geometry, and the result is the area of their union, so a shared
     * region is counted once. For example, two 2x2 squares that overlap in a 1x2 strip give 4 + 4
     * - 2 = 6.
     */
    public static double calculateAreaOfGeometries(List<Coordinates> pointsOfRectangle1, List<Coordinates> pointsOfRectangle2) {
        org.locationtech.jts.geom.Geometry rectangle1 = JTSUtil.getGeometry(
                JTSUtil.coordinatesToJTSCoordinates(pointsOfRectangle1));
        return rectangle1.union(JTSUtil.getGeometry(
                JTSUtil.coordinatesToJTSCoordinates(pointsOfRectangle2))).getArea();
    }

    /**
     * Averages the source and target node positions. For example, an edge from (0,0) to (4,2)
     * gives (2,1).
     */
    public static Coordinate getMidPointOfSegment(INetworkEdge e) {
        return getMidOfCoordinates(
                new Coordinate(e.getSource().getX().doubleValue(), e.getSource().getY().doubleValue()),
                new Coordinate(e.getTarget().getX().doubleValue(), e.getTarget().getY().doubleValue()));
    }

    public static Coordinate getMidOfCoordinates(Coordinate firstPoint, Coordinate secondPoint) {
        return (new Coordinate((firstPoint.x + secondPoint.x) / 2, (firstPoint.y + secondPoint.y) / 2));
    }

    /**
     * Densifies the polyline so that consecutive points are at most minLength apart, then replaces
     * its points with the new list. A polyline with fewer than two points gets an empty list,
     * because the loop body never runs.
     */
    public static void insertPointsInPolyline(INetworkPolyline polyline, double minLength) {
        List<Coordinates> points = NetworkHelper.getPointsOfContourLine(polyline);
        List<Coordinates> newPoints = new ArrayList<Coordinates>();
        for (int i = 0; i < points.size() - 1; i++) {
            Coordinates currentP = points.get(i);
            Coordinates nextP = points.get(i + 1);
            double currentSegLength = JTSUtil.getDistance(currentP, nextP);
            // The first point is added only once; every later point enters as some segment's end
            // point or as an inserted step.
            if (i == 0) newPoints.add(currentP);
            // A segment no longer than minLength keeps its end point unchanged, with nothing
            // inserted.
            if (minLength >= currentSegLength) {
                newPoints.add(nextP);
            } else {
                // Steps along the segment until less than one step remains. For example, (0,0) to
                // (10,0) with minLength 4 inserts (4,0) and (8,0), and then (10,0) is added after
                // the loop.
                while (minLength < currentSegLength) {
                    // currentP advances each pass and currentSegLength is the distance still left
                    // to nextP. Scaling the remaining vector by minLength / remaining therefore
                    // moves exactly minLength. In the example the second pass uses 4/6 of (6,0),
                    // which lands on (8,0).
                    double x = currentP.getX() + minLength / currentSegLength * (nextP.getX() - currentP.getX());
                    double y = currentP.getY() + minLength / currentSegLength * (nextP.getY() - currentP.getY());
                    currentP = new Coordinates(x, y);
                    newPoints.add(currentP);
                    currentSegLength = currentSegLength - minLength;
                }
                newPoints.add(nextP);
            }
        }
        polyline.setPoints(newPoints);
    }

    public static boolean isPolylinesParallel(INetworkPolyline poly1, INetworkPolyline poly2) {
        return isLinesParallel(NetworkHelper.getPointsOfContourLine(poly1),
                NetworkHelper.getPointsOfContourLine(poly2));
    }

    /**
     * Every pair of polylines must pass. An empty list or a one-element list returns true.
     */
    public static boolean isPolylinesParallel(List<INetworkPolyline> irrPolylines) {
        for (int i = 0; i < irrPolylines.size(); i++) {
            INetworkPolyline p1 = irrPolylines.get(i);
            for (int j = (i + 1); j < irrPolylines.size(); j++) {
                INetworkPolyline p2 = irrPolylines.get(j);
                if (!isLinesParallel(NetworkHelper.getPointsOfContourLine(p1), NetworkHelper.getPointsOfContourLine(p2))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null or empty list on either side returns false before any points are gathered from the
     * session network.
     */
    public static boolean isEdgesParallel(List<INetworkEdge> edges1, List<INetworkEdge> edges2) {
        if (edges1 == null)
            return false;
        if (edges1.size() == 0)
            return false;
        if (edges2 == null)
            return false;
        if (edges2.size() == 0)
            return false;
        return isLinesParallel(getPointsOfEdges(edges1), getPointsOfEdges(edges2));
    }

    public static boolean isBranchesParallel(INetworkBranch branch1, INetworkBranch branch2) {
        // Branch edge collections are copied into lists, so the point order follows each
        // collection's iteration order.
        return isEdgesParallel(new ArrayList<INetworkEdge>(branch1.getEdges()), new ArrayList<INetworkEdge>(branch2.getEdges()));
    }

    /**
     * True only when both lists have the same number of points and become identical after each is
     * shifted to its own anchor point; point order matters. For example, [(1,1),(3,2)] and
     * [(5,4),(7,5)] both become [(0,0),(2,1)], so the result is true.
     */
    public static boolean isLinesParallel(List<Coordinates> coordinates1, List<Coordinates> coordinates2) {
        // This size check also makes sure findTranslationPoint never sees an empty list, which it
        // needs because it reads element 0.
        if (coordinates1.size() == 0 || coordinates1.size() != coordinates2.size()) {
            return false;
        } else {
            List<Coordinates> firstPoints = new ArrayList<Coordinates>();
            List<Coordinates> secondPoints = new ArrayList<Coordinates>();
            Coordinates translationPoint = findTranslationPoint(coordinates1);
            firstPoints = getTranslatedPoints(coordinates1, translationPoint);

            translationPoint = findTranslationPoint(coordinates2);
            secondPoints = getTranslatedPoints(coordinates2, translationPoint);

            if (canOvelapPolyline(firstPoints, secondPoints)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the anchor used for shifting. The first loop finds the minimum Y over all points. In
     * the second loop, each later match overwrites transPt, so the result is the last point, in
     * list order, whose Y equals that minimum. For example, [(2,0),(5,0)] yields (5,0), and
     * [(5,0),(2,0)] yields (2,0).
     */
    public static Coordinates findTranslationPoint(List<Coordinates> polyLinePoints) {
        Coordinates transPt = null;
        double minValY = polyLinePoints.get(0).getY();

        //Iterating through all the points to find the minimum value of Y
        for (int i = 0; i < polyLinePoints.size() - 1; i++) {
            Coordinates currentPoint = polyLinePoints.get(i);
            if (minValY >= polyLinePoints.get(i + 1).getY()) {
                minValY = polyLinePoints.get(i + 1).getY();
            }
        }

        //Finding the point with minimum Y and X value as translation point
        for (int i = 0; i < polyLinePoints.size(); i++) {
            Coordinates currentPoint = polyLinePoints.get(i);
            // Exact == comparison is reliable here because minValY was copied from one of these
            // same values.
            if (currentPoint.getY() == minValY) {
                transPt = currentPoint;
                if (i == polyLinePoints.size() - 1) {
                    if (transPt.getX() >= polyLinePoints.get(i).getX()) {
                        transPt = polyLinePoints.get(i);
                    }
                } else {
                    if (polyLinePoints.get(i + 1).getY() == minValY && transPt.getX() >= polyLinePoints.get(i + 1).getX()) {
                        transPt = polyLinePoints.get(i + 1);
                    }
                }
            }
        }
        return transPt;
    }

    /**
     * Returns a new list with the anchor subtracted from every point; the anchor itself maps to
     * (0,0) and the input list is left unchanged.
     */
    public static List<Coordinates> getTranslatedPoints(List<Coordinates> points, Coordinates transPoint) {
        //Finding all the translated points using the translation point
        List<Coordinates> translatedPoints = new ArrayList<Coordinates>();
        for (int i = 0; i < points.size(); i++) {
            Coordinates point = points.get(i);
            Coordinates translatedPoint = new Coordinates(point.getX() - transPoint.getX(), point.getY() - transPoint.getY());
            translatedPoints.add(translatedPoint);
        }
        return translatedPoints;
    }

    /**
     * Indexes the second list by the first list's positions, so it needs a second list at least as
     * long; isLinesParallel guarantees equal sizes. The comparison is exact with no tolerance, so
     * shapes that differ only by rounding in the shift give false.
     */
    public static boolean canOvelapPolyline(List<Coordinates> translatedPoints1, List<Coordinates> translatedPoints2) {
        //Comparing X and Y of translated point to check if overlapping
        for (int i = 0; i < translatedPoints1.size(); i++) {
            Coordinates translatedPoint1 = translatedPoints1.get(i);
            Coordinates translatedPoint2 = translatedPoints2.get(i);
            if (!Objects.equals(translatedPoint1.getX(), translatedPoint2.getX())) return false;
            if (!Objects.equals(translatedPoint1.getY(), translatedPoint2.getY())) return false;
        }
        return true;
    }

    public static List<Coordinates> getPointsOfEdges(List<INetworkEdge> edges) {
        // The network comes from the session parameter "network_model". Only edges that belong to
        // it contribute points.
        INetwork network = (INetwork) SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
        List<Coordinates> points = new ArrayList<>();
        for (INetworkEdge edge : edges) {
            if (network.getEdges().contains(edge)) {
                // Adds source and then target, skipping any point already in the list. For
                // example, edges A to B and B to C give [A, B, C]. Duplicates are detected through
                // Coordinates equality.
                Coordinates c1 = new Coordinates(edge.getSource().getX(), edge.getSource().getY());
                if (!points.contains(c1))
                    points.add(c1);
                Coordinates c2 = new Coordinates(edge.getTarget().getX(), edge.getTarget().getY());
                if (!points.contains(c2))
                    points.add(c2);
            }
        }
        return points;
    }

    /**
     * p.x and p.y appear on both sides of every comparison, so the result reduces to p2.x > p1.x
     * or p2.y > p1.y.
     */
    private static boolean isInside(Coordinate p, Coordinate p1, Coordinate p2) {
        double deltaX = p.x - p2.x;
        double deltaY = p.y - p2.y;
        if (deltaX < (p.x - p1.x) && deltaY < (p.y - p1.y)) {
            return true;
        } else if (deltaX < (p.x - p1.x) || deltaY < (p.y - p1.y)) {
            if (deltaX < (p.x - p1.x)) return true;
            if (deltaY < (p.y - p1.y)) return true;
        }
        return false;
    }
}
