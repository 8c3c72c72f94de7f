/*
 * Finds how far a lateral can run before its heads spread more than allowed. calculateLmax takes a
 * given profile; the grid-step methods sample positions along a line across the field and evaluate
 * them from both ends, the FV variant stepping through flow variations. Each route picks the
 * allowed spread with spread and ends in lmax, which grows the lateral one position at a time,
 * summing elevation fall less Hazen-Williams friction.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Condotta;
import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.interpolation.InterpolationService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinate3D;
import com.sylevik.geometricapi.intersection.Intersector;
import com.sylevik.geometricapi.service.ILmaxCalculator;
import com.sylevik.geometricapi.service.LmaxInfo;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;

/**
 * Maximum lateral lengths: Hazen-Williams friction in the pipe (internal diameter in mm, emitter
 * discharge in l/h) and the ground's fall, with the heads along the lateral kept within the
 * emitter's working range.
 */
public class LmaxCalculatorImpl implements ILmaxCalculator {

	/** Hazen-Williams coefficient of a plastic pipe. */
	private static final double C = 140;

	/**
	 * The length from the first point to the farthest position that still works, less
	 * MAX_LATERAL_LENGHT_CALCULATION_CORRECTION when correct is set; null when the whole profile works.
	 * Each point carries emittersOnLateralPerCell times emittersOnCrossLine emitters (null counts 1).
	 */
	@Override
	public Double calculateLmax(List<Coordinate3D> points, Condotta pipe, Erogatore emitter,
			Double emittersOnLateralPerCell, Integer emittersOnCrossLine, boolean correct, Integer numdiffprop) {
		// Example: 2 emitters per cell on the lateral and 3 on the cross line put 6 emitters' flow
		// on each point.
		double perPoint = (emittersOnLateralPerCell == null ? 1 : emittersOnLateralPerCell)
				* (emittersOnCrossLine == null ? 1 : emittersOnCrossLine);
		Double lmax = lmax(points, pipe, emitter, perPoint, spread(emitter, NPC_MAX_LATERAL_LENGHT_CALCULATION_LIMIT - NPC_MIN_LATERAL_LENGHT_CALCULATION_LIMIT));
		// A null result passes through untouched; the correction is clamped so the length never
		// goes below 0.
		return lmax == null || !correct ? lmax : Double.valueOf(Math.max(0, lmax - MAX_LATERAL_LENGHT_CALCULATION_CORRECTION));
	}

	/**
	 * The emitter positions at spacing s (a half spacing in from the ends) of the lateral through the
	 * field's centroid at angleLat (degrees), between its first and last crossing of the boundary,
	 * ordered downhill with z from the host's InterpolationService; lMaxDir is its maximum length (as
	 * calculateLmax, uncorrected) fed at the high end, lMaxInv fed at the low end. hAvg, the emitters' mean head, scales a
	 * non-compensating emitter's range (20% either side).
	 */
	@Override
	public LmaxInfo calculateTerrainGridStepX(ITerrainBound bound, Double s, Condotta pipe, Erogatore emitter,
			Integer emittersOnCrossLine, Double hAvg, Double angleLat, Integer hXLat, Integer numdiffprophyds) {
		// 0.4 · hAvg is the full width of ±20%: hAvg 10 allows heads from 8 to 12, a spread of 4.
		return gridStepX(bound, s, pipe, emitter, emittersOnCrossLine, spread(emitter, 0.4 * hAvg), angleLat);
	}

	/**
	 * As calculateTerrainGridStepX along the field's longest edge, where fv is the emitters' allowed
	 * flow variation: with q growing as the square root of the head, heads may spread over 2 fv of
	 * their mean (NPC_MIN + NPC_MAX) / 2 (fv 0.2 gives NPC_MIN to NPC_MAX). fv steps from fvMin by
	 * fvStep toward fvTarget (not past fvMax); the first fv at which the longest lateral works in one
	 * part (getLmaxFactor) wins, else the last.
	 */
	@Override
	public LmaxInfo calculateTerrainGridStepXByFV(ITerrainBound bound, Double s, Condotta pipe, Erogatore emitter,
			Integer emittersOnCrossLine, Double fvMin, Double fvMax, Double fvStep, Double fvTarget, Integer hXLat,
			Integer numdiffprophyds) {
		LineSegment longest = null;
		for (LineSegment edge : JTSUtil.getEdges(bound.getGeometry())) {
			// Strict > keeps the first of equally long edges.
			if (longest == null || edge.getLength() > longest.getLength()) {
				longest = edge;
			}
		}
		double last = Math.min(fvTarget, fvMax);
		LmaxInfo info = null;
		// The 1e-9 slack keeps the last step despite float drift: fvMin 0.1, fvStep 0.05 and last
		// 0.2 try 0.1, 0.15 and 0.2. When fvMin exceeds last the loop never runs and null is
		// returned.
		for (double fv = fvMin; fv <= last + 1e-9; fv += fvStep) {
			info = gridStepX(bound, s, pipe, emitter, emittersOnCrossLine, spread(emitter,
					fv * (NPC_MIN_LATERAL_LENGHT_CALCULATION_LIMIT + NPC_MAX_LATERAL_LENGHT_CALCULATION_LIMIT)),
					Math.toDegrees(longest.angle()));
			if (info.getLmaxFactor(null, 0) == 1) {
				break;
			}
		}
		return info;
	}

