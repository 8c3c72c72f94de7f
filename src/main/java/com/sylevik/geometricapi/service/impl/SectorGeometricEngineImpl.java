/*
 * Holds one sector's layout state and produces laterals, emitter positions and shape checks from
 * it. configureEngine must run first: it stores the SectorGeometricInfo and builds the
 * SectorLinePlanner that the layout methods read. populateSectorGeometricData then plans the
 * submain and laterals into a descriptor and keeps the bound, submain and descriptor.
 * generateTopologyData reads that kept state to place emitters along the parts of each lateral
 * inside the bound. validateGeometricInfo and the estimation methods share only the tolerance
 * chosen by the last highZoom flag, and clear drops all kept state but the tolerance.
 */
package com.sylevik.geometricapi.service.impl;

import static com.sylevik.geometricapi.service.GEOMETRIC_VALIDATION_RESULT.*;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.helpers.ClassicShapeHelper;
import com.sylevik.geometricapi.intersection.Intersector;
import com.sylevik.geometricapi.service.GEOMETRIC_VALIDATION_RESULT;
import com.sylevik.geometricapi.service.GeometricException;
import com.sylevik.geometricapi.service.ISectorGeometricEngine;
import com.sylevik.geometricapi.service.SectorGeometricInfo;
import com.sylevik.geometricapi.service.SectorTopologyData;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.descriptors.LateralLengthDescriptor;
import com.sylevik.graph.descriptors.SectorDescriptorFactory;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.topology.TopologyConstants.TERRAIN_SHAPE;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineSegment;

/**
 * Lays out the laterals and emitters of a sector. The laterals run at the angle submainAngle - π/2
 * (radians), along x when the sector has no submain angle; rows are row_spacing apart, emitters
 * emitter_spacing apart from the offset on.
 */
public class SectorGeometricEngineImpl implements ISectorGeometricEngine {

	private SectorGeometricInfo info;
	private SectorLinePlanner planner;
	/**
	 * Used by the shape checks, the lateral sweep and the emitter loop; it changes only through
	 * setTolerance, not through clear.
	 */
	private double tolerance = GeometryTolerances.coarseTolerance;
	/**
	 * Set only as the last step of a successful populate, so topology throws until one has
	 * succeeded.
	 */
	private ITerrainBound bound;
	private List<Coordinates> submain;
	/**
	 * The descriptor of the last populate, read by the generateTopologyData overload that takes
	 * none.
	 */
	private SectorDescriptorFactory.SectorDescriptor current;

	@Override
	public void configureEngine(SectorGeometricInfo info, Boolean highZoom) {
		this.info = info;
		this.planner = new SectorLinePlanner(info);
		setTolerance(highZoom);
	}

	/**
	 * The emitters of each lateral of the descriptor inside the populated bound, from the offset
	 * on at the spacing hdesq (the configured emitter spacing when null); a spacing other than the
	 * configured one is given back as the new spacing, with the most emitters on one lateral as
	 * the new discretization.
	 */
	@Override
	public SectorTopologyData generateTopologyData(SectorDescriptorFactory.SectorDescriptor desc, Double hdesq)
			throws GeometricException {
		return topology(desc, hdesq, null);
	}

	/**
	 * As above on the sector populated last; iIndex, when not null, keeps only that lateral.
	 */
	@Override
	public SectorTopologyData generateTopologyData(Double hdesq, Integer iIndex) throws GeometricException {
		return topology(current, hdesq, iIndex);
	}

	private SectorTopologyData topology(SectorDescriptorFactory.SectorDescriptor desc, Double hdesq, Integer iIndex)
			throws GeometricException {
		// This is also the case before any populate or after clear.
		if (bound == null || desc == null || desc.getLateralLines() == null) {
			throw new GeometricException();
		}
		double spacing = hdesq != null ? hdesq : info.getEmitter_spacing();
		SectorTopologyData data = new SectorTopologyData();
		int index = 0;
		int most = 0;
		for (LineSegment line : desc.getLateralLines()) {
			for (Coordinate[] span : spans(bound.getGeometry(), line)) {
				// index++ runs only when iIndex is set, so iIndex counts spans over all lines in
				// order: with lines of 2 and 1 spans, iIndex 2 picks the only span of the second
				// line.
				if (iIndex == null || iIndex == index++) {
					LinkedList<Coordinates> emitters = emitters(span, info.getOffset(), spacing);
					data.addCoordinates(emitters);
					// Each descriptor holds the span's own length, not the whole line's.
					data.addLateralLength(new LateralLengthDescriptor(span[0].distance(span[1])));
					most = Math.max(most, emitters.size());
				}
			}
		}
		data.setSubmainCoordinates(submain);
		// The slope is taken along the laterals, with the angle given in degrees.
		data.setTerrainSlope(JTSUtil.calculatePlotSlope(bound, Math.toDegrees(lateralAngle())));
		// Only an hdesq different from the configured spacing reports a new spacing and
		// discretization; most is the largest emitter count on one kept span.
		if (spacing != info.getEmitter_spacing()) {
			data.setNewEmitterSpacing(spacing);
			data.setNewDiscretization(most);
		}
		return data;
	}

