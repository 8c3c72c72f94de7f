/*
 * Static JTS helpers that turn the program's point types (Coordinates, I2DCartesianPlaceable,
 * network nodes, edges and terrain bounds) into JTS coordinates, segments, line strings and
 * polygons, and then measure, build or test those shapes. Many builders go through WKT:
 * convertCoordinatesToString writes a closed POLYGON string, and a WKTReader in getGeometry,
 * getArea or getCenter parses it back, so a parse failure is printed and shows up as a null or
 * zero result. Angle helpers build long lines or segments through a point. Other methods intersect
 * these with a geometry through Intersector to measure a plot's width or slope. Some methods
 * change their arguments: calculateSlope writes z values, the referenced angle methods shift their
 * inputs, and parallelShift moves points in place. No state is kept between calls, but
 * calculateSlope, containsCoordinate and getLineString(IEdge) read shared services from Activator
 * or the session.
 */
package com.sylevik.geometricapi.util;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.utils.NumericUtils;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.intersection.Intersector;
import com.sylevik.graph.Activator;
import com.sylevik.graph.elements.irrigation.IEdge;
import com.sylevik.graph.elements.irrigation.INetwork;
import com.sylevik.graph.elements.irrigation.INetworkBranch;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.INetworkSector;
import com.sylevik.graph.elements.irrigation.INode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.helpers.NetworkHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.locationtech.jts.algorithm.CGAlgorithms;
import org.locationtech.jts.algorithm.hull.ConcaveHull;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.noding.BasicSegmentString;
import org.locationtech.jts.operation.distance.DistanceOp;
import org.locationtech.jts.precision.SimpleGeometryPrecisionReducer;
import org.locationtech.jts.util.GeometricShapeFactory;

/**
 * Holds only static helpers except pointToLineDistance, which is an instance method, so it needs a
 * JTSUtil object to be called.
 */
public class JTSUtil {
	
	/**
	 * Keeps the points whose incoming segment length is within one population standard deviation
	 * of the mean segment length. Example: x = 0, 1, 2, 12 gives lengths 1, 1, 10, mean 4 and
	 * deviation about 4.24. The first two segments pass and the third fails, so the result is the
	 * points at 0, 1 and 2. Lists with fewer than two points are returned as the same list, not a
	 * copy.
	 */
	public static List<I2DCartesianPlaceable> filtraPolilinea(List<I2DCartesianPlaceable> points) {
	    if (points.size() < 2) {
	        return points; // No se puede filtrar una polilinea con menos de 2 puntos
	    }

	    List<Double> distances = new ArrayList<Double>();
	    List<I2DCartesianPlaceable> filtered = new LinkedList<I2DCartesianPlaceable>();

	    // Calcula las distancias entre los puntos consecutivos
	    for (int i = 1; i < points.size(); i++) {
	        // Segment lengths are computed here for the statistics and computed again in the
	        // filtering loop below; both passes must use the same distance function so the
	        // comparison matches.
	        distances.add(JTSUtil.getDistance(points.get(i - 1), points.get(i)));
	    }

	    // Calcula la media y la desviación estándar de las distancias
	    double mean = 0;
	    for(double distance : distances) {
	        mean += distance;
	    }
	    // At least two points guarantee at least one distance here, so this division never divides
	    // by zero.
	    mean /= distances.size();

	    double stdDev = 0;
	    for(double distance : distances) {
	        stdDev += Math.pow(distance - mean, 2);
	    }
	    // Divides by n, not n - 1, so this is the population deviation; a list of equal spacings
	    // gives 0, and then only segments exactly equal to the mean pass.
	    stdDev = Math.sqrt(stdDev / distances.size());

	    // Filtra los puntos que están demasiado lejos de la media
	    I2DCartesianPlaceable first = points.get(0);
	    for (int i = 1; i < points.size(); i++) {
	    	I2DCartesianPlaceable previous = points.get(i-1);
	    	I2DCartesianPlaceable next = points.get(i);
	        double distance = JTSUtil.getDistance(previous, next);
	        // The test is on the segment ending at next, so a long jump drops the point after the
	        // jump, not the point before it.
	        if (Math.abs(distance - mean) <= stdDev) {
	        	// The first kept segment adds both of its ends. Later kept segments add only their
	        	// end point, so the start of a segment that follows a rejected one is not added.
	        	if(filtered.isEmpty()) {
	        		filtered.add(previous);
	        	}
	            filtered.add(next);
	        }
	    }

	    return filtered;
	}
	
	/**
	 * Walks the exterior ring one edge at a time and returns true as soon as one edge has both
	 * points at zero distance. Interior rings are not checked, and there is no tolerance.
	 */
	public static boolean arePointsOnSameEdge(Polygon polygon, Coordinate point1, Coordinate point2) {
        
		LineString boundary = polygon.getExteriorRing();
        
		// The ring repeats its first vertex at the end, so stopping at getNumPoints() - 1 visits
		// every edge exactly once.
		for (int i = 0; i < boundary.getNumPoints() - 1; i++) {
            Coordinate p1 = boundary.getCoordinateN(i);
            Coordinate p2 = boundary.getCoordinateN(i + 1);
            Coordinate[] edge = { p1, p2 };
            
            LineString edgeString = boundary.getFactory().createLineString(edge);

            if (isPointOnSegment(edgeString, point1) && isPointOnSegment(edgeString, point2)) {
                return true;
            }
        }

        return false;
    }
	
	/**
	 * Hallar la media por cada 2 puntos
	 */
	public static Double meanValue(List<I2DCartesianPlaceable> points) {
		
		// Null marks "no segments": an empty list or a single point returns null instead of
		// dividing by zero. Example: three points with spacings 3 and 5 give 8 / 2 = 4.
		Double totalDistance=null;

		if(points.size() > 0) {
			
			for(int i = 1; i < points.size(); i++) {
				if(totalDistance==null) {
					totalDistance = 0d;
				}
				totalDistance += getDistance(points.get(i - 1), points.get(i));
			}
		}
		return totalDistance == null ? null : totalDistance / (points.size() - 1);
	}
	
	/**
	 * Measures the exact distance from the point to the line through DistanceOp and accepts only
	 * 0. A point computed by floating arithmetic and off by 1e-12 counts as off the line.
	 */
	public static boolean isPointOnSegment(LineString segment, Coordinate point) {
        
		Point p = segment.getFactory().createPoint(point);
        
        DistanceOp distanceOp = new DistanceOp(segment, p);

        double distance = distanceOp.distance();

        return distance == 0;
        
    }
	
	/**
	 * Takes the angle in degrees, unlike the getLine and getLineSegment helpers, which take
	 * radians. Builds a two-point line through the point with endpoints at x = -1e9 and x = 1e9
	 * along slope tan(angle). Example: point (0,0) and 45 degrees give (-1e9,-1e9) to (1e9,1e9).
	 */
	public static LineString createLine(Coordinates point, double angle) {

        LineString infLine = null;
        
        LineSegment infSegment = null;

        Double x1 = null, y1 = null, x2 = null, y2 = null;
        
        List<Coordinate> rawPoints = new ArrayList<Coordinate>();
        
        Double x = point.getX(), y = point.getY();
        
        // Exactly ±90 and ±270 would make tan undefined or huge, so these give a vertical line at
        // the point's x from y = 1e9 to y = -1e9.
        if (Math.abs(angle) == 90 || Math.abs(angle) == 270) {
            x1 = x;
            y1 = 1000000000d;
            x2 = x;
            y2 = -1000000000d;
        } else {

            Double m = Math.tan(Math.toRadians(angle));

            x1 = -1000000000d;
            y1 = m * (x1 - x) + y;
            x2 = 1000000000d;
            y2 = m * (x2 - x) + y;
        }

        rawPoints.add(new Coordinate(x1, y1));
        rawPoints.add(new Coordinate(x2, y2));
        
        Coordinate[] points = rawPoints.toArray(new Coordinate[0]);
        
        Geometry line = new GeometryFactory().createLineString(points);
		
        // PrecisionModel(3) is a fixed model with scale 3, so every coordinate is rounded to the
        // nearest multiple of 1/3 before the line is returned.
        line = SimpleGeometryPrecisionReducer.reduce(line, new PrecisionModel(3));
        
		return (LineString)line;
	}
	
	/**
	 * Takes the angle in radians, because it goes straight to getLineSegment. Intersects a
	 * 1e6-long segment through the centroid with the geometry. Returns the diagonal of the
	 * bounding box of all intersection points, or null when fewer than two are found.
	 */
	public static Double polygonLineToCentroidIntersectionLength(Geometry geometry, double rotationAngle) {
      
		Double length = null;
		
        LineSegment lineSegment = JTSUtil.getLineSegment(geometry.getCentroid().getCoordinate(), rotationAngle);
        
        List<Coordinate> points = Intersector.findIntersection(geometry, lineSegment);
        
        // For collinear intersection points the box diagonal equals the distance between the
        // outermost two, whatever the slope sign. Example: (0,0), (1.5,2) and (3,4) give 5.
        if(points.size() >= 2) {
            Double minX = null, minY = null, maxX = null, maxY = null;
            for(Coordinate coord : points) {
            	 Double x = coord.x, y = coord.y;
                 if (minX == null || x < minX) {
                     minX = x;
                 }
                 if (minY == null || y < minY) {
                     minY = y;
                 }
                 if (maxX == null || x > maxX) {
                     maxX = x;
                 }
                 if (maxY == null || y > maxY) {
                     maxY = y;
                 }
            }
            Coordinate minPoint = new Coordinate(minX, minY);
            Coordinate maxPoint = new Coordinate(maxX, maxY);
            length = minPoint.distance(maxPoint);
        }
		return length;
    }
	
