/*
 * Lays out lateral rows over a sector geometry and picks an emitter point path along them.
 * computeSectorPoints fixes the main line, which for net type 11 comes from a line through a
 * rotation center across the envelope. It fills the envelope with lines at the lateral angle
 * spaced by rowSpacing and stores them in the sector descriptor or the session. It then hands them
 * to computeLinePoints or, for net type 32, computeAlternateLinePoints. Both builders assemble
 * four candidate paths from the row crossings and return the shortest.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.session.SessionFactory;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.intersection.Intersector;
import com.sylevik.geometricapi.service.SectorGeometricInfo;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.descriptors.SectorDescriptorFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.Point;

public class SectorLinePlanner {

	private Double emitterSpacing, rowSpacing;
	private Integer netType;
	private boolean zeroOffset;
	private boolean enabled=true;
	/**
	 * Session parameter that receives the lateral lines when computeSectorPoints gets no sector
	 * descriptor.
	 */
	private static final String sessionParameterName;
	static {
		// decodes the session parameter name
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 7) {
			case 0:
				key = 53;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 76;
				break;
			case 3:
				key = 55;
				break;
			case 4:
				key = 125;
				break;
			case 5:
				key = 85;
				break;
			default:
				key = 63;
				break;
			}
			chars[i] = (char) (chars[i] ^ (11 ^ key));
			i++;
		}
		sessionParameterName = new String(chars).intern();
	}
	
	/**
	 * Copies the spacings and net type from the info; a null offset throws when unboxed.
	 */
	public SectorLinePlanner(SectorGeometricInfo info) {
		super();
		this.emitterSpacing = info.getEmitter_spacing();
		this.rowSpacing = info.getRow_spacing();
		this.netType = info.getNetType();
		this.zeroOffset = info.getOffset().doubleValue()==0;
	}
	
	/***
	 * This method gets the boundary coordinates of the geometry.
	 * 
	 * @param geometry The geometry for which the boundary coordinates are to be
	 *                 obtained.
	 * @param angle    The angle used for finding the intersection points.
	 * @return Two {@link Coordinate}s, the one with the smaller x first.
	 */
	public Coordinate[] getBoundaryCoordinates(Geometry geometry, double angle) {
		Coordinate coordStart = null;
		Coordinate coordEnd = null;
		Coordinate[] coordinates = geometry.getCoordinates();
		JTSUtil.getEdges(geometry);
		// The last coordinate is skipped, since in a closed ring it repeats the first. A line
		// through a vertex at the angle that meets the geometry at most once marks that vertex. A
		// vertex whose line meets it exactly twice becomes the end only if it lies at least 0.1 of
		// rowSpacing from the start and not on the start's line at that angle.
		for (int i = 0; i < coordinates.length - 1; i++) {
			List<Coordinate> intersections = Intersector
					.findIntersection(geometry,
							JTSUtil.getLineSegment(coordinates[i], angle));
			if(intersections!=null){
				if (intersections.size() <= 1) {
					if (coordStart == null)
						coordStart = coordinates[i];
					else if (coordEnd == null)
						coordEnd = coordinates[i];
				}
				if (intersections.size() == 2) {
					if (coordStart == null)
						coordStart = coordinates[i];
					else if (coordEnd == null && !(JTSUtil.getDistance(coordStart, coordinates[i]) < 0.1*rowSpacing)
							&& !isSameAngle(angle, coordStart, coordinates[i]))
						coordEnd = coordinates[i];
				}
			}
			
		}
		if (coordStart == null || coordEnd == null) {
			// rows along several parts of the boundary (a U's prongs) qualify no vertex: the vertices
			// lowest and highest across the rows are taken
			coordStart = coordEnd = coordinates[0];
			for (Coordinate c : coordinates) {
				// across is the position along the normal (-sin, cos) of the row direction, so the
				// minimum and maximum are the outermost vertices across the rows; for angle 0 it
				// is just y.
				double across = c.y * Math.cos(angle) - c.x * Math.sin(angle);
				if (across < coordStart.y * Math.cos(angle) - coordStart.x * Math.sin(angle))
					coordStart = c;
				if (across > coordEnd.y * Math.cos(angle) - coordEnd.x * Math.sin(angle))
					coordEnd = c;
			}
		}
		// Equal x puts coordEnd first.
		if (coordStart.x < coordEnd.x) {
			return new Coordinate[] { coordStart, coordEnd };
		} else {
			return new Coordinate[] { coordEnd, coordStart };
		}
	}

	
	
	/**
	 * Converts the bearing from start to end and the angle to degrees in [0, 360). They count as
	 * the same line when their difference is within 0.1 of a multiple of 180. For angle 0, points
	 * (0,0) to (-5,0) give 180 and match.
	 */
	private boolean isSameAngle(double angle, Coordinate coordStart, Coordinate coordEnd) {
		double calculatedAngle = Math.toDegrees(Math.atan2(coordEnd.y - coordStart.y, coordEnd.x - coordStart.x))
				% 360;

		if (calculatedAngle < 0)
			calculatedAngle += 360;
		angle = Math.toDegrees(angle) % 360;

		if (angle < 0)
			angle += 360;
		double differenceAngle = Math

				.abs(calculatedAngle - angle);
		return differenceAngle % 180 < 0.1 || differenceAngle % 180 > 179.9; // Tolleranza per confronto
	}

	/**
	 * Passes no angle or rotation center, so net type 11 falls back to the perpendicular angle and
	 * the boundary centroid.
	 */
	public List<Coordinate> computeSectorPoints(SectorDescriptorFactory.SectorDescriptor sectorDesc, double lateralLineAngle, Coordinate sectorStart, Coordinate sectorEnd, Geometry geometry){
		return computeSectorPoints( sectorDesc,  lateralLineAngle,  sectorStart,  sectorEnd,  geometry, null, null);
	}
	
	/**
	 *
	 * Compute the sector points using the given parameters. For net type 11 the
	 * start and end points of the sector are first taken from the envelope of the
	 * geometry, along a line through the rotation center. Then, it creates an
	 * extended LineSegment using the start and end points, and constructs a list
	 * of lateral lines using the provided angle and the geometry's envelope.
	 *
	 * @param lateralLineAngle The angle of the lateral line facilities in the
	 *                         sector.
	 * @param sectorStart      The start coordinate of the sector.
	 * @param sectorEnd        The end coordinate of the sector.
	 * @param geometry         The geometry of the sector area.
	 */
	public List<Coordinate> computeSectorPoints(SectorDescriptorFactory.SectorDescriptor sectorDesc, double lateralLineAngle, Coordinate sectorStart, Coordinate sectorEnd, Geometry geometry, Double calculatedAngle, Coordinates customRotationCenter) {
		Coordinate sectorStartPoint = sectorStart;
		Coordinate sectorEndPoint = sectorEnd;
		// Net type 11 ignores the given start and end. It cuts a line through the rotation center,
		// at π/2 past the lateral angle or at calculatedAngle, with the envelope and uses the
		// first two crossings, so fewer than two throws.
		if (netType.intValue() == 11) {
			double rotationAngle = Math.PI/2 + lateralLineAngle;
			if (calculatedAngle != null)
				rotationAngle = calculatedAngle;
			if(customRotationCenter==null) {
				Point centroid = geometry.getBoundary().getCentroid();
				customRotationCenter =new Coordinates(centroid.getX(), centroid.getY()); 
			}
			LineSegment initialLine = JTSUtil.getLineSegment(
					new Coordinate(customRotationCenter.getX(), customRotationCenter.getY()), rotationAngle);
			List<Coordinate> periIntersec = Intersector.findIntersection(geometry.getEnvelope(), initialLine);
			sectorStartPoint = periIntersec.get(0);
			sectorEndPoint = periIntersec.get(1);
			// an end point on the rotation center is mirrored through it
			if (sectorEndPoint.x == customRotationCenter.getX() && sectorEndPoint.y == customRotationCenter.getY()) {
				// The mirrored point overwrites the crossing coordinate itself: with center (5,5)
				// and start (0,5) the end becomes (10,5).
				sectorEndPoint.x = 2.0 * customRotationCenter.getX() - sectorStartPoint.x;
				sectorEndPoint.y = 2.0 * customRotationCenter.getY() - sectorStartPoint.y;
			}
		}
		// The main line spans the sector start and end, lengthened by JTSUtil.extend with 1E06
		// before the rows are crossed with it.
		LineSegment initialLine = JTSUtil.extend(new LineSegment(sectorStartPoint, sectorEndPoint),1E06);

		Envelope envelope = geometry.getEnvelope().getEnvelopeInternal();
		Coordinate topLeft = new Coordinate(envelope.getMinX(), envelope.getMaxY());
		double parallelAngleDegrees = Math.toDegrees(lateralLineAngle) % 360;
		if (parallelAngleDegrees < 0) {
		    parallelAngleDegrees += 360;
		}
		// Rows at angles in [90, 180) or [270, 360) degrees start from the bottom-left envelope
		// corner instead of the top-left; 135 degrees starts at minX, minY.
		if ((parallelAngleDegrees >= 90 && parallelAngleDegrees < 180) || (parallelAngleDegrees >= 270 && parallelAngleDegrees < 360)) {
		    topLeft = new Coordinate(envelope.getMinX(), envelope.getMinY());
		}
		List<LineSegment> parallelLineSegments = createLateralLines(geometry.getEnvelope(), topLeft, lateralLineAngle, rowSpacing);
		// A descriptor takes precedence; only without one do the lines go to the current session.
		if(sectorDesc!=null){
			sectorDesc.setLateralLines(parallelLineSegments);
		}
		else SessionFactory.getSessionInstance().setParameterCurrentValue(sessionParameterName, parallelLineSegments);
		List<Coordinate> points=null;
		if (netType.intValue() == 32)
			points =	computeAlternateLinePoints(geometry, initialLine, parallelLineSegments, emitterSpacing);
		else points =	computeLinePoints(geometry, initialLine, parallelLineSegments, emitterSpacing);
		return points;
	}
	
	private List<LineSegment> createLateralLines(Geometry envelope, Coordinate topLeft, double lateralLineAngle, Double rowSpacing) {
	    LineSegment lineSegmentStart = JTSUtil.getLineSegment(topLeft, lateralLineAngle);
	    List<LineSegment> parallelLines = new LinkedList<>();
	 
	    // If the first offset misses the envelope, the start line is reversed by π and offset
	    // again, so the rows can grow from the corner into the envelope.
	    LineSegment parallelLine = JTSUtil.createParallelLineSegment(lineSegmentStart, rowSpacing);
	    if (Intersector.findIntersection(envelope, parallelLine).isEmpty()) {
	        lineSegmentStart = JTSUtil.getLineSegment(topLeft, lateralLineAngle + Math.PI);
	        parallelLine = JTSUtil.createParallelLineSegment(lineSegmentStart, rowSpacing);
	    }
	    // The starting line is always kept, even when no offset line meets the envelope.
	    parallelLines.add(lineSegmentStart);
	 	// Lines are added while each next offset still meets the envelope, so ending the loop
	 	// depends on rowSpacing moving each line away.
	 	while (!Intersector.findIntersection(envelope, parallelLine).isEmpty()) {
			parallelLines.add(parallelLine);
			parallelLine = JTSUtil.createParallelLineSegment(parallelLine, rowSpacing);
		}
	    return parallelLines;

	}


	/**
	 * Builds four candidate point paths from the intersections of the parallel
	 * lines with the initial line and with the geometry, and returns the shortest.
	 */
	public List<Coordinate> computeLinePoints(Geometry geometry, LineSegment initialLine, List<LineSegment> parallelLines, Double emitterSpacing) {
		
		// Becomes true at the first row whose main-line crossing is kept. Side points from earlier
		// rows go to the odd lists and side points from later rows to the even lists.
		boolean startingInside = false;

		List<Coordinate> intersectionCoords = new LinkedList<Coordinate>();
		List<Coordinate> oddRowAddCoords0 = new LinkedList<Coordinate>();
		List<Coordinate> oddRowAddCoords1 = new LinkedList<Coordinate>();
		List<Coordinate> evenRowAddCoords0 = new LinkedList<Coordinate>();
		List<Coordinate> evenRowAddCoords1 = new LinkedList<Coordinate>();
		
		for (int i = 0; i < parallelLines.size(); i++) {
			LineSegment lineSegment1 = parallelLines.get(i);
			// A row that does not cross the main line contributes nothing.
			Coordinate coord = Intersector.findIntersection(lineSegment1, initialLine);
			if (coord != null) {
				double distance = geometry.distance(JTSUtil.convertCoordToPoint(coord));
				// A crossing is kept if it lies inside the geometry or within 0.1 times the
				// converter's length factor of it; otherwise the row's own crossings with the
				// geometry are used.
				Double DISTANCE_BUFFER_EMITTER = 0.1
						* Activator.getDefault().getmSystemService().getmSystemConverter().fromSILengthFactor();
				boolean enabledIntersection = Intersector.isPointInsidePolygon(geometry, coord) ||  distance<DISTANCE_BUFFER_EMITTER;
				if (enabledIntersection) {
					intersectionCoords.add(coord);
					startingInside = true;
				} else {
					List<Coordinate> inters = Intersector.findIntersection(geometry, lineSegment1);
					// A single crossing is a tangent point and goes into both side lists.
					if(inters.size()==1) {
						//Tangenti!
						if(!startingInside) {
							oddRowAddCoords0.add(inters.get(0)); 
							oddRowAddCoords1.add(inters.get(0));
						} else {
							evenRowAddCoords0.add(inters.get(0));
							evenRowAddCoords1.add(inters.get(0));
						}
					} else {
						// An odd count is replaced by the inside parts so the points pair up. The
						// first point of each pair goes to the 0 list and the second to the 1
						// list.
						if (inters.size() % 2 == 1) inters = Intersector.findInsideParts(geometry, lineSegment1);
						for (int j = 0; j < inters.size(); j+=2) {
							Coordinate intersectionPoint0 = inters.get(j);
							Coordinate intersectionPoint1 = inters.get(j+1);
							if(!startingInside) {
								oddRowAddCoords0.add(intersectionPoint0);
								oddRowAddCoords1.add(intersectionPoint1);
							}else{
								evenRowAddCoords0.add(intersectionPoint0);
								evenRowAddCoords1.add(intersectionPoint1);
							}
						}
					}
				}
			}
		}
		// Each candidate is the earlier-row points, then the main-line points, then the later-row
		// points, taking either pair side before and after.
		List<Coordinate> intersectionCoords0 = new LinkedList<Coordinate>();
		intersectionCoords0.addAll(oddRowAddCoords0);
		intersectionCoords0.addAll(intersectionCoords);
		intersectionCoords0.addAll(evenRowAddCoords0);
		List<Coordinate> intersectionCoords1 = new LinkedList<Coordinate>();
		intersectionCoords1.addAll(oddRowAddCoords1);
		intersectionCoords1.addAll(intersectionCoords);
		intersectionCoords1.addAll(evenRowAddCoords0);
		List<Coordinate> oddRowAddCoords00 = new LinkedList<Coordinate>();
		oddRowAddCoords00.addAll(oddRowAddCoords0);
		oddRowAddCoords00.addAll(intersectionCoords);
		oddRowAddCoords00.addAll(evenRowAddCoords1);
		List<Coordinate> oddRowAddCoords10 = new LinkedList<Coordinate>();
		oddRowAddCoords10.addAll(oddRowAddCoords1);
		oddRowAddCoords10.addAll(intersectionCoords);
		oddRowAddCoords10.addAll(evenRowAddCoords1);
		
		// candidates keyed by length: the shortest is returned
		TreeMap<Double, List<Coordinate>> candidatePoints = new TreeMap<Double, List<Coordinate>>();
		Double s0 = JTSUtil.getLength(intersectionCoords0);
		Double s1 = JTSUtil.getLength(intersectionCoords1);
		Double s2 = JTSUtil.getLength(oddRowAddCoords00);
		Double s3 = JTSUtil.getLength(oddRowAddCoords10);
		// Equal lengths share a key, so a later candidate replaces an earlier one; firstEntry
		// gives the shortest.
		candidatePoints.put(s0, intersectionCoords0);
		candidatePoints.put(s1, intersectionCoords1);
		candidatePoints.put(s2, oddRowAddCoords00);
		candidatePoints.put(s3, oddRowAddCoords10);
		return candidatePoints.firstEntry().getValue();
	}	
	
	/**
	 * Builds four alternate candidate point paths from the intersections of the
	 * parallel lines with the geometry, and returns the shortest.
	 */
	public List<Coordinate> computeAlternateLinePoints(Geometry geometry, LineSegment initialLine, List<LineSegment> parallelLines, Double emitterSpacing) {
		
		// Starts on an even row and flips after every line, including lines that miss the
		// geometry, so an empty row still shifts the parity.
		boolean oddRow = false;
		List<Coordinate> intersectionCoords0 = new LinkedList<Coordinate>();
		List<Coordinate> intersectionCoords1 = new LinkedList<Coordinate>();
		List<Coordinate> oddRowAddCoords0 = new LinkedList<Coordinate>();
		List<Coordinate> oddRowAddCoords1 = new LinkedList<Coordinate>();

		for (int i = 0 ; i < parallelLines.size(); i++) {
			LineSegment lineSegment = parallelLines.get(i);
			List<Coordinate> inters = Intersector.findIntersection(geometry, lineSegment);
			if(inters.size()==1) {
				//Tangenti!
				if(!oddRow) {
					intersectionCoords0.add(inters.get(0));  
					intersectionCoords1.add(inters.get(0));  
				} else {
					oddRowAddCoords0.add(inters.get(0));
					oddRowAddCoords1.add(inters.get(0));
				}
			} else {
				if (inters.size() % 2 == 1) inters = Intersector.findInsideParts(geometry, lineSegment);
				for (int j = 0; j < inters.size(); j+=2) {
					Coordinate intersectionPoint0 = inters.get(j);
					Coordinate intersectionPoint1 = inters.get(j+1);
					if(!oddRow) {
						intersectionCoords0.add(intersectionPoint0);
						intersectionCoords1.add(intersectionPoint1);
					}else{
						oddRowAddCoords0.add(intersectionPoint0);
						oddRowAddCoords1.add(intersectionPoint1);
					}					
				}
			}
			oddRow = !oddRow;
		}
		
		// Each candidate lists all even-row points first and then all odd-row points, not
		// interleaved, choosing a pair side for each parity.
		List<Coordinate> evenRowAddCoords00 = new LinkedList<Coordinate>();
		evenRowAddCoords00.addAll(intersectionCoords0);
		evenRowAddCoords00.addAll(oddRowAddCoords0);
		List<Coordinate> evenRowAddCoords10 = new LinkedList<Coordinate>();
		evenRowAddCoords10.addAll(intersectionCoords1);
		evenRowAddCoords10.addAll(oddRowAddCoords0);
		List<Coordinate> evenRowAddCoords01 = new LinkedList<Coordinate>();
		evenRowAddCoords01.addAll(intersectionCoords0);
		evenRowAddCoords01.addAll(oddRowAddCoords1);
		List<Coordinate> evenRowAddCoords11 = new LinkedList<Coordinate>();
		evenRowAddCoords11.addAll(intersectionCoords1);
		evenRowAddCoords11.addAll(oddRowAddCoords1);
		/*
		 * Four possible alternate |_|^| up-down designs, keyed by length
		 */
		TreeMap<Double,List<Coordinate>> candidateSpotPoints=new TreeMap<Double, List<Coordinate>>();
		double s0 = JTSUtil.getLength(evenRowAddCoords00);
		double s1 = JTSUtil.getLength(evenRowAddCoords10);
		double s2 = JTSUtil.getLength(evenRowAddCoords01);
		double s3 = JTSUtil.getLength(evenRowAddCoords11);
		candidateSpotPoints.put(s0, evenRowAddCoords00);
		candidateSpotPoints.put(s1, evenRowAddCoords10);
		candidateSpotPoints.put(s2, evenRowAddCoords01);
		candidateSpotPoints.put(s3, evenRowAddCoords11);
		// On equal lengths the last candidate put is kept, and the shortest is returned.
		return candidateSpotPoints.firstEntry().getValue();
		
	}
}