	/**
	 * The sides, with the laterals along A (x) and the rows across it (y): A the lower base, C the
	 * upper base, B the height; D the slanted side, E the short side perpendicular to A, S2 the
	 * part of A right of the upper base. Shapes: SQUARE of side A; RECTANGLE A x B;
	 * RECTANGULAR_TRAPEZIUM (0,0),(A,0),(A,B),(A-C,B) with C < A, INVERTED_ one with C > A;
	 * LEFT_/RIGHT_VERTEX_TRIANGLE A, B with the apex over the left/right end of A; RIGHT_TRAPEZIUM
	 * (0,0),(A,0),(A,B),(A-C,B),(0,E); LEFT_TRAPEZIUM (0,0),(A,0),(C,B-E),(C,B),(0,B) with C > A;
	 * IRREGULAR_SHAPE_TRAPEZIUM (0,0),(A,0),(A,E),(A-S2,B),(A-S2-C,B),(0,E). The wrong
	 * value is the side (or difference of sides) that breaks the rule.
	 */
	@Override
	public GEOMETRIC_VALIDATION_RESULT validateGeometricInfo(SectorGeometricInfo info) {
		GEOMETRIC_VALIDATION_RESULT result = check(info);
		// The verdict is also stored on info itself.
		info.setValid(result == VALID);
		return result;
	}

	private GEOMETRIC_VALIDATION_RESULT check(SectorGeometricInfo info) {
		TERRAIN_SHAPE shape = info.getTerrainShape();
		double es = info.getEmitter_spacing();
		double rs = info.getRow_spacing();
		double a = info.getA();
		if (shape == TERRAIN_SHAPE.SQUARE) {
			if (a < es) {
				return withWrongValue(SQUARE_INVALID_EMITTER_SPACING, a);
			}
			if (a < rs) {
				return withWrongValue(SQUARE_INVALID_ROW_SPACING, a);
			}
			return withWrongValue(VALID, null);
		}
		// Every other shape first needs A to hold one emitter spacing.
		if (a < es) {
			return withWrongValue(INVALID_A_EMITTER_SPACING, a);
		}
		// Rectangles and vertex triangles have no C side, so c stays 0 for them and skips its
		// emitter spacing check.
		boolean based = shape != TERRAIN_SHAPE.RECTANGLE && shape != TERRAIN_SHAPE.LEFT_VERTEX_TRIANGLE
				&& shape != TERRAIN_SHAPE.RIGHT_VERTEX_TRIANGLE;
		double b = info.getB();
		double c = based ? info.getC() : 0;
		if (based && c < es) {
			return withWrongValue(INVALID_C_EMITTER_SPACING, c);
		}
		// The three pentagon-like shapes check B through rise, so they return before the general B
		// check below.
		switch (shape) {
		case RIGHT_TRAPEZIUM:
			return pentagon(info, a, c, rs, RIGHT_TRAPIZIUM_INVALID_B, RIGHT_TRAPIZIUM_INVALID_BE, RIGHT_TRAPIZIUM_INVALID_DA, RIGHT_TRAPIZIUM_INVALID_BEAC);
		case LEFT_TRAPEZIUM:
			// For the left trapezium C is the longer base, so the two bases swap roles.
			return pentagon(info, c, a, rs, LEFT_TRAPIZIUM_INVALID_B, LEFT_TRAPIZIUM_INVALID_BE, LEFT_TRAPIZIUM_INVALID_DC, LEFT_TRAPIZIUM_INVALID_BEAC);
		case IRREGULAR_SHAPE_TRAPEZIUM:
			return irregular(info, a, c, rs);
		default:
			break;
		}
		if (b < rs) {
			return withWrongValue(INVALID_ROW_SPACING, b);
		}
		switch (shape) {
		case RECTANGULAR_TRAPEZIUM:
			// Example: A 10, C 7 and B 4 need D within tolerance of hypot(4, 3) = 5.
			return c < a && closes(info.getD(), b, a - c) ? withWrongValue(VALID, null) : withWrongValue(RECTANGULAR_TRAPEZIUM_ERROR, info.getD());
		case INVERTED_RECTANGULAR_TRAPEZIUM:
			return c > a && closes(info.getD(), b, c - a) ? withWrongValue(VALID, null) : withWrongValue(INVERTED_RECTANGULAR_TRAPEZIUM_ERROR, info.getD());
		case LEFT_VERTEX_TRIANGLE:
			// The slant joins one end of A to the apex over the other, so D must equal hypot(B,
			// A): A 3 and B 4 need D 5.
			return closes(info.getD(), b, a) ? withWrongValue(VALID, null) : withWrongValue(LEFT_VERTEX_TRIANGLE_ERROR, info.getD());
		case RIGHT_VERTEX_TRIANGLE:
			return closes(info.getD(), b, a) ? withWrongValue(VALID, null) : withWrongValue(RIGHT_VERTEX_TRIANGLE_ERROR, info.getD());
		default:
			// RECTANGLE has no slant, so it is valid once A and B pass their spacing checks.
			return withWrongValue(VALID, null);
		}
	}