	/**
	 * Sums consecutive point distances along the path; an empty list or a single coordinate gives
	 * 0.
	 */
	public static Double getLength(List<Coordinate> coordinates) {
		Double length = 0d;
		for(int i = 0; i < coordinates.size() - 1; i++) {
			Coordinate start = coordinates.get(i);
			Coordinate end = coordinates.get(i + 1);
			length = length + start.distance(end);
		}
		return length;
	}
	
	/**
	 * Treats two segments as overlapping when their direction angles and their minimum distance
	 * are both below 0.01. angle() is signed, so the same line drawn in the opposite direction
	 * differs by π and never counts.
	 */
	public static boolean overlap(LineSegment line1, LineSegment line2) {
		
		boolean result = false;
		
		double angleDifference = Math.abs(line1.angle() - line2.angle());
		
		double distance = line1.distance(line2);
		
		boolean sameAngle = angleDifference < 0.01;
		
		boolean sharedPoint = line1.p0.equals2D(line2.p0)
				||
				line1.p0.equals2D(line2.p1)
				||
				line1.p1.equals2D(line2.p0)
				||
				line1.p1.equals2D(line2.p1);
		
		// Segments with the same direction that share an endpoint are end-to-end continuations,
		// for example (0,0)-(1,0) and (1,0)-(2,0), and return false even though their distance is
		// 0.
		if(sameAngle && sharedPoint) {
			result =  false;
		}
		else if(distance < 0.01 && angleDifference < 0.01) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Lengthens the segment by distance at both ends along its own direction, so the total grows
	 * by twice that amount. A negative distance shortens it. Example: (0,0)-(3,4) with 5 gives
	 * (-3,-4)-(6,8). A zero-length segment makes the unit vector NaN.
	 */
	public static LineSegment extend(LineSegment inputLine, Double distance) {
		
        Coordinate start = inputLine.p0;
        
        Coordinate end = inputLine.p1;

        double deltaX = end.x - start.x;
        double deltaY = end.y - start.y;

        double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        double unitX = deltaX / magnitude;
        double unitY = deltaY / magnitude;

        // Calculate the new start and end points
        Coordinate newStart = new Coordinate(
                start.x - unitX * distance,
                start.y - unitY * distance);

        Coordinate newEnd = new Coordinate(
                end.x + unitX * distance,
                end.y + unitY * distance);

        return new LineSegment(newStart, newEnd);
    }
	
	/**
	 * Devuelve una lista de tramos de una geometria
	 */
	public static List<LineSegment> getEdges(Geometry geometry) {
		
        List<LineSegment> edges = new LinkedList<LineSegment>();
        
        // Uses distinct vertices so the closing point of a ring does not create a zero-length
        // edge; a vertex visited twice also disappears from the walk.
        Coordinate[] distinctCoords = getDistinctVertices(geometry);

        for (int i = 0; i < distinctCoords.length; i++) {
            Coordinate start = distinctCoords[i];
            // The modulo joins the last distinct vertex back to the first. Example: a square
            // stored as five coordinates has four distinct vertices and gives four edges. An open
            // line string also gets this closing edge.
            Coordinate end = distinctCoords[(i + 1) % distinctCoords.length];
            
            LineSegment segment = new LineSegment(start, end);
            edges.add(segment);
        }

        return edges;
    }
	
	/**
	 * Keeps the first occurrence of each vertex in order. JTS Coordinate equality compares only x
	 * and y, so points differing only in z merge. The contains scan makes this quadratic in the
	 * vertex count.
	 */
	public static Coordinate[] getDistinctVertices(Geometry geometry) {
        
		Coordinate[] allCoords = geometry.getCoordinates();
        
        List<Coordinate> distinctCoords = new ArrayList<>();

        for (Coordinate coord : allCoords) {
            
        	if (!distinctCoords.contains(coord)) {
                distinctCoords.add(coord);
            }
        }

        return distinctCoords.toArray(new Coordinate[0]);
    }
	
	/**
	 * A convex hull never has less area than its polygon, so equal areas mean convex. A polygon
	 * with a hole has less area than its hull and reports false. The comparison is exact, with no
	 * tolerance.
	 */
	public static boolean isConvexPolygon(Polygon polygon) {
        
		Polygon convexHull = (Polygon) polygon.convexHull();
        
        double convexHullArea = convexHull.getArea();
        
        double polygonArea = polygon.getArea();

        // If the area of the convex hull is greater than the area of the polygon,
        // the polygon is concave
        if (convexHullArea > polygonArea) {
            return false;
        } else {
            return true;
        }
    }
	
	/**
	 * Folds the list left to right by pairwise union. An empty list returns null, and a single
	 * element is returned as the same instance.
	 */
	public static Geometry union(List<Geometry> polygons) {
		
        Geometry resultPolygon = null;

        for (Geometry polygon : polygons) {
            if (resultPolygon == null) {
                resultPolygon = polygon;
            } else {
                resultPolygon = resultPolygon.union(polygon);
            }
        }

        return resultPolygon;
    }
	
	//Funcion para sacar una linea paralela 
	public static LineSegment createParallelLineSegment(LineSegment original, double distance) {
	    Coordinate p0 = original.p0;
	    Coordinate p1 = original.p1;
	    
	    // Hallar el vector unitario
	    double dx = p1.x - p0.x;
	    double dy = p1.y - p0.y;
	    double length = Math.sqrt(dx*dx + dy*dy);
	    double unitDx = dx/length;
	    double unitDy = dy/length;
	    
	    // Halla los nuevos puntos de la nueva polilinea
	    double newP0x = p0.x + distance*unitDy;
	    double newP0y = p0.y - distance*unitDx;
	    Coordinate newP0 = new Coordinate(newP0x, newP0y);
	    
	    double newP1x = p1.x + distance*unitDy;
	    double newP1y = p1.y - distance*unitDx;
	    Coordinate newP1 = new Coordinate(newP1x, newP1y);

	    // Crear una nueva polilinea con la nueva polilinea paralela 
	    LineSegment parallel = new LineSegment(newP0, newP1);
	    return parallel;
	}
	
	//Funcion para sacar una linea paralela 
	public static LineString createParallelLineString(LineString original, double distance) {
	    Coordinate[] coords = original.getCoordinates();
	    GeometryFactory factory = original.getFactory();
	    
	    // Hallar el vector unitario
	    double dx = coords[1].x - coords[0].x;
	    double dy = coords[1].y - coords[0].y;
	    double length = Math.sqrt(dx*dx + dy*dy);
	    double unitDx = dx/length;
	    double unitDy = dy/length;
	    
	    Coordinate[] newCoords = new Coordinate[coords.length];
	    
	    // Halla los nuevos puntos de la nueva polilinea
	    for (int i = 0; i < coords.length; i++) {
	        double newX = coords[i].x + distance*unitDy;
	        double newY = coords[i].y - distance*unitDx;
	        newCoords[i] = new Coordinate(newX, newY);
	    }

	    // Crear una nueva polilinea con la nueva polilinea paralela  
	    LineString parallel = factory.createLineString(newCoords);
	    return parallel;
	}
	
	/**
	 * Returns the percent slope from a to b: 100 × (za − zb) / horizontal 2D distance. Example: za
	 * 12, zb 10, 50 apart gives 4.0, positive when a is higher. Coincident points divide by zero.
	 */
	public static Double calculateSlope(Coordinate a, Coordinate b) {
		
		Double result = null;
		
		Activator activator = Activator.getDefault();
		InterpolationService interpolationService = activator.getInterpolationService();
		
        // Heights come from the plugin-wide interpolation service at each x, y; a point with no
        // interpolated height is treated as height 0.
        Double a_z = interpolationService.getZ(a.x, a.y), b_z = interpolationService.getZ(b.x, b.y);
        
        a_z = (a_z == null) ? 0 : a_z;
        // Writes the heights into the caller's coordinates as a side effect, so the inputs carry z
        // values after the call.
        a.z = a_z;
        
        b_z = (b_z == null) ? 0 : b_z;
        b.z = b_z;

        Double horizontalDistance = a.distance(b);
        
        if(a_z != null && b_z != null) {
        	
            result = 100 * ((a_z - b_z) / horizontalDistance);
        }
		
		return result;
	}
	
	public static Double calculateArea(ITerrainBound terrain) {
		
		return terrain.getGeometry().getArea();
	}
	
	/**
	 * Removes collinear vertices from the shell and from each hole. Returns null when the cleaned
	 * shell is empty, and drops any hole that ends up empty.
	 */
	public static Polygon removeCollinearVertices(Polygon input) {
        if (input == null) {
            throw new NullPointerException("The provided Polygon is null");
        }
        // Create a clean version for the outer ring.
        GeometryFactory geometryFactory = input.getFactory();
        LineString shell = removeCollinearVertices(input.getExteriorRing());
        // If the shell is now invalid or empty, then we return a null to indicate
        // a degenerate geometry.
        if (shell == null || shell.isEmpty()) {
            return null;
        } else {
            // We generate cleaned inner rings as well. Any inner ring that is
            // degenerate is dropped.
            List<LinearRing> innersNew = new ArrayList<LinearRing>();
            int nbInteriorRings = input.getNumInteriorRing();
            // loop through all interior rings
            for (int i = 0; i < nbInteriorRings; i++) {
                LineString inner = removeCollinearVertices(input.getInteriorRingN(i));
                if (inner != null && !inner.isEmpty()) {
                    // The ring overload returns either the original ring or a new LinearRing for
                    // closed input, which makes these casts hold for polygon rings.
                    innersNew.add((LinearRing)inner);
                }
            }
            return geometryFactory.createPolygon((LinearRing)shell, innersNew.toArray(new LinearRing[innersNew.size()]));
        }
    }

    /**
     * Walks vertex triples in which start is the last vertex kept, and drops the middle vertex
     * when it is collinear with start and end. Example: (0,0),(1,0),(2,0),(2,1) becomes
     * (0,0),(2,0),(2,1). The first and last vertices always stay, even when a ring closes through
     * a collinear point.
     */
    static LineString removeCollinearVertices(LineString input) {
        if (input == null) {
            throw new NullPointerException("The provided linestring is null");
        }
        int totPoints = input.getNumPoints();
        boolean closed = false;
        if (input instanceof LinearRing) {
            closed = true;
        }
        List<Coordinate> coordList = new ArrayList<Coordinate>();
        // include first point to list of vertices
        coordList.add(input.getCoordinateN(0));
        int i1 = 0;
        int i2 = 1;
        // get first point
        Coordinate start = input.getCoordinateN(i1);
        for (int n = 2; n < totPoints; n++) {
            // get middle point
            Coordinate middle = input.getCoordinateN(i2);
            // get end point
            Coordinate end = input.getCoordinateN(n);
            if (!collinear(start, middle, end)) {
                // keep middle point
                coordList.add(middle);
                // Only a kept vertex becomes the new start, so a run of several collinear points
                // is tested against the point before the whole run.
                start = input.getCoordinateN(i2);
            }
            i1++;
            i2++;
        }
        coordList.add(input.getCoordinateN(totPoints - 1));
        // if coordList size not change, not remove collinear pts
        int size = coordList.size();
        // When nothing was dropped, the same input object is returned rather than a copy.
        if (size == totPoints) {
            coordList.clear();
            return input;
        } else if (closed) {
            return input.getFactory().createLinearRing(coordList.toArray(new Coordinate[size]));
        } else {
            return input.getFactory().createLineString(coordList.toArray(new Coordinate[size]));
        }
    }

    /**
     * The threshold is absolute, so it depends on scale. A sideways offset of 1e-6 passes over a
     * base of 10 (twice-area 1e-5) but fails over a base of 200 (2e-4).
     */
    static boolean collinear(Coordinate c1, Coordinate c2, Coordinate c3) {
        // Twice the area of the triangle c1-c2-c3; near zero means the points are collinear
        double area = c1.x * (c2.y - c3.y) + c2.x * (c3.y - c1.y) + c3.x * (c1.y - c2.y);
        area = Math.abs(area);
        if (area < 0.0001) {
            return true;
        }
        return false;
    }
    
    /**
     * Collects the node positions of all submains and laterals of the sector and wraps them in a
     * concave hull with ConcaveHull defaults. Returns null when the sector has no such nodes.
     * Shared nodes are added once per branch.
     */
    public static Geometry getBoundingGeometry(INetworkSector networkSector) {
        
    	ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
        
        List<INetworkNode> nodes = new ArrayList<INetworkNode>();
        
        for (INetworkBranch submain : (List<INetworkBranch>) (List) networkSector.getSubmains()) {
        	
            nodes.addAll((List) submain.getNodes());
        }
        
        for(INetworkBranch lateral: (List<INetworkBranch>) (List) networkSector.getLaterals()) {
        
        	nodes.addAll((List) lateral.getNodes());
        }
        
        for(INetworkNode node : nodes) {
        	
        	coordinates.add(new Coordinate(node.getX(), node.getY()));
        }

        Geometry geom = null;
        
        if(nodes.isEmpty()) {
        	
            return null;
        }	
        geom = new GeometryFactory().createMultiPointFromCoords(coordinates.toArray(new Coordinate[0]));
        
        return new ConcaveHull(geom).getHull();
    }
    
    /**
     * Builds the polygon through three-decimal WKT, so the area is that of the rounded
     * coordinates. The first point is appended again to close the ring. An empty list gives a null
     * string, which getArea turns into 0. Any exception is printed and gives null.
     */
    public static Double calculateArea(List<Coordinates> rawPoints) {
        
        Double area = null;
        try {
            String wkt = JTSUtil.convertCoordinatesToString(rawPoints);
            area = JTSUtil.getArea(wkt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return area;
    }
    
    /**
     * Copies only x and y into new Coordinates; a null or empty list gives null, not an empty
     * list.
     */
    public static List<Coordinates> jtsCoordinateToCoordinates(List<Coordinate> jtsCoordinates) {
        if (jtsCoordinates != null && jtsCoordinates.size() > 0) {
            List<Coordinates> coordinates = new ArrayList<Coordinates>();
            for (int index = 0; index  < jtsCoordinates.size(); index++) {
                coordinates.add(new Coordinates(jtsCoordinates.get(index).x, jtsCoordinates.get(index).y));
            }
            return coordinates;
        }
        return null;
    }
    
    /**
     * Same route as calculateArea for Coordinates, after converting the JTS points. A null list
     * throws inside the try, so the error is printed and null is returned.
     */
    public static Double calculateJTSArea(List<Coordinate> rawPoints) {
        
        Double area = null;
        
        try {
        	
        	List<Coordinates> points = new ArrayList<Coordinates>();
        	
        	for(Coordinate value: rawPoints) {
        		
        		points.add(new Coordinates(value.x, value.y));
        	}
        	
            String wkt = JTSUtil.convertCoordinatesToString(points);
        	
        	area = JTSUtil.getArea(wkt);
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return area;
    }

	/**
	 * Gives the quadrant of (x1, y1) seen from (x2, y2). A point on either axis through (x2, y2),
	 * or the same point, falls through to FIRST. Example: (-1, 1) seen from the origin is SECOND.
	 */
	public static QUADRANT getQuadrant(Double x1, Double y1, Double x2, Double y2) {
		double deltaY = y1 - y2;
		double deltaX = x1 - x2;
		double angleInRadians = Math.atan(deltaY / deltaX);
		boolean SECOND = deltaX < 0 && deltaY > 0 ? true : false;
		boolean THIRD = deltaX < 0 && deltaY < 0 ? true : false;
		boolean FOURTH = deltaX > 0 && deltaY < 0 ? true : false;
		if (SECOND)
			return QUADRANT.SECOND;
		if (THIRD)
			return QUADRANT.THIRD;
		if (FOURTH)
			return QUADRANT.FOURTH;
		return QUADRANT.FIRST;
	}
	
	/**
	 * Quadrants in counterclockwise order starting from positive x and positive y.
	 */
	public static enum QUADRANT {
		FIRST, SECOND, THIRD, FOURTH;
	}
    
	/**
	 * Truncates the location toward zero to one decimal, then asks JTS whether it lies exactly on
	 * the segment. Example: (2.57, 0.05) becomes (2.5, 0.0), which is on (0,0)-(5,0). The source
	 * and target are not truncated.
	 */
	public static boolean isOnLine(Coordinates location, Coordinates source, Coordinates target) {

		boolean isBetween = false;
		
		if(CGAlgorithms.isOnLine(
				new Coordinate(JTSUtil.trunc(location.getX()), JTSUtil.trunc(location.getY())), 
				new Coordinate[] {
					new Coordinate(source.getX(), source.getY()), 
					new Coordinate(target.getX(), target.getY())
				})
				||
				CGAlgorithms.isOnLine(
						new Coordinate(JTSUtil.trunc(location.getX()), JTSUtil.trunc(location.getY())), 
						new Coordinate[] {
							new Coordinate(target.getX(), target.getY()), 
							new Coordinate(source.getX(), source.getY())
						})
			) {
			isBetween = true;
		}
		
		return isBetween;
	}
	
	/**
	 * Returns true when location lies on the left side of the line from source to target
	 */
	public static boolean isOnLeftOfLine(Coordinates source, Coordinates target, Coordinates location) {
		// computeOrientation returns 1 for a counterclockwise turn. Example: (0,0) to (1,0) with
		// location (0,1) gives 1 and true. Collinear points give 0 and count as not left.
		int result = CGAlgorithms.computeOrientation(
				new Coordinate(source.getX(), source.getY()), 
				new Coordinate(target.getX(), target.getY()), 
				new Coordinate(location.getX(), location.getY()));
		return result==1 ? true : false;
	}

	/**
	 * Rounds to one decimal with Math.round, so .x5 values round upward. Example: 2.345 becomes
	 * 2.3 and -2.35 becomes -2.3. The int cast wraps once value × 10 leaves the int range, about
	 * 2.1e8 in value.
	 */
	public static double round(double value) {

		long tenths = Math.round(value*10);

		return (int)tenths/(double)10;
	}
	
	/**
	 * Truncates toward zero to one decimal, using floor for positive values and ceil otherwise.
	 * Example: 2.57 becomes 2.5 and -2.57 becomes -2.5, while 0 stays 0.
	 */
	public static double trunc(final double n) {

		int nonPositive = (n > 0) ? 0 : 1;

		double result = Math.floor(n*10);

		if(nonPositive == 1) {
			result = Math.ceil(n*10);
		}

		return result/10;
	}
	
	/**
	 * A null string gives area 0. Parse errors are caught, printed and also give 0, so the
	 * declared ParseException does not come from the parse step.
	 */
	public static double getArea(String wkt) throws ParseException {
		
		double area = 0d;
		
		try {
			
			GeometryFactory factory = new GeometryFactory();
			WKTReader reader = new WKTReader(factory);
			
			if(wkt != null) {
				
				area = reader.read(wkt).getArea();
			}

		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return area;
	}
	
	/**
	 * The list must hold Coordinates objects, because the WKT writer casts each element. An empty
	 * or null list makes getCenter return null, and point.getX() then throws NullPointerException.
	 */
	public static Coordinates findCenter(List rawPoints) throws ParseException {
		
			Point point = getCenter(convertCoordinatesToString(rawPoints));
			
			return new Coordinates(point.getX(), point.getY());
	}
	
	/**
	 * Returns the centroid of the parsed geometry, or null when the string is null or cannot be
	 * parsed.
	 */
	private static Point getCenter(String wkt) throws ParseException {
		
		Point center = null;
		
		try {
			
			GeometryFactory factory = new GeometryFactory();
			WKTReader reader = new WKTReader(factory);
			
			if(wkt != null) {
				
				center = reader.read(wkt).getCentroid();
			}

		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return center;
	}
	
	/**
	 * Writes a WKT polygon string with three decimals per value and repeats the first point at the
	 * end. Three points A, B, C become POLYGON ((A,B,C,A)). A null or empty list gives null.
	 */
	public static String convertCoordinatesToString(List coordinates) {
		
		String wkt = null;
		
		Double x = 0d;
		Double y = 0d;
		
		if(coordinates != null && !coordinates.isEmpty()) {
			
			wkt = "POLYGON ((";
			
			for(int i=0; i<coordinates.size(); i++) {
				
				if(i!=0) {
					
					wkt = wkt + ",";
				}
					
				Coordinates coordinate = (Coordinates) coordinates.get(i);
				
				Double pointX = coordinate.getX();
				Double pointY = coordinate.getY();
						
				wkt += NumericUtils.convertDoubleToString(pointX, 3);
				wkt += " "+NumericUtils.convertDoubleToString(pointY, 3);
				
				if(i == 0) {
					
					x = pointX;
					y = pointY;
				}
			}
			
			wkt += ","+NumericUtils.convertDoubleToString(x, 3);
			wkt += " "+NumericUtils.convertDoubleToString(y, 3);
			
			wkt += "))";
		}
		return wkt;
	}
	
	/**
	 * Returns the standard counterclockwise angle of point around center, in radians. Example:
	 * offset (1,1) gives π/4, (-1,1) gives 3π/4, (-1,-1) gives 5π/4 and (1,-1) gives 7π/4.
	 * Straight up gives π/2, straight right gives 2π rather than 0, and the same point gives NaN.
	 */
	public static double calculateRotationAngle(Coordinates center, Coordinates point) {
		
		Double deltaY = point.getY() - center.getY();
		
		Double deltaX = point.getX() - center.getX();
		
		// atan of the plain ratio loses the sign of each axis, so the absolute value keeps only
		// the 0 to 90 degree size. The branches below restore the quadrant from the coordinate
		// comparisons.
		double slopeAngle = Math.abs(Math.toDegrees(Math.atan(deltaY / deltaX)));
		
		double pointAngle = 0d;
		
		if(point.getY() > center.getY()) {
			
			if(point.getX() > center.getX()) {
				
				pointAngle = 360 - slopeAngle;
				
				
			} else {
				
				pointAngle = 180 + slopeAngle;
				
			}
			
		} else {
			
			if(point.getX() > center.getX()) {
				
				pointAngle = slopeAngle;
				
			} else {
				
				pointAngle = 180 - slopeAngle;
				
				
			}
		}
		
		return Math.toRadians(Math.abs(360 - pointAngle));
	}
	
	/**
	 * Returns the acute angle between the line end→start and the x axis, from 0 to π/2, whatever
	 * the direction. Example: offsets (2,1), (-2,1), (2,-1) and (-2,-1) all give atan(0.5) ≈
	 * 0.4636. Vertical gives π/2, horizontal gives 0, and identical points give π.
	 */
	public static double calculateAngleBtwPoints(Coordinates endPoint, Coordinates startPoint) {
		
		Double deltaY = startPoint.getY() - endPoint.getY();
		
		Double deltaX = startPoint.getX() - endPoint.getX();
		
		
		double slopeAngle = Math.toDegrees(Math.atan2(deltaY, deltaX));
		
		// Lifts atan2's negative results into 180..360 when start is below end, so the
		// subtractions below fold every quadrant onto 0..90 degrees.
		if(startPoint.getY() < endPoint.getY()) {
			slopeAngle += 360;
		}
		
		double pointAngle = 0d;
		
		if(startPoint.getY() < endPoint.getY()) {
			
			if(startPoint.getX() > endPoint.getX()) {
				
				pointAngle = 360 - slopeAngle;
				
			} else {
				
				pointAngle = slopeAngle - 180;
				
			}
			
		} else {
			
			if(startPoint.getX() > endPoint.getX()) {
				
				pointAngle = slopeAngle;
				
			} else {
				
				pointAngle = 180 - slopeAngle;
				
			}
		}
		
		return Math.toRadians(pointAngle);
	}
	
	/**
	 * Subtracts the reference from both points in place, so the caller's objects change. The angle
	 * depends only on the difference start minus end, so the shift does not change the result.
	 */
	public static double calculateAngleBtwPoints(Coordinates endPoint, Coordinates startPoint, Coordinates referencePoint) {
		
		endPoint.setX(endPoint.getX() - referencePoint.getX());
		endPoint.setY(endPoint.getY() - referencePoint.getY());
		
		startPoint.setX(startPoint.getX() - referencePoint.getX());
		startPoint.setY(startPoint.getY() - referencePoint.getY());
		
		return calculateAngleBtwPoints(endPoint, startPoint);
	}
	
	/**
	 * Returns the unsigned angle from 0 to π between the two vectors measured from the reference
	 * point, and shifts both input coordinates in place. Example: reference (0,0), end (1,0),
	 * start (0,2) give π/2. A zero-length vector makes cosTheta 0 and so also returns π/2.
	 */
	public static double calculateAngleBtwVectors(Coordinate endVector, Coordinate startVector, Coordinate referenceVector) {
		// Subtract the reference_vector from the end_vector and start_vector to use it as the
	    // origin for calculation
		
		endVector.x = endVector.x - referenceVector.x;
		endVector.y = endVector.y - referenceVector.y;
		startVector.x = startVector.x - referenceVector.x;
		startVector.y = startVector.y - referenceVector.y;
	    
	    // Calculate the magnitude of end_vector and start_vector
		double endMagnitude = Math.sqrt(Math.pow(endVector.x, 2) + Math.pow(endVector.y, 2));
		double startMagnitude = Math.sqrt(Math.pow(startVector.x, 2) + Math.pow(startVector.y, 2));
	    
	    // Calculate the dot product of end_vector and start_vector
		double dotProduct = endVector.x * startVector.x + endVector.y * startVector.y;
	    
	    // Calculate the cosine of the angle between end_vector and start_vector
		double cosTheta = (endMagnitude * startMagnitude) != 0 ? dotProduct / (endMagnitude * startMagnitude) : 0;
	    
	    // Calculate the angle in radians
		return Math.acos(cosTheta);
	}
	
	/**
	 * Approximates the circle with 72 points; the factory takes the diameter as its size, so the
	 * radius is doubled.
	 */
	public static Polygon getCircularGeometry(Coordinate center, Double radius) {
		
		GeometricShapeFactory gf = new GeometricShapeFactory();
		gf.setNumPoints(360/5);
		gf.setSize(radius * 2);
		gf.setCentre(center);

		return gf.createCircle();
	}
	
	/**
	 * Builds a pie-slice polygon whose arc starts at wheelAngle and spans rotationAngle, both in
	 * radians, using the factory's default point count.
	 */
	public static Polygon getCircularSectorGeometry(Coordinate center, Double radius, Double wheelAngle, Double rotationAngle) {
		
		GeometricShapeFactory gf = new GeometricShapeFactory();
		gf.setSize(radius * 2);
		gf.setCentre(center);

		return gf.createArcPolygon(wheelAngle, rotationAngle);
	}
	
	/**
	 * Angle in radians. The line is 1e6 long in total and centred on the point, which is its
	 * midpoint. Example: (0,0) at angle 0 gives (-500000,0) to (500000,0).
	 */
	public static LineString getLine(Coordinate point, Double angle) {
		
		double length = 1000000;
		double endX = point.x + (length * Math.cos(angle)) / 2;
		double endY = point.y + (length * Math.sin(angle)) / 2;
		double startX = point.x - (endX - point.x);
		double startY = point.y - (endY - point.y);
		
		Coordinate[] coordinates = new Coordinate[] {
				new Coordinate(startX, startY),
				new Coordinate(endX, endY)
		};
		
        return new GeometryFactory().createLineString(coordinates);
	}
	
	public static LineSegment getLineSegment(Coordinate point, Double angle, boolean OnlyOneWay) {
		
		double length = 1000000;
		// Cosine and sine go through NumericUtils.trunc with 4 before scaling, so the direction
		// used can differ slightly from the exact angle.
		double cos = NumericUtils.trunc(Math.cos(angle), 4);
		double sin = NumericUtils.trunc(Math.sin(angle), 4);
		double endX = point.x + (length * cos) / 2;
		double endY = point.y + (length * sin) / 2;
		double startX = point.x;
		double startY = point.y;
		// With OnlyOneWay the segment starts at the point and runs 5e5 along the angle. Otherwise
		// it is mirrored through the point to a centred 1e6 segment.
		if(!OnlyOneWay) {
		
			startX = startX - (endX - point.x);
			startY = startY - (endY - point.y);

		}
		return new LineSegment(
				new Coordinate(startX, startY),
				new Coordinate(endX, endY)
				);
	}
	
	/**
	 * Same as the three-argument overload with OnlyOneWay false: a 1e6-long segment centred on the
	 * point, angle in radians.
	 */
	public static LineSegment getLineSegment(Coordinate point, Double angle) {
			
		double length = 1000000;
		double cos = NumericUtils.trunc(Math.cos(angle), 4);
		double sin = NumericUtils.trunc(Math.sin(angle), 4);
		double endX = point.x + (length * cos) / 2;
		double endY = point.y + (length * sin) / 2;
		double startX = point.x - (endX - point.x);
		double startY = point.y - (endY - point.y);
		
		return new LineSegment(
				new Coordinate(startX, startY),
				new Coordinate(endX, endY)
				);
	}
	
	/**
	 * Total length is split evenly around the point. Example: (0,0), angle 0 and length 10 give
	 * (-5,0) to (5,0).
	 */
	public static LineSegment getLineSegment(Coordinate point, Double angle, Double length) {
		
		double cos = NumericUtils.trunc(Math.cos(angle), 4);
		double sin = NumericUtils.trunc(Math.sin(angle), 4);
		double endX = point.x + (length * cos) / 2;
		double endY = point.y + (length * sin) / 2;
		double startX = point.x - (endX - point.x);
		double startY = point.y - (endY - point.y);

		return new LineSegment(
				new Coordinate(startX, startY),
				new Coordinate(endX, endY)
				);
	}
	
	/**
	 * Places the first point at radius along angle (radians) from the centre. Type "LINE_SINGLE"
	 * returns first point to centre. Any other type adds the diametrically opposite point, giving
	 * a three-point line through the centre.
	 */
	public static LineString getLine(Coordinate centerPoint, double radius, double angle, String type) {
		Coordinate firstPoint =  new Coordinate(centerPoint.x + getXValue(radius, angle), centerPoint.y + getYValue(radius, angle));
		List<Coordinate> coordinates = null;
		Coordinate lastPoint = null;
		
		if(type.equals("LINE_SINGLE")) {
			
			 return new GeometryFactory().createLineString(new Coordinate[] {firstPoint, centerPoint});
		}else {
			double opposite = 0.0;
			
			// The opposite direction adds π below 180 degrees and subtracts π otherwise. Example:
			// centre (0,0), radius 10, angle 0 gives (10,0), (0,0), then about (-10,0).
			if (Math.toDegrees(angle) < 180) {
				opposite = Math.toRadians(Math.toDegrees(angle) + 180);
			} else {
				opposite = Math.toRadians(Math.toDegrees(angle) - 180);
			}
			lastPoint =  new Coordinate(centerPoint.x + getXValue(radius, opposite), centerPoint.y + getYValue(radius, opposite));
			 return new GeometryFactory().createLineString(new Coordinate[] {firstPoint, centerPoint, lastPoint});
		}
	}
	
	/**
	 * Polar-to-Cartesian x offset; the angle is in radians.
	 */
	public static Double getXValue(Double radius, Double wheelAngle) {
		return radius * Math.cos(wheelAngle);
	}
	
	public static Double getYValue(Double radius, Double wheelAngle) {
		return radius * Math.sin(wheelAngle);
	}
	
	/**
	 * Shrinks the terrain polygon inward by interior, using buffer with quadrant segments 0 and
	 * end-cap style 3 (square). An inset larger than half the plot's width gives an empty
	 * geometry.
	 */
	public static Geometry getInternal(ITerrainBound terrain, double interior) {
		
		Geometry geom = getGeometry(terrain);
		
		return geom.buffer(-interior, 0, 3);
	}
	
	/**
	 * Rebuilds the terrain polygon from the helper's point list through seven-decimal WKT, not
	 * from terrain.getGeometry().
	 */
	public static Geometry getGeometry(ITerrainBound terrain) {
		
		List<Coordinates> coordinates = NetworkHelper.getPointsOfTerrain(terrain);
		
		return getGeometryFromCoordinates(coordinates);		
	}
	
	/**
	 * Returns the first geometry that contains the point. The first list element decides whether
	 * the list holds terrains or geometries, and any other type gives null. JTS contains excludes
	 * the boundary, so a point on an edge matches nothing.
	 */
	public static Geometry isInside(Double x, Double y, List geoms) {
		
		Geometry result = null;
		
		if(geoms != null && !geoms.isEmpty()) {
			
			List<Geometry> geometries = new ArrayList<Geometry>();
			
			if (geoms.get(0) instanceof ITerrainBound) {
			
				for(ITerrainBound terrain : (List<ITerrainBound>) geoms) {
					
					geometries.add(terrain.getGeometry());
				}
			}
			else if(geoms.get(0) instanceof Geometry) {
				geometries = (List<Geometry>)geoms;
			}
			else {
				return result;
			}

			Point point = convertCoordToPoint(new Coordinate(x, y));

			for(Geometry geom: geometries) {

				if(geom.contains(point)) {

					result = geom;
					break;
				}
			}
		}
		return result;
	}
	
    public static Double calculatePlotSlope(ITerrainBound terrain, Double rotationAngle) {
       
        // Here rotationAngle is in degrees and converted below. A null terrain or empty geometry
        // gives null, as do fewer than two intersections.
        if(terrain == null || terrain.getGeometry().isEmpty()) {

            return null;
        }	
        Point centroid = terrain.getGeometry().getCentroid();

        LineSegment lineSegment = getLineSegment(new Coordinate(centroid.getX(), centroid.getY()), Math.toRadians(rotationAngle));

        List<Coordinate> intersections = Intersector.findIntersection(terrain.getGeometry(), lineSegment);

        if(intersections.size() < 2) {

            return null;
        }
        // Uses the first two intersection points in the order Intersector returns them, and that
        // order sets the slope's sign. calculateSlope also writes z values onto these two
        // intersection coordinates.
        return calculateSlope(intersections.get(0), intersections.get(1));
    }
	
	public static Geometry getGeometryFromCoordinates(List<Coordinates> coordinates) {
		
		// An empty or null list makes coordinatesToJTSCoordinates return null, so the toArray call
		// throws NullPointerException.
		List<Coordinate> coords = coordinatesToJTSCoordinates(coordinates);
		
		return getGeometry(coords.toArray(new Coordinate[coords.size()]));
	}
	
	public static Geometry getInternal(Geometry geom, double interior) {
		
		Geometry result = null;
		
		// Every vertex of every ring or part goes into one WKT ring, so holes and multiple parts
		// are flattened before the inward buffer.
		result = getGeometry(geom.getCoordinates());
		
		result = result.buffer(-interior, 0, 3);

		return result;
	}
	
	public static Envelope getEnvelope(List<INode> nodes) {
		
		List<Coordinate> coordinates = new ArrayList<Coordinate>();
		// Two placeholder coordinates receive the minimum and maximum in place from
		// getMinMaxNodePositions; their order, min first, builds the envelope.
		coordinates.add(new Coordinate());
		coordinates.add(new Coordinate());
		
		getMinMaxNodePositions(nodes, coordinates);
		
		return new Envelope(coordinates.get(0), coordinates.get(1));
	}
	
	public static Envelope getEnvelopeFromCoordinates(List<Coordinate> coordinates) {
		
		// An empty list leaves all four bounds null, and unboxing them into a Coordinate throws
		// NullPointerException.
		Double minX = null, minY = null, maxX = null, maxY = null;

		for(Coordinate coordinate : coordinates) {
		
			if (minX == null || coordinate.x < minX) {

				minX = coordinate.x;
			}
			if (minY == null || coordinate.y < minY) {

				minY = coordinate.y;
			}
			if (maxX == null || coordinate.x > maxX) {

				maxX = coordinate.x;
			}
			if (maxY == null || coordinate.y > maxY) {
				maxY = coordinate.y;
			}
		}
		
		Coordinate first =  new Coordinate(minX, minY);
		
		Coordinate second =  new Coordinate(maxX, maxY);
		
		return new Envelope(first, second);
	}
	
    /**
     * Writes the bounds into the two supplied coordinates, minimum at index 0 and maximum at index
     * 1. An empty node list leaves them null, and assigning null to the double fields throws
     * NullPointerException.
     */
    private static void getMinMaxNodePositions(List<INode> nodes, List<Coordinate> minMaxNodePos) {
		
		Double minX=null, minY=null, maxX=null, maxY=null;

		Coordinates coords=null;

		for(INode node: nodes) {
			
			if (minX==null || node.getX() < minX) {
				
				minX = node.getX();
			}
			
			if (minY==null || node.getY() < minY) {
				
				minY = node.getY();
			}
			
			if (maxX==null || node.getX() > maxX) {
				
				maxX = node.getX();
			}
			
			if (maxY==null || node.getY() > maxY) {
				
				maxY = node.getY();
			}
		}
		
		minMaxNodePos.get(0).x = minX; //min 
		minMaxNodePos.get(0).y = minY;
		minMaxNodePos.get(1).x = maxX; //max 
		minMaxNodePos.get(1).y = maxY;
	}
    
    /**
     * The coordinates must already form a closed ring, first equal to last, because JTS rejects an
     * unclosed shell.
     */
    public static Polygon getPolygon(Coordinate[] coordinates) {
    	
    	GeometryFactory geomFactory = new GeometryFactory();
    	
    	return geomFactory.createPolygon(coordinates);
    }
    
    /**
     * Same WKT route as the Coordinates version but with seven decimals; the extra closing point
     * makes an already closed input end with a repeated vertex.
     */
    public static Geometry getGeometry(Coordinate[] coordinates) {
    	
		String wkt = convertCoordinatesToString(coordinates);
		
		Geometry geometry = null;
		
		GeometryFactory factory = new GeometryFactory();
		
		WKTReader reader = new WKTReader(factory);
		
		// Leer el wkt
		try {
			
			geometry = reader.read(wkt);

		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return geometry;
	}
    
    public static Geometry getGeometry(List<Coordinate> coordinates) {
    	
    	return getGeometry(coordinates.toArray(new Coordinate[0]));
    }
    
    public static boolean isOnLine(Coordinate location, Coordinate source, Coordinate target) {

		boolean isBetween = false;
		
		// Truncates only the location to one decimal toward zero before the exact on-segment test,
		// as in the Coordinates overload.
		if(CGAlgorithms.isOnLine(
				new Coordinate(JTSUtil.trunc(location.x), JTSUtil.trunc(location.y)), 
				new Coordinate[] {
					new Coordinate(source.x, source.y), 
					new Coordinate(target.x, target.y)
				})
				||
				CGAlgorithms.isOnLine(
						new Coordinate(JTSUtil.trunc(location.x), JTSUtil.trunc(location.y)), 
						new Coordinate[] {
							new Coordinate(target.x, target.y), 
							new Coordinate(source.x, source.y)
						})
			) {
			isBetween = true;
		}
		
		return isBetween;
	}
    
    /**
     * Seven-decimal twin of the list writer; getGeometry(Coordinate[]) relies on it appending the
     * first point to close the ring.
     */
    public static String convertCoordinatesToString(Coordinate[] coordinates) {
		
		String wkt = null;
		
		Double x = 0d;
		Double y = 0d;
		
		if(coordinates != null && coordinates.length != 0) {
			
			wkt = "POLYGON ((";
			
			for(int i=0; i<coordinates.length; i++) {
				
				if(i!=0) {
					
					wkt = wkt + ",";
				}
					
				Coordinate coordinate = coordinates[i];
				
				Double pointX = coordinate.x;
				Double pointY = coordinate.y;
						
				wkt += NumericUtils.convertDoubleToString(pointX, 7);
				wkt += " "+NumericUtils.convertDoubleToString(pointY, 7);
				
				if(i == 0) {
					
					x = pointX;
					y = pointY;
				}
			}
			
			wkt += ","+NumericUtils.convertDoubleToString(x, 7);
			wkt += " "+NumericUtils.convertDoubleToString(y, 7);
			
			wkt += "))";
		}
		return wkt;
	}
    
    /**
     * Distance from corner to the infinite line through source and target. For example, (0,0),
     * (10,0) and corner (3,4) give 40/10 = 4. When source equals target, the line length is 0
     * and the division has no finite result.
     */
    public double pointToLineDistance(Coordinates source, Coordinates target, Coordinates corner) {

		double lineLength = Math.sqrt((target.getX() - source.getX()) * (target.getX() - source.getX()) + (target.getY() - source.getY()) * (target.getY() - source.getY()));

		return Math.abs((corner.getX() - source.getX()) * (target.getY() - source.getY()) - (corner.getY() - source.getY()) * (target.getX() - source.getX())) / lineLength;
	}
    
    /**
	 * Point on the segment (x1, y1)-(x2, y2) that divides it in the ratio of the
	 * distances from (x3, y3) to both ends.
	 */
	public static Coordinates getColinearCoordinate(double x1, double y1, double x2, double y2, double x3, double y3) {

		double x = 0.0;
		double y = 0.0;
		
		double distanceToFirst = getLength(x1, y1, x3, y3);
		double distanceToSecond = getLength(x2, y2, x3, y3);
		
		x = (distanceToFirst*x2 + distanceToSecond*x1)/(distanceToFirst + distanceToSecond); 
		y = (distanceToFirst*y2 + distanceToSecond*y1)/(distanceToFirst + distanceToSecond); 
		
		return new Coordinates(x, y);
	}
	
	public static Coordinates getMidPoint(double x1, double y1, double x2, double y2) {

		double midX = 0.0;
		double midY = 0.0;
		
		midX = (x1 + x2)/2.0; 
		midY = (y1 + y2)/2.0;
		
		return new Coordinates(midX, midY);
	}

	public static double getLength(double x1, double y1, double x2, double y2) {

		return Math.sqrt(
				((y1 - y2) * (y1 - y2)) + ((x1 - x2) * (x1 - x2)));
	}
	
	/**
	 * Builds consecutive segments that share Coordinate objects: each segment's end is the next
	 * segment's start, so changing one moves both. A single point gives an empty list, and null or
	 * empty gives null.
	 */
	public static List<LineSegment> getLineGeometries(List<Coordinates> coordinates) {
    	
    	List<LineSegment> segments = null;
    	
    	if(coordinates != null && coordinates.size() > 0) {
    		
    		segments = new ArrayList<LineSegment>();
    		
    		Coordinate pointOfOrigin = new Coordinate(coordinates.get(0).getX(), coordinates.get(0).getY());
    		
    		for(int i = 1; i < coordinates.size(); i++) {
    			
    			Coordinate destinationPoint = new Coordinate(coordinates.get(i).getX(), coordinates.get(i).getY());
    			
    			segments.add(new LineSegment(pointOfOrigin, destinationPoint));
    			
    			pointOfOrigin = destinationPoint;
    		}
    	}
    	return segments;
    }
	
	/**
	 * Wraps all points as one segment string with no attached data; null or empty input gives
	 * null.
	 */
	public static BasicSegmentString getSegmentGeometries(List<Coordinates> coordinates) {
    	
		BasicSegmentString segmentString = null;
		
    	if(coordinates != null && coordinates.size() > 0) {
    		
			Coordinate[] coords = new Coordinate[coordinates.size()];

			int i = 0;
			
			for(Coordinates coordinate : coordinates) {
				
				coords[i] = new Coordinate(coordinate.getX(), coordinate.getY());
				i++;
			}
			
			segmentString = new BasicSegmentString(coords, null);
    	}
    	return segmentString;
    }
	
	public static LineSegment getLineGeometry(IEdge edge) {
		
		INode source = edge.getSource();
		
		INode target = edge.getTarget();
		
		
		Coordinate pointOfOrigin = new Coordinate(source.getX(), source.getY());
		
		Coordinate destinationPoint = new Coordinate(target.getX(), target.getY());

		return new LineSegment(pointOfOrigin, destinationPoint);
	}
	
	public static LineSegment getLineGeometry(Coordinates source, Coordinates target) {
		
		Coordinate pointOfOrigin = new Coordinate(source.getX(), source.getY());
		
		Coordinate destinationPoint = new Coordinate(target.getX(), target.getY());

		return new LineSegment(pointOfOrigin, destinationPoint);
	}
	
	/**
	 * Returns null, not an empty list, for null or empty input; getGeometryFromCoordinates and
	 * getLineStringFromCoordinates do not check for that.
	 */
	public static List<Coordinate> coordinatesToJTSCoordinates(List<Coordinates> coordinates) {
    	
		List<Coordinate> jtsCoordinates = null;
		
    	if(coordinates  != null && coordinates.size() > 0) {
    		
    		jtsCoordinates = new ArrayList<Coordinate>();
    		
    		for(int i=0; i < coordinates.size(); i++) {
    			
    			jtsCoordinates.add(new Coordinate(coordinates.get(i).getX(), coordinates.get(i).getY()));
    		}
    	}
    	return jtsCoordinates;
	}
	
	public static Point i2dPlaceableToJTSPoint(I2DCartesianPlaceable coordinate) {
		
		Point point = null;
		
		if(coordinate != null) {
			
			point = new Point(
					new Coordinate(coordinate.getX(), coordinate.getY()), 
					new PrecisionModel(), 0);
		}
		return point;
	}
	
	/**
	 * Builds a two-point line from the edge's source to its target, with a floating precision
	 * model and SRID 0.
	 */
	public static LineString getLineString(IEdge edge) {
		
		// The session lookup and cast run on every call; a session value that is not an INetwork
		// makes the cast throw ClassCastException.
		Object rawModel = SessionFactory.getSessionInstance().getParameterCurrentValue("network_model");
		
		INetwork networkModel = (INetwork) rawModel;
		
		INode source = edge.getSource();
		
		INode target = edge.getTarget();
		
		Coordinate[] coordinates = new Coordinate[] {
				new Coordinate(source.getX(), source.getY()), 
				new Coordinate(target.getX(), target.getY())
		};
		
		return new LineString(coordinates, new PrecisionModel(), 0);
	}
	
	/**
	 * Euclidean 2D distance; the same formula is repeated for I2DCartesianPlaceable and Coordinate
	 * below.
	 */
	public static double getDistance(Coordinates sourceCoordinates, Coordinates targetCoordinates) {
		
		double x1 = sourceCoordinates.getX();
		double y1 = sourceCoordinates.getY();
		double x2 = targetCoordinates.getX();
		double y2 = targetCoordinates.getY();
		
		return Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2), 0.5);
	}
	
	/**
	 * Returns 0 when the point lies inside the terrain polygon, and null when the terrain, the
	 * point or the terrain's geometry is null.
	 */
	public static Double getDistance(ITerrainBound terrain, I2DCartesianPlaceable coord) {
		
		if(terrain != null && coord != null && terrain.getGeometry() != null) {
			
			return convertCoordToPoint(coord).distance(terrain.getGeometry());
		
		}
		
		return null;
	}
	
	public static List<Coordinate> getNearestPoints(Geometry sourceGeometry, Geometry targetGeometry) {
	    
		// DistanceOp gets the target first, so index 0 of the result lies on targetGeometry and
		// index 1 on sourceGeometry. The returned list has a fixed size.
		DistanceOp distanceOp = new DistanceOp(targetGeometry, sourceGeometry);
		
		Coordinate[] nearestPoints = distanceOp.nearestPoints();
		
		return Arrays.asList(nearestPoints);
	}
	
	public static double getDistance(I2DCartesianPlaceable sourceCoordinates, I2DCartesianPlaceable targetCoordinates) {
		
		double x1 = sourceCoordinates.getX();
		double y1 = sourceCoordinates.getY();
		double x2 = targetCoordinates.getX();
		double y2 = targetCoordinates.getY();
		
		return Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2), 0.5);
	}
	
	public static double getDistance(Coordinate source, Coordinate target) {
		double x1 = source.x;
		double y1 = source.y;
		double x2 = target.x;
		double y2 = target.y;
		return Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2), 0.5);
	}
	
	public static Geometry getGeometry(String wkt) throws ParseException {
		
		Geometry geometry = null;
		
		try {
			GeometryFactory factory = new GeometryFactory();
			WKTReader reader = new WKTReader(factory);
			if(wkt != null) {
				geometry = reader.read(wkt);
			}
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return geometry;
	}
	
	/**
	 * A null coordinate gives a null point rather than an empty one.
	 */
	public static Point convertCoordToPoint(Coordinate coord) {
		
		Point point = null;
		
		if(coord != null) {
			
			point = new Point(coord, new PrecisionModel(), 0);
		}
		return point;
	}
	
	public static Point convertCoordToPoint(I2DCartesianPlaceable coord) {
		
		Point point = null;
		
		if(coord != null) {
			
			point = new Point(
					new Coordinate(coord.getX(), coord.getY()), 
					new PrecisionModel(), 0);
		}
		return point;
	}
	
	/**
	 * Compares exact x and y against every coordinate of every ring, with no tolerance.
	 */
	public static boolean pointOnVertex(Geometry polygon, Coordinate location) {
		
		boolean onVertex = false;
		
		Coordinate[] vertices = polygon.getCoordinates();
		
		for(Coordinate vertex : vertices) {
			
			if(vertex.x == location.x && vertex.y == location.y) {
				
				onVertex = true;
				break;
			}
		}
		return onVertex;
	}
	
	/**
	 * Returns true when the location sits on a vertex, or exactly on an edge between consecutive
	 * coordinates. Example: square (0,0),(4,0),(4,4),(0,4) with location (4,2) matches the
	 * vertical edge, and (2,0) matches the horizontal one. All comparisons are exact.
	 */
	public static boolean pointInBonduary(Geometry polygon, Coordinate location) {
		
		boolean inBonduary = false;
		
		if(pointOnVertex(polygon, location)) {
			
			return true;
		}
		
		Coordinate[] vertices = polygon.getCoordinates();
		
		Coordinate pointI = vertices[0], pointJ = null;
		
		for(int i = 1; i < vertices.length; i++) {
			
			if(i > 1) {
				
				pointI = vertices[i - 1];
			}
			
			pointJ = vertices[i];
			
			// Horizontal edges are handled here because the intercept formula below would divide
			// by a zero y difference.
			if(pointI.y == pointJ.y && pointI.y == location.y 
					&& location.x > min(pointI.x, pointJ.x) 
					&& location.x < max(pointI.x, pointJ.x)) {
				
				return true;
			}
			
			// The half-open y range (min, max] keeps a shared vertex from matching both adjacent
			// edges.
			if(location.y > min(pointI.y, pointJ.y) 
					&& location.y <= max(pointI.y, pointJ.y) 
					&& location.x <= max(pointI.x, pointJ.x) 
					&& pointI.y != pointJ.y) {
				
				double xIntercept = (location.y - pointI.y) * (pointJ.x - pointI.x) / (pointJ.y - pointI.y) + pointI.x;
				
				if(xIntercept == location.x) {
					
					return true;
				}
			}
		}
		return inBonduary;
	}
	
	/**
	 * Boundary points count as inside. Otherwise it casts a ray toward +x and flips the parity at
	 * each edge crossing. Example: square (0,0)-(4,4) with (2,2) crosses only the edge at x = 4,
	 * so it is inside.
	 */
	public static boolean pointInPolygon(Geometry polygon, Coordinate location) {
		
		boolean inPolygon = false;
		
		Coordinate[] vertices = polygon.getCoordinates();
		
		if(pointInBonduary(polygon, location)){
			
			return true;
		}

		Coordinate pointI = vertices[0], pointJ = null;

		// Running to length with a modulo pairs the last coordinate with the first. For a closed
		// ring that pair has equal y and is skipped by the y-difference check.
		for(int i = 1; i <= vertices.length; i++) {

			pointJ = vertices[i % vertices.length];
			
			if(location.y > min(pointI.y, pointJ.y) 
					&& location.y <= max(pointI.y, pointJ.y) 
					&& location.x <= max(pointI.x, pointJ.x) 
					&& pointI.y != pointJ.y) {
				
				double XIntersection = (location.y - pointI.y) * (pointJ.x - pointI.x) / (pointJ.y - pointI.y) + pointI.x;
				
				// A vertical edge always counts as a crossing once the range checks pass, without
				// computing the intercept.
				if (pointI.x == pointJ.x || location.x <= XIntersection) {

					inPolygon = !inPolygon;
				}
	        }
			pointI = pointJ;
		}

		if(!inPolygon) {
			
			Point point = convertCoordToPoint(location);
			
			return polygon.getEnvelope().within(point);
		}
		return inPolygon;
	}
		
	private static double min(double x, double y) {
		
		if(x < y) {
			
			return x;
		}
		return y;
	}
	
	private static double max(double x, double y) {
		
		if(x > y) {
			
			return x;
		}
		return y;
	}
	
    /**
     * JTS requires zero or at least two points, so a single coordinate throws
     * IllegalArgumentException.
     */
    public static LineString getLineString(List<Coordinate> coordinates) {

		Coordinate[] tempJTSCoords = coordinates.toArray(new Coordinate[0]); 
		
		return new LineString(tempJTSCoords, new PrecisionModel(), 0);
	}
    
    /**
     * A null or empty list throws NullPointerException, because the converter returns null.
     */
    public static LineString getLineStringFromCoordinates(List<Coordinates> coordinates) {

		Coordinate[] tempJTSCoords = coordinatesToJTSCoordinates(coordinates).toArray(new Coordinate[0]); 
		
		return new LineString(tempJTSCoords, new PrecisionModel(), 0);
	}
    
    /**
     * True only when the interiors meet: crossing or collinear overlapping edges count, while
     * edges that only share an endpoint merely touch and give false.
     */
    public static boolean isEdgesIntersect(INetworkEdge aEdge, INetworkEdge bEdge) {
		
		LineString lsA = JTSUtil.getLineString(aEdge);
		
		LineString lsB = JTSUtil.getLineString(bEdge);
		
		if(lsA.intersects(lsB) && !lsA.touches(lsB)) {
			
			return true;
		}
		return false;
	}
    
    public static boolean containsCoordinate(List<Coordinate> coordinates, Coordinate actualCoordinate) {
		
		Double SIlengthFactor = Activator.getDefault().getmSystemConverter().fromSILengthFactor();
		
		boolean contains = false;
		
		// The 0.01 tolerance is multiplied by the converter's fromSILengthFactor. The check is a
		// per-axis box with strict bounds: with factor 1, (1,1) matches (1.005,1.009) but not
		// (1.01,1).
		double epsilon = 0.01 * SIlengthFactor;
		
		for(Coordinate coordinate : coordinates) {
			
			double deltaX = Math.abs(coordinate.x - actualCoordinate.x);
			double deltaY = Math.abs(coordinate.y - actualCoordinate.y);

			if(deltaX < epsilon && deltaY < epsilon) {
				
				contains = true;
				break;
			}
		}
		
		return contains;
	}
    
    /**
     * Elements must be ITerrainBound; the loop stops at the first terrain whose polygon contains
     * the point, or whose boundary or vertex it lies on.
     */
    public static boolean insideAreas(Collection terrains, Coordinates coordinates) {
		
		boolean contains = false;
		
		Coordinate coordinate = new Coordinate(coordinates.getX(), coordinates.getY());
		
		Geometry geometry = null;
		
		Iterator it = terrains.iterator();
		
		while(it.hasNext()) {
			
			ITerrainBound terrain = (ITerrainBound)it.next();
			
			geometry = terrain.getGeometry();
			
			if(JTSUtil.pointInPolygon(geometry, coordinate)) {
				
				contains = true;
				break;
			}
			
			if(JTSUtil.pointInBonduary(geometry, coordinate)) {
				
				contains = true;
				break;
			}
			
			if(JTSUtil.pointOnVertex(geometry, coordinate)) {
				
				contains = true;
				break;
			}
		}
		
		return contains;
	}
    
    /**
     * Extends 1e6 each way from the point, 2e6 in total, unlike getLine's 1e6 total. Example:
     * (0,0) at angle 0 gives (-1e6,0) and (1e6,0).
     */
    public static List<Coordinate> getLineCoordinates(Coordinate intersectionPoint, double angle) {

		List<Coordinate> coordinates = new LinkedList<Coordinate>();

		double radius = 1000000;
		
		double cos = Math.cos(angle)*radius;
		double sin = Math.sin(angle)*radius;
		
		coordinates.add(new Coordinate(intersectionPoint.x - cos, intersectionPoint.y -sin));
		coordinates.add(new Coordinate(intersectionPoint.x + cos, intersectionPoint.y + sin));

		return coordinates;
	}
    
    public static LineSegment convertToSegment(LineString line) {
		
		// Uses only the first two vertices; any further vertices are ignored.
		return new LineSegment(line.getCoordinateN(0), line.getCoordinateN(1));
	}
	
	public static LineString convertToSegment(LineSegment line) {
    	
		List<Coordinate> coordinates = new LinkedList<Coordinate>();

    	coordinates.add(new Coordinate(line.p0.x, line.p0.y));
    	coordinates.add(new Coordinate(line.p1.x, line.p1.y));

    	Coordinate[] tempJTSCoords = coordinates.toArray(new Coordinate[0]); 

		LineString tempJTSGeometry = new GeometryFactory().createLineString(tempJTSCoords);

		// Snaps the copy to the scale-3 grid, multiples of 1/3, so the returned endpoints can
		// differ from the segment's.
		return (LineString) SimpleGeometryPrecisionReducer.reduce(tempJTSGeometry, new PrecisionModel(3));
	}
	
	public static boolean equals(LineSegment line1, LineSegment line2) {
		
		return equals(line1, line2, null);
	}
	
	/**
	 * Direction does not matter: segments match when the ends agree in either order, each within
	 * epsilon.
	 */
	public static boolean equals(LineSegment line1, LineSegment line2, Double epsilon) {
		
		if(equals(line1.p0, line2.p0, epsilon) && equals(line1.p1, line2.p1, epsilon)) {
			
			return true;
		}
		else if(equals(line1.p0, line2.p1, epsilon) && equals(line1.p1, line2.p0, epsilon)) {
			
			return true;
		}
		return false;
	}
	
	public static boolean equals(Coordinate coord1, Coordinate coord2) {
		
		return equals(coord1, coord2, null);
	}
	
	/**
	 * A null epsilon means 0.0001. The test is a per-axis inclusive box, not a Euclidean distance,
	 * so (0,0) equals (0.0001,0.0001).
	 */
	public static boolean equals(Coordinate coord1, Coordinate coord2, Double epsilon) {
		
		if(epsilon == null) {

			epsilon = 0.0001;
		}
		
		return (Math.abs(coord1.x - coord2.x) <= epsilon && Math.abs(coord1.y - coord2.y) <= epsilon);
	}
	
	/**
	 * Moves every point by distance along the left-hand unit normal of the target line, changing
	 * the given points in place. Example: target (0,0)-(10,0) with distance 2 adds 2 to each y.
	 * This is the opposite side from createParallelLineSegment. A zero-length target gives NaN.
	 */
	public static void parallelShift(LineSegment targetLine, List<I2DCartesianPlaceable> points, Double distance) {
		
		double x1 = targetLine.p1.x - targetLine.p0.x;
        
        double y1 = targetLine.p1.y - targetLine.p0.y;

        double length = Math.sqrt(x1 * x1 + y1 * y1);
        
        double dx = -y1 / length;
        
        double dy = x1 / length;
        
        // All new positions are computed before any point is written. If the list holds the same
        // object twice, it is still shifted only once.
        List<I2DCartesianPlaceable> newPoints = new LinkedList<I2DCartesianPlaceable>();
        
        for (int i = 0; i < points.size(); i++) {
        	
        	I2DCartesianPlaceable original = points.get(i);
            
        	x1 = original.getX();
            
        	y1 = original.getY();
        	
        	x1 = x1 + dx * distance;
            
        	y1 = y1 + dy * distance;
        	
        	Coordinates shifted = new Coordinates(Double.valueOf(x1), Double.valueOf(y1));
        	
        	newPoints.add(shifted);
        }
        
        for (int i = 0; i < points.size(); i++) {
            
        	I2DCartesianPlaceable original = points.get(i), shifted =  newPoints.get(i);
        	
        	original.setX(shifted.getX());
            
        	original.setY(shifted.getY());
        }
	}
	
	/**
	 * Compares the directions p1→p2 and p2→p3; angles within tolerance degrees of 0 (straight on)
	 * or 180 (turning back) count as aligned. Example: (0,0),(1,0),(2,0.01) turns about 0.57
	 * degrees, which passes a tolerance of 1.
	 */
	public static boolean areAlligned(I2DCartesianPlaceable p1, I2DCartesianPlaceable p2, 
			I2DCartesianPlaceable p3, double tolerance) {
	    double x1 = p1.getX();
	    double y1 = p1.getY();
	    double x2 = p2.getX();
	    double y2 = p2.getY();
	    double x3 = p3.getX();
	    double y3 = p3.getY();

	    double v1x = x2 - x1;
	    double v1y = y2 - y1;

	    double v2x = x3 - x2;
	    double v2y = y3 - y2;

	    double dotProduct = v1x * v2x + v1y * v2y;
	    double v1Length = Math.sqrt(v1x * v1x + v1y * v1y);
	    double v2Length = Math.sqrt(v2x * v2x + v2y * v2y);

	    // A repeated point gives no direction, so it is reported as not aligned rather than
	    // dividing by zero.
	    if (v1Length == 0 || v2Length == 0) {
	        return false;
	    }

	    double cosineTheta=dotProduct / (v1Length * v2Length);
	    	    
	    // Clamp to [-1, 1] to keep acos defined despite rounding errors
	    double angle=Math.toDegrees(Math.acos(Math.max(-1, Math.min(1,cosineTheta))));
	    
	    
	 // Comprobar si el ángulo es cercano a 0 o 180 grados para determinar si están alineados
	    if ((Math.abs(angle - 180) <= tolerance) || (Math.abs(angle - 0) <= tolerance)) {
	        return true;
	    } else {
	        return false;
	    }
	}
}
