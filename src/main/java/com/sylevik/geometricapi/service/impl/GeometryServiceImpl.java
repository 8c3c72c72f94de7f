/*
 * Implements the geometry service for irrigation terrains: a point-in-terrain test, plus three
 * ways to count slices from an emitter's flow. Each slice count multiplies a flow by the
 * measurement converter's source-discharge factor for the emitter element and divides by the given
 * flow. It then rounds the quotient up when the fraction passes a chosen threshold. The
 * emitter-based overload either hands a dynamic emitter to the threshold overloads or weights the
 * nominal flow by the sector angle found at each lateral position.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.geometry.IGeometryService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.measurement.system.service.ELEMENTO_IRRIGUO;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public class GeometryServiceImpl implements IGeometryService {
	private static String pendingParameter;

	/**
	 * Key used to read the sector angle from the map that
	 * CircularSectorCalculator.calculateGeometrics returns for a lateral position.
	 */
	private final static String angleKey;

	static {
		if (getPendingParameter()!=null) {
			setPendingParameter("");
		}
		// decodes the angle key
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 7) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 91;
				break;
			case 3:
				key = 21;
				break;
			case 4:
				key = 75;
				break;
			case 5:
				key = 78;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ (10 ^ key));
			i++;
		}
		angleKey = new String(chars).intern();
	}

	/**
	 * This method checks if a collection of geometries contains a point. It iterates
	 * through each geometry in the collection and checks if the point is inside the
	 * polygon, on the boundary, or on a vertex.
	 *
	 * @param terrains   The collection of {@link ITerrainBound} to check.
	 * @param point      The coordinates of the point to check.
	 * @return True if the point is found to be inside or on the boundary of any
	 *         geometry in the collection, false otherwise.
	 */
	@Override
	public boolean insideAreas(Collection terrains, Coordinates point) {
		Coordinate coord = new Coordinate(point.getX(), point.getY());
		// Each element is cast to ITerrainBound, so any other element type throws
		// ClassCastException. The first terrain holding the point ends the loop, and an empty
		// collection gives false.
		for (Iterator iterator = terrains.iterator(); iterator.hasNext();) {
			Geometry geometry = ((ITerrainBound) iterator.next()).getGeometry();
			if (JTSUtil.pointInPolygon(geometry, coord)) {
				return true;
			}
			if (JTSUtil.pointInBonduary(geometry, coord)) {
				return true;
			}
			if (JTSUtil.pointOnVertex(geometry, coord)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes no scale factor and round 2, so a fractional part above 0.5 adds one slice.
	 */
	@Override
	public int calculateTerrainSlices(Double dynamic, Double flow, Integer type) {
		return calculateTerrainSlices(dynamic, flow, null, type, 2);
	}

	/**
	 * Round 1 rounds up only above .9, round 2 above .5, and any other value above .1; a null
	 * round throws on equals. Example: factor 1, type 3, dynamic 2.5 and flow 2 give 3.75, which
	 * becomes 4 with round 2 but stays 3 with round 1.
	 */
	@Override
	public int calculateTerrainSlices(Double dynamic, Double flow, Double fInt, Integer type, Integer round) {
		boolean highThreshold = round.equals(1);
		boolean halfThreshold = round.equals(2);
		Double flowSI = Activator.getDefault()
				.getmSystemService().getmSystemConverter().toSourceDischarge(ELEMENTO_IRRIGUO.EROGATORE);
		double numberSlices = flowSI * type * dynamic / flow;
		int wholeSlices = (int) numberSlices;
		double partial = numberSlices - wholeSlices;
		if (highThreshold) {
			if (partial > .9)
				wholeSlices++;
		} else if (halfThreshold) {
			if (partial > .5)
				wholeSlices++;
		} else if (partial > 0.1)
			wholeSlices++;
		// A count that rounds down to zero is raised to one slice.
		wholeSlices=wholeSlices==0?1:wholeSlices;
		// A factor other than null or 1 scales the count and rounds up only when the fraction
		// exceeds 0.5: fInt 1.5 on 3 slices gives 4.5, which stays 4.
		if (!(fInt == null || fInt == 1)) {
			int scaledSlices = (int) (fInt * wholeSlices);
			return scaledSlices + (fInt * wholeSlices - scaledSlices > 0.5 ? 1 : 0);
		}
		return wholeSlices;
	}

	@Override
	public int calculateTerrainSlices(Object erogatoreObj, Double flow, List<I2DCartesianPlaceable> lateral,
			Object boundaryObj) {
		Erogatore erogatore = (Erogatore) erogatoreObj;
		// A dynamic emitter passes its nominal flow as the dynamic value and the number of
		// positions as the type, so half-threshold rounding applies.
		if (erogatore.getDynamic() != null && erogatore.getDynamic()) {
			return calculateTerrainSlices(erogatore.getPortNomErog(), flow, lateral.size());
		}

		CircularSectorCalculator calculator = new CircularSectorCalculator();
		double flowSI = Activator.getDefault()
				.getmSystemService().getmSystemConverter().toSourceDischarge(ELEMENTO_IRRIGUO.EROGATORE);
		Double totalFlowRate = 0.0;
		for (I2DCartesianPlaceable position : lateral) {
			Map<String, Double> geometrics = calculator.calculateGeometrics(erogatore, position, (ITerrainBound)boundaryObj);
			// Without geometrics a position counts the full nominal flow. Otherwise the flow is
			// weighted by sector angle over coverage angle; the coverage angle defaults to 360 and
			// is truncated to whole degrees.
			double coverageRatio = 1;
			if (geometrics != null) {
				Double sectorAngle = geometrics.get(angleKey);

				Double coverageAngle = 360d;
				if (erogatore.getAngCopert() != null)
					coverageAngle = 1.0 * erogatore.getAngCopert().intValue();
				coverageRatio = sectorAngle / coverageAngle;

			}
			totalFlowRate += erogatore.getPortNomErog() * coverageRatio;
		}
		// Any fraction rounds up and there is no minimum of one, so an empty lateral list gives 0.
		// Example: nominal 2 at two positions with ratios 0.5 and 1 totals 3; factor 1 and flow 2
		// give 1.5, which becomes 2.
		double numberSlices = totalFlowRate * flowSI / flow;
		int wholeSlices = (int) numberSlices;
		double partial = numberSlices - wholeSlices;
		wholeSlices = partial > 0 ? wholeSlices + 1 : wholeSlices;
		return wholeSlices;
	}

	public static void setPendingParameter(String pending) {
		pendingParameter = pending;
	}

	public static String getPendingParameter() {
		return pendingParameter;
	}

}