	/** A trapezium whose slant D rises B - E over a run of longer - shorter. */
	private GEOMETRIC_VALIDATION_RESULT pentagon(SectorGeometricInfo info, double longer, double shorter, double rs,
			GEOMETRIC_VALIDATION_RESULT invalidB, GEOMETRIC_VALIDATION_RESULT invalidBE, GEOMETRIC_VALIDATION_RESULT invalidD, GEOMETRIC_VALIDATION_RESULT invalidBEAC) {
		GEOMETRIC_VALIDATION_RESULT riseError = rise(info, rs, invalidB, invalidBE);
		if (riseError != null) {
			return riseError;
		}
		if (run(info) >= longer) {
			return withWrongValue(invalidD, info.getD());
		}
		// Example: A 10, C 6, B 5 and E 2 give a rise of 3, so D must be 5 for a run of 4 = 10 -
		// 6.
		if (Math.abs(longer - shorter - run(info)) > tolerance) {
			return withWrongValue(invalidBEAC, info.getD());
		}
		return withWrongValue(VALID, null);
	}

	/** The irregular trapezium: its rise, C shorter than A, the slant's run within A - C and S2 the rest of it. */
	private GEOMETRIC_VALIDATION_RESULT irregular(SectorGeometricInfo info, double a, double c, double rs) {
		GEOMETRIC_VALIDATION_RESULT riseError = rise(info, rs, IRREGULAR_SHAPE_TRAPEZIUM_INVALID_B, IRREGULAR_SHAPE_TRAPEZIUM_INVALID_BE);
		double run = run(info);
		// run is only compared after this check passes, by which point D exceeds the rise and the
		// square root is real.
		if (riseError != null) {
			return riseError;
		}
		if (c >= a) {
			return withWrongValue(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_BEAC, c);
		}
		if (run >= a - c) {
			return withWrongValue(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_DAC, info.getD());
		}
		// S2 must take up what the upper base and the slant's run leave of A: A 12, C 5 and run 4
		// need S2 3.
		if (Math.abs(a - c - run - info.getS2()) > tolerance) {
			return withWrongValue(IRREGULAR_SHAPE_TRAPEZIUM_INVALID_CDA, info.getS2());
		}
		return withWrongValue(VALID, null);
	}

	/** B holds a row, E is shorter than B and the slant D longer than B - E; null when so. */
	private GEOMETRIC_VALIDATION_RESULT rise(SectorGeometricInfo info, double rs, GEOMETRIC_VALIDATION_RESULT invalidB,
			GEOMETRIC_VALIDATION_RESULT invalidBE) {
		double h = info.getB();
		double e = info.getE();
		if (h < rs) {
			return withWrongValue(invalidB, h);
		}
		// D longer than the rise keeps the square root in run real and positive; the value
		// reported is the rise B - E.
		if (e < 0 || e >= h || info.getD() <= h - e) {
			return withWrongValue(invalidBE, h - e);
		}
		return null;
	}

	/** The run of the slant D. */
	private double run(SectorGeometricInfo info) {
		double rise = info.getB() - info.getE();
		return Math.sqrt(info.getD() * info.getD() - rise * rise);
	}

	private boolean closes(double d, double rise, double run) {
		return Math.abs(d - Math.hypot(rise, run)) <= tolerance;
	}