	/** The heads' allowed spread: a compensating emitter's whole range, else nonCompensating. */
	private double spread(Erogatore e, double nonCompensating) {
		// A null autocompensante flag counts as non-compensating.
		return Boolean.TRUE.equals(e.getAutocompensante())
				? PC_MAX_LATERAL_LENGHT_CALCULATION_LIMIT - NPC_MIN_LATERAL_LENGHT_CALCULATION_LIMIT
				: nonCompensating;
	}

	private LmaxInfo gridStepX(ITerrainBound bound, Double spacing, Condotta pipe, Erogatore e, Integer emittersOnCrossLine,
			double spread, double angleLat) {
		Geometry geometry = bound.getGeometry();
		List<Coordinate> hits = Intersector.findIntersection(geometry,
				JTSUtil.getLineSegment(geometry.getCentroid().getCoordinate(), Math.toRadians(angleLat)));
		Coordinate a = hits.get(0);
		Coordinate b = hits.get(hits.size() - 1);
		// the slope is positive when the first crossing is the higher
		Double slope = JTSUtil.calculatePlotSlope(bound, angleLat);
		// A null slope keeps the crossings in the order found.
		if (slope != null && slope < 0) {
			Coordinate t = a;
			a = b;
			b = t;
		}
		InterpolationService heights = com.sylevik.graph.Activator.getDefault().getInterpolationService();
		double length = a.distance(b);
		List<Coordinate3D> points = new ArrayList<Coordinate3D>();
		// floor(length / spacing) positions, each centred in its slot: length 10 and spacing 3
		// give positions at 1.5, 4.5 and 7.5 from a.
		for (int i = 0; i < (int) (length / spacing); i++) {
			double t = (i + 0.5) * spacing / length;
			double x = a.x + t * (b.x - a.x);
			double y = a.y + t * (b.y - a.y);
			Double z = heights.getZ(x, y);
			// Where the interpolation gives no height, 0 is used.
			points.add(new Coordinate3D(x, y, z == null ? 0 : z));
		}
		double perPoint = emittersOnCrossLine == null ? 1 : emittersOnCrossLine;
		List<Coordinate3D> uphill = new ArrayList<Coordinate3D>(points);
		Collections.reverse(uphill);
		// The reversed copy evaluates the same positions fed from the low end, giving lMaxInv.
		return new LmaxInfo(lmax(points, pipe, e, perPoint, spread), lmax(uphill, pipe, e, perPoint, spread), points, spacing);
	}

	/**
	 * The length to the last position of the longest lateral (fed at points' first) whose heads spread
	 * over no more than spread; null when all the points make one.
	 */
	private Double lmax(List<Coordinate3D> points, Condotta pipe, Erogatore e, double perPoint, double spread) {
		// Discharge in m³/s: l/h divided by 1000 l/m³ and 3600 s/h.
		double q = e.getPortNomErog() * perPoint / 3.6e6;
		double d = pipe.getDiamInt() / 1000;
		// Hazen-Williams in SI units: the head loss over length L at flow Q is k · L · Q^1.852,
		// with d in metres.
		double k = 10.67 / (Math.pow(C, 1.852) * Math.pow(d, 4.8704));
		double[] along = new double[points.size()];
		for (int i = 1; i < points.size(); i++) {
			along[i] = along[i - 1] + points.get(i - 1).distance(points.get(i));
		}
		// Tries laterals of 2, 3, ... positions. At the first n that fails, the lateral of n - 1
		// positions was the longest that worked, and along[n - 2] is its length. Fewer than 2
		// points skip the loop and give null.
		for (int n = 2; n <= points.size(); n++) {
			// head at each position less the inlet's, with n positions downstream of the inlet's flow
			double head = 0;
			double max = 0;
			double min = 0;
			for (int i = 0; i < n - 1; i++) {
				Coordinate3D from = points.get(i);
				Coordinate3D to = points.get(i + 1);
				// Segment i feeds positions i + 1 to n - 1, so it carries (n - 1 - i) · q; the
				// head gains the fall in z and loses that segment's friction.
				head += from.getZ() - to.getZ() - k * (along[i + 1] - along[i]) * Math.pow((n - 1 - i) * q, 1.852);
				max = Math.max(max, head);
				// max and min start at 0, so the inlet's own head is part of the range.
				min = Math.min(min, head);
			}
			if (max - min > spread) {
				return along[n - 2];
			}
		}
		return null;
	}
}
