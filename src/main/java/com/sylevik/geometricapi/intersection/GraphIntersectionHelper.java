/*
 * Intersection tests and point collection among network edges, terrain boundaries, contour
 * polylines and branches, built on JTS segments and line strings produced by JTSUtil. Each
 * point-collecting variant for one pair first calls the matching boolean test and returns null
 * when that test is false. Otherwise it repeats the pairwise segment loop and gathers distinct
 * points. Terrain point lists are treated as closed rings, with an extra segment joining the last
 * point back to the first, while contour point lists stay open. Every pairwise loop is quadratic
 * in the segment counts.
 */
package com.sylevik.geometricapi.intersection;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.IEdge;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkBranch;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.INetworkPolyline;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.helpers.NetworkHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.noding.FastSegmentSetIntersectionFinder;

public class GraphIntersectionHelper {
    /**
     * Returns true at the first wall segment and edge segment that share any point.
     * LineSegment.intersection gives null only when the two segments do not meet.
     */
    public static boolean isNetworkIntersectTerrain(INetwork irrNetwork, ITerrainBound tb) {
        List<IEdge> edges = NetworkHelper.getNetworkEdges(irrNetwork);
        List<Coordinates> wallPoints = NetworkHelper.getPointsOfTerrain(tb);

        for (int i = 0; i < wallPoints.size(); i++) {
            LineSegment wallSeg;
            if (i < wallPoints.size() - 1) {
                wallSeg = JTSUtil.getLineGeometry(wallPoints.get(i), wallPoints.get(i + 1));
            } else {
                // For the last index the wall segment wraps back to point 0, which closes the
                // terrain ring.
                wallSeg = JTSUtil.getLineGeometry(wallPoints.get(i), wallPoints.get(0));
            }
            for (int j = 0; j < edges.size(); j++) {
                LineSegment edgSeg = JTSUtil.getLineGeometry(edges.get(j));
                Coordinate p = wallSeg.intersection(edgSeg);
                if (p != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when there is no intersection, and otherwise a non-empty list. Duplicates are
     * filtered with Coordinate.equals, which compares x and y. Each pair of segments contributes
     * at most one point, even when collinear segments overlap.
     */
    public static List<Coordinate> getInterSectionPoints(INetwork network, ITerrainBound terrainBound) {
        if (isNetworkIntersectTerrain(network, terrainBound)) {
            List<Coordinate> coordinateList = new ArrayList<>();
            List<IEdge> edgeList = NetworkHelper.getNetworkEdges(network);
            List<Coordinates> wallPoints = NetworkHelper.getPointsOfTerrain(terrainBound);
            for (int i = 0; i < wallPoints.size(); i++) {
                LineSegment wallSeg;
                if (i < wallPoints.size() - 1) {
                    wallSeg = JTSUtil.getLineGeometry(wallPoints.get(i), wallPoints.get(i + 1));
                } else {
                    wallSeg = JTSUtil.getLineGeometry(wallPoints.get(i), wallPoints.get(0));
                }
                for (int j = 0; j < edgeList.size(); j++) {
                    LineSegment edgSeg = JTSUtil.getLineGeometry(edgeList.get(j));
                    Coordinate p = wallSeg.intersection(edgSeg);
                    if (p != null) {
                        if (!coordinateList.contains(p)) {
                            coordinateList.add(p);
                        }
                    }
                }
            }
            return coordinateList;
        }
        return null;
    }

    /**
     * The contour segments come from JTSUtil.getLineGeometries alone; unlike the terrain variants,
     * no closing segment is added here.
     */
    public static boolean isNetworkIntersectContour(INetwork network, INetworkPolyline contour) {
        List<IEdge> edges = NetworkHelper.getNetworkEdges(network);
        List<Coordinates> points = NetworkHelper.getPointsOfContourLine(contour);
        List<LineSegment> contourSegments = JTSUtil.getLineGeometries(points);
        for (int i = 0; i < contourSegments.size(); i++) {
            LineSegment contSeg = contourSegments.get(i);
            for (int j = 0; j < edges.size(); j++) {
                LineSegment edgSeg = JTSUtil.getLineGeometry(edges.get(j));
                Coordinate p = contSeg.intersection(edgSeg);
                if (p != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<Coordinate> getInterSectionPoints(INetwork network, INetworkPolyline contour) {
        if (isNetworkIntersectContour(network, contour)) {
            List<Coordinate> coordinateList = new ArrayList<>();
            List<IEdge> edgeList = NetworkHelper.getNetworkEdges(network);
            List<Coordinates> points = NetworkHelper.getPointsOfContourLine(contour);
            List<LineSegment> contourSegments = JTSUtil.getLineGeometries(points);
            for (int i = 0; i < contourSegments.size(); i++) {
                LineSegment contSeg = contourSegments.get(i);
                for (int j = 0; j < edgeList.size(); j++) {
                    LineSegment edgSeg = JTSUtil.getLineGeometry(edgeList.get(j));
                    Coordinate p = contSeg.intersection(edgSeg);
                    if (p != null) {
                        if (!coordinateList.contains(p)) {
                            coordinateList.add(p);
                        }
                    }
                }
            }
            return coordinateList;
        }
        return null;
    }

    /**
     * Wall segments get a closing segment from the last point back to the first, so the terrain
     * must have at least one point.
     */
    public static boolean isTerrainIntersectContour(ITerrainBound tb, INetworkPolyline contour) {

            List<Coordinates> wallPoints = NetworkHelper.getPointsOfTerrain(tb);
            List<LineSegment> cont = JTSUtil.getLineGeometries(NetworkHelper.getPointsOfContourLine(contour));
            List<LineSegment> wallsegmetnts = JTSUtil.getLineGeometries(wallPoints);
            wallsegmetnts.add(JTSUtil.getLineGeometry(wallPoints.get(wallPoints.size() - 1), wallPoints.get(0)));
            for (int i = 0; i < wallsegmetnts.size(); i++) {
                LineSegment wallsegment = wallsegmetnts.get(i);

                for (int j = 0; j < cont.size(); j++) {
                    LineSegment contsegment = cont.get(j);
                    Coordinate p = wallsegment.intersection(contsegment);
                    if (p != null) {
                        return true;
                    }
                }
            }

        return false;

    }

        /**
         * Collects intersections with each contour in turn, skipping contours that return null.
         * Points are not deduplicated across contours. An empty contour list gives an empty list,
         * never null.
         */
        public static List<Coordinate> getInterSectionPoints(ITerrainBound terrainBound, List<INetworkPolyline> contours){
            List<Coordinate> coordinateList = new ArrayList<>();

            for (int i = 0; i <contours.size() ; i++) {
               List<Coordinate> points = GraphIntersectionHelper.getInterSectionPoints(terrainBound,contours.get(i));
               if (points != null) coordinateList.addAll(points);

            }
                return coordinateList;
            }
        public static List<Coordinate> getInterSectionPoints(ITerrainBound terrainBound, INetworkPolyline contour) {
            if (isTerrainIntersectContour(terrainBound, contour)) {
                List<Coordinate> coordinateList = new ArrayList<>();
                List<Coordinates> wallPoints = NetworkHelper.getPointsOfTerrain(terrainBound);
                List<LineSegment> cont = JTSUtil.getLineGeometries(NetworkHelper.getPointsOfContourLine(contour));
                List<LineSegment> wallsegmetnts = JTSUtil.getLineGeometries(wallPoints);
                wallsegmetnts.add(JTSUtil.getLineGeometry(wallPoints.get(wallPoints.size() - 1), wallPoints.get(0)));
                for (int i = 0; i < wallsegmetnts.size(); i++) {
                    LineSegment wallsegment = wallsegmetnts.get(i);
                    for (int j = 0; j < cont.size(); j++) {
                        LineSegment contsegment = cont.get(j);
                        Coordinate p = wallsegment.intersection(contsegment);
                        if (p != null) {
                            if (!coordinateList.contains(p)) {
                                coordinateList.add(p);
                            }
                        }
                    }
                }
                return coordinateList;
            }
            return null;
        }
    /**
     * The finder indexes the first polyline's segment set and tests the second set against it,
     * stopping at the first intersection it finds.
     */
    public static boolean isPolylinesIntersect(INetworkPolyline contour1, INetworkPolyline contour2) {
        List<Coordinates> points1 = NetworkHelper.getPointsOfContourLine(contour1);
        List<Coordinates> points2 = NetworkHelper.getPointsOfContourLine(contour2);
        Collection segs1 = new ArrayList<>();
        segs1.add(JTSUtil.getSegmentGeometries(points1));
        Collection segs2 = new ArrayList<>();
        segs2.add(JTSUtil.getSegmentGeometries(points2));
        FastSegmentSetIntersectionFinder finder =
                new FastSegmentSetIntersectionFinder(segs1);
        return finder.intersects(segs2);
    }

    /**
     * Parametric crossing test done in float precision. Parallel or collinear segments give false,
     * and the strict bounds exclude meetings at an endpoint. For example, (0,0)-(2,2) against
     * (0,2)-(2,0) gives denom = -8 and t1 = t2 = 0.5, so the result is true.
     */
    public static boolean intersect(LineSegment s1, LineSegment s2) {
        Coordinate o1 = s1.p0;
        Coordinate p1 = s1.p1;
        Coordinate o2 = s2.p0;
        Coordinate p2 = s2.p1;

        float denom = (float) ((p1.x - o1.x) * (p2.y - o2.y) - (p2.x - o2.x) * (p1.y - o1.y));
        if (denom == 0) return false; // Lines are parallel
        float t1 = (float) (((p2.y - o2.y) * (p2.x - o1.x) + (o2.x - p2.x) * (p2.y - o1.y)) / denom);
        float t2 = (float) (((o1.y - p1.y) * (p2.x - o1.x) + (p1.x - o1.x) * (p2.y - o1.y)) / denom);
        return 0 < t1 && t1 < 1 && 0 < t2 && t2 < 1;
    }

    public static boolean isPolylinesIntersects(INetworkPolyline contour1, INetworkPolyline contour2) {
        List<Coordinates> points1 = NetworkHelper.getPointsOfContourLine(contour1);
        List<Coordinates> points2 = NetworkHelper.getPointsOfContourLine(contour2);
        List<Coordinate> coordinateList = JTSUtil.coordinatesToJTSCoordinates(points1);
        LineString string1 = JTSUtil.getLineString(coordinateList);
        List<Coordinate> coordinateList2 = JTSUtil.coordinatesToJTSCoordinates(points2);
        LineString string2 = JTSUtil.getLineString(coordinateList2);
        // JTS LineString.intersects counts any shared point, including the polylines only touching
        // at their ends.
        return string1.intersects(string2);
    }

    public static List<Coordinate> getInterSectionPoints(INetworkPolyline contour1, INetworkPolyline contour2) {
        // The gate uses the finder-based test, while collection relies on LineSegment.intersection
        // for each pair of segments.
        if (isPolylinesIntersect(contour1, contour2)) {
            List<Coordinate> coordinateList = new ArrayList<>();
            List<Coordinates> points1 = NetworkHelper.getPointsOfContourLine(contour1);
            List<Coordinates> points2 = NetworkHelper.getPointsOfContourLine(contour2);
            List<LineSegment> segs1 = JTSUtil.getLineGeometries(points1);
            List<LineSegment> segs2 = JTSUtil.getLineGeometries(points2);
            for (int i = 0; i < segs1.size(); i++) {
                LineSegment seg1 = segs1.get(i);
                for (int j = 0; j < segs2.size(); j++) {
                    LineSegment seg2 = segs2.get(j);
                    Coordinate p = seg1.intersection(seg2);
                    if (p != null) {
                        if (!coordinateList.contains(p)) {
                            coordinateList.add(p);
                        }
                    }
                }
            }
            return coordinateList;
        }
        return null;
    }

    /**
     * An edge pair counts only if the edges intersect and are not merely touching, so edges that
     * meet just at a shared node are ignored. Edges whose line string comes back null are skipped.
     */
    public static boolean isBranchesIntersect(INetworkBranch branch1, INetworkBranch branch2) {
        List<IEdge> edges1 = new ArrayList<>(branch1.getEdges());
        List<IEdge> edges2 = new ArrayList<>(branch2.getEdges());

        for (int i = 0; i < edges1.size(); i++) {
            LineString edge1 = JTSUtil.getLineString(edges1.get(i));
            for (int j = 0; j < edges2.size(); j++) {
                LineString edge2 = JTSUtil.getLineString(edges2.get(j));

                if (edge1 != null && edge2 != null) {
                    if (edge1.intersects(edge2)) {
                        if (!edge1.touches(edge2)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Once the gate passes, every shared point is collected, including end points shared at common
     * nodes that the gate itself ignores.
     */
    public static List<Coordinate> getIntersectionPoints(INetworkBranch branch1, INetworkBranch branch2) {
        if (isBranchesIntersect(branch1, branch2)) {
            List<Coordinate> coordinateList = new ArrayList<>();
            List<IEdge> edges1 = new ArrayList<>(branch1.getEdges());
            List<IEdge> edges2 = new ArrayList<>(branch2.getEdges());
            for (int i = 0; i < edges1.size(); i++) {
                LineSegment seg1 = JTSUtil.getLineGeometry(edges1.get(i));
                for (int j = 0; j < edges2.size(); j++) {
                    LineSegment seg2 = JTSUtil.getLineGeometry(edges2.get(j));
                    Coordinate p = seg1.intersection(seg2);
                    if (p != null) {
                        if (!coordinateList.contains(p)) {
                            coordinateList.add(p);
                        }
                    }
                }
            }
            return coordinateList;
        }
        return null;
    }

    public static List<Coordinate> getPointsOfNodes(List<INetworkNode> networkNodeList) {
        List<Coordinate> points = new ArrayList<>();
        for (int i = 0; i < networkNodeList.size(); i++) {
            INetworkNode iNetworkNode = networkNodeList.get(i);
            // Keeps the node order, so index i of the result matches node i.
            points.add(new Coordinate(iNetworkNode.getX(), iNetworkNode.getY()));
        }
        return points;
    }

    /**
     * Tests the boundaries, not the filled shapes. A shape lying wholly inside another without
     * touching its outline gives false. When first is non-null, second must be non-null too.
     */
    public static boolean isGeometriesIntersects(Geometry first, Geometry second) {
        if (first != null) {
            Geometry polyInter = (first.getBoundary().intersects(second.getBoundary()) ? first : null);
            if (polyInter != null) {
                return true;
            } else {
                return false;
            }
        }
        // A null first returns false without looking at second.
        return false;
    }
}