	/** The code, with the value that breaks its rule (null for VALID) set on it. */
	private static GEOMETRIC_VALIDATION_RESULT withWrongValue(GEOMETRIC_VALIDATION_RESULT code, Object wrongValue) {
		// code is an enum constant shared by every caller, so the value set here stays on it until
		// the next check sets it again.
		code.setWrongValue(wrongValue);
		return code;
	}

	@Override
	public void clear() {
		// tolerance keeps its last value.
		info = null;
		planner = null;
		bound = null;
		submain = null;
		current = null;
	}

	@Override
	public void populateSectorGeometricData(SectorDescriptorFactory.SectorDescriptor desc, ITerrainBound bounds,
			Boolean highzoom) throws GeometricException {
		populateSectorGeometricData(desc, bounds, Mode.NONE, highzoom);
	}

	/**
	 * Hands the laterals of the bound to the descriptor (a descriptor of the engine's own when
	 * null): as planned (NONE), cut to the bound (GARDENING) or none but the submain (SKIP_LATERALS).
	 */
	@Override
	public void populateSectorGeometricData(SectorDescriptorFactory.SectorDescriptor desc, ITerrainBound bound,
			Mode mode, Boolean highZoom) throws GeometricException {
		setTolerance(highZoom);
		Geometry geometry = bound.getGeometry();
		double angle = lateralAngle();
		// For net type 11, both ends passed to the planner are null.
		Coordinate[] ends = info.getNetType() == 11 ? new Coordinate[2] : planner.getBoundaryCoordinates(geometry, angle);
		current = desc != null ? desc : new SectorDescriptorFactory.SectorDescriptor();
		// The lateral lines read below are taken from current after this call.
		submain = JTSUtil.jtsCoordinateToCoordinates(
				planner.computeSectorPoints(current, angle, ends[0], ends[1], geometry, null, info.getSubmainCenter()));
		List<LineSegment> laterals = new LinkedList<LineSegment>();
		for (LineSegment line : current.getLateralLines()) {
			List<Coordinate[]> spans = spans(geometry, line);
			// NONE and SKIP_LATERALS keep a whole line that meets the bound anywhere, while
			// GARDENING keeps its inside parts instead. A line with no inside part is dropped in
			// every mode.
			if (mode != Mode.GARDENING && !spans.isEmpty()) {
				laterals.add(line);
			} else {
				for (Coordinate[] span : spans) {
					laterals.add(new LineSegment(span[0], span[1]));
				}
			}
		}
		// This also holds for SKIP_LATERALS. When it throws, current and submain are already
		// replaced but bound is not.
		if (laterals.isEmpty()) {
			throw new GeometricException();
		}
		current.setLateralLines(mode == Mode.SKIP_LATERALS ? new LinkedList<LineSegment>() : laterals);
		// Set last, so a failed populate leaves the previous bound in place.
		this.bound = bound;
	}

	@Override
	public Integer estimateErogsNumber(ITerrainBound bound, INetworkNode model, Erogatore emitter, Double s2s,
			Double mls) {
		// Only this overload passes a reference point, the model node's position, to the border
		// node generation.
		return estimate(bound, new Coordinates(model.getX(), model.getY()), s2s, mls, null);
	}

	@Override
	public Integer estimateErogsNumber(ITerrainBound bound, Erogatore emitter, Double s, Double mls) {
		return estimate(bound, null, s, mls, null);
	}

	@Override
	public Integer estimateErogsNumber(ITerrainBound bound, Erogatore emitter, Double s, Double mls,
			Integer maxOnCrossLine) {
		return estimate(bound, null, s, mls, maxOnCrossLine);
	}

	/**
	 * The nodes s apart on the border and mls apart up the cross lines (constant x) from them,
	 * at most maxOnCrossLine (when not null) on each cross line.
	 */
	private Integer estimate(ITerrainBound bound, Coordinates reference, Double s, Double mls, Integer maxOnCrossLine) {
		ClassicShapeHelper helper = new ClassicShapeHelper();
		List<Coordinates> nodes = helper.generateNodesOnTerrainBorder(bound, reference, s);
		// Interior nodes are generated from the border nodes, so the border list must be filled
		// first.
		nodes.addAll(helper.generateNodesInsideTerrainBorder(bound, nodes, mls));
		Map<Double, Map<Coordinates, Boolean>> crossLines = new TreeMap<Double, Map<Coordinates, Boolean>>();
		for (Coordinates node : nodes) {
			// Nodes are grouped by x rounded with JTSUtil.round, so x values that round alike
			// share one cross line. The TreeMap walks the lines by ascending x, and each
			// LinkedHashMap keeps its nodes in generation order.
			crossLines.computeIfAbsent(JTSUtil.round(node.getX()), x -> new LinkedHashMap<Coordinates, Boolean>()).put(node, null);
		}
		int count = 0;
		for (Map<Coordinates, Boolean> line : crossLines.values()) {
			// The count sums what filterPointsByTerrain keeps on each cross line, with
			// maxOnCrossLine passed as the cap.
			count += helper.filterPointsByTerrain(bound, line, null, false, maxOnCrossLine).size();
		}
		return count;
	}

	/**
	 * The emitters, emittersSpacingAlongProp apart from its start, of the longest lateral among
	 * the lateral lines dMLSMin apart across the bound.
	 */
	@Override
	public List<Coordinates> askForLateralMaxLength(ITerrainBound bound, Double emittersSpacingAlongProp,
			Erogatore currentBens, Double dMLSMax, Double dMLSMin, Integer irrigationMode) {
		Geometry geometry = bound.getGeometry();
		double angle = lateralAngle();
		// (nx, ny) is the unit normal to the laterals.
		double nx = -Math.sin(angle);
		double ny = Math.cos(angle);
		Coordinate centre = geometry.getCentroid().getCoordinate();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		// min and max bound the geometry's vertices along that normal, measured from the centroid.
		for (Coordinate c : geometry.getCoordinates()) {
			min = Math.min(min, (c.x - centre.x) * nx + (c.y - centre.y) * ny);
			max = Math.max(max, (c.x - centre.x) * nx + (c.y - centre.y) * ny);
		}
		Coordinate[] longest = null;
		// Sweeps parallel laterals dMLSMin apart across that extent; the tolerance lets the last
		// line reach max despite rounding.
		for (double t = min; t <= max + tolerance; t += dMLSMin) {
			for (Coordinate[] span : spans(geometry, JTSUtil.getLineSegment(new Coordinate(centre.x + t * nx, centre.y + t * ny), angle))) {
				// A span must beat the longest by more than tolerance, so among near-equal spans
				// the first one found wins.
				if (longest == null || span[0].distance(span[1]) > longest[0].distance(longest[1]) + tolerance) {
					longest = span;
				}
			}
		}
		// Offset 0 puts the first emitter at the span's start; with no span inside, an empty list
		// comes back.
		return longest == null ? new LinkedList<Coordinates>() : emitters(longest, 0, emittersSpacingAlongProp);
	}

	/** The parts of the line inside the geometry (its boundary included), each from its start to its end. */
	private List<Coordinate[]> spans(Geometry geometry, LineSegment line) {
		List<Coordinate[]> spans = new LinkedList<Coordinate[]>();
		List<Coordinate> ends = Intersector.findInsideParts(geometry, line);
		// findInsideParts gives the ends in pairs, the start then the end of each inside part.
		for (int i = 0; i < ends.size(); i += 2) {
			spans.add(new Coordinate[] { ends.get(i), ends.get(i + 1) });
		}
		return spans;
	}

	/** The points of the span at offset, offset + spacing, ... up to its end. */
	private LinkedList<Coordinates> emitters(Coordinate[] span, double offset, double spacing) {
		LinkedList<Coordinates> emitters = new LinkedList<Coordinates>();
		double length = span[0].distance(span[1]);
		// Example: length 10, offset 0.5 and spacing 2 give points at 0.5, 2.5, 4.5, 6.5 and 8.5.
		// The tolerance admits a point that falls just past the end through rounding, and f is
		// capped at 1 so that point lands on the end.
		for (int k = 0; offset + k * spacing <= length + tolerance; k++) {
			double f = Math.min((offset + k * spacing) / length, 1);
			emitters.add(new Coordinates(span[0].x + f * (span[1].x - span[0].x), span[0].y + f * (span[1].y - span[0].y)));
		}
		return emitters;
	}

	private double lateralAngle() {
		// A submain angle of π/2 gives 0, laterals along x; a null info or a null angle also gives
		// 0.
		return info == null || info.getSubmainAngle() == null ? 0 : info.getSubmainAngle() - Math.PI / 2;
	}

	private void setTolerance(Boolean highZoom) {
		// Only Boolean.TRUE selects the fine tolerance; null counts as coarse.
		tolerance = Boolean.TRUE.equals(highZoom) ? GeometryTolerances.fineTolerance : GeometryTolerances.coarseTolerance;
	}
}
