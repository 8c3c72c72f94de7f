package com.sylevik.geometricapi.service.impl;

import com.sylevik.db.model.odb.Erogatore;
import com.sylevik.dependencies.common.geometry.GeometricHelper;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.graph.Envelope;
import com.sylevik.dependencies.common.graph.NetworkDesignType;
import com.sylevik.dependencies.common.utils.NumericUtils;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;
import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.service.IResidentialDesignGeometricEngine;
import com.sylevik.geometricapi.service.ResidentialDesignInput;
import com.sylevik.geometricapi.service.ResidentialSectorDesignOutput;
import com.sylevik.geometricapi.util.JTSUtil;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.utils.GeometricGraphUtils;
import com.sylevik.measurement.system.service.ELEMENTO_IRRIGUO;
import com.sylevik.measurement.system.service.IMSystemConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class ResidentialGeometricEngineImpl implements IResidentialDesignGeometricEngine {

	private IMSystemConverter systemConverter = Activator.getDefault().getmSystemService().getmSystemConverter();

	private ResidentialDesignInput designInput;
	private ITerrainBound terrain;
	private Erogatore emitter;
	private NetworkDesignType designType;
	private Double sourceDischarge;
	private String emitterType;
	private Double emitterSpacing;
	private List<I2DCartesianPlaceable> emittersOnBounds;
	private List<I2DCartesianPlaceable> emittersInsideTerrain;
	private boolean hasEmitters;
	private boolean preserveOrder;

	private double separationFactor = 0.9;
	private double minSpacingFactor = 0.8;

	private static boolean staticFlag;
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	static {
		String[] table = {"", "", ""};
		int count = 0;
		setStaticFlag(true);
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0002';
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(Math.min(offset, dataLength), Math.min(offset + segmentLength, dataLength)).toCharArray();
			int pos = 0;
			// Each segment is XOR-decoded in place
			while (pos < chars.length) {
				int key;
				switch (pos % 7) {
					case 0: key = 97; break;
					case 1: key = 15; break;
					case 2: key = 60; break;
					case 3: key = 6; break;
					case 4: key = 15; break;
					case 5: key = 11; break;
					default: key = 120; break;
				}
				chars[pos] = (char) (chars[pos] ^ (22 ^ key));
				pos++;
			}
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) < dataLength) {
				segmentLength = data.charAt(offset);
				continue;
			}
			break;
		}
		ENCODED_STRINGS = table;
		DECODED_STRINGS = new String[3];
	}

	@Override
	public void configureEngine(ResidentialDesignInput designInput) {
		this.designInput = designInput;
		// A list not given counts as empty, so emitters on one side only are enough.
		this.emittersOnBounds = designInput.getEmittersOnBounds() == null ? Collections.<I2DCartesianPlaceable>emptyList() : designInput.getEmittersOnBounds();
		this.emittersInsideTerrain = designInput.getEmittersInsideTerrain() == null ? Collections.<I2DCartesianPlaceable>emptyList() : designInput.getEmittersInsideTerrain();
		this.hasEmitters = !this.emittersInsideTerrain.isEmpty() || !emittersOnBounds.isEmpty();
		if (!this.hasEmitters) {
			this.emitter = designInput.getErogatore();
			this.emitterType = this.emitter.getTipologia();
			this.emitterSpacing = designInput.getEmitter_spacing();
		}
		this.terrain = designInput.getTerrain();
		this.designType = designInput.getDesignType();
		this.sourceDischarge = designInput.getSourceDischarge();
		this.preserveOrder = designInput.isPreserveOrder();
	}

	@Override
	public void clear() {
		this.designInput = null;
		this.terrain = null;
		this.emitter = null;
		this.designType = null;
		this.emitterType = null;
		this.emitterSpacing = null;
		this.emittersInsideTerrain = null;
		this.emittersOnBounds = null;
		this.hasEmitters = false;
	}

	@Override
	public List<ResidentialSectorDesignOutput> generateTopologyData(Coordinates start) {
		return generateTopologyData(start, null);
	}

	@Override
	public List<ResidentialSectorDesignOutput> generateTopologyData(Coordinates start, Integer minOfEmitterInEachSector) {
		List<I2DCartesianPlaceable> allEmitters;
		int allEmittersSize;
		List<Coordinates> bounds;
		List<Coordinates> internal = new LinkedList<Coordinates>();
		// Split contiguous territory into contiguous sectors
		List<ResidentialSectorDesignOutput> sectionDesigns = new LinkedList<ResidentialSectorDesignOutput>();
		SectorSplitter sectorSplitter;
		if (this.hasEmitters) {
			if (preserveOrder) {

				// Group emitters in one sector to preserve the original order
				ResidentialSectorDesignOutput sectorDesign = new ResidentialSectorDesignOutput();
				sectionDesigns.add(sectorDesign);

				allEmitters = new LinkedList<I2DCartesianPlaceable>(this.emittersOnBounds);
				allEmitters.addAll(this.emittersInsideTerrain);
				List coords = new LinkedList<Coordinates>();
				coords.addAll(allEmitters);
				sectorDesign.getPipes().add((LinkedList<I2DCartesianPlaceable>) coords);
			}
			else {
				allEmitters = new LinkedList<I2DCartesianPlaceable>(this.emittersOnBounds);
				allEmitters.addAll(this.emittersInsideTerrain);
				allEmittersSize = allEmitters.size();
				sectorSplitter = new SectorSplitter();
				if (minOfEmitterInEachSector == null) {
					minOfEmitterInEachSector = allEmittersSize;
				}
				sectionDesigns = sectorSplitter.splitIntoSectors(allEmitters, minOfEmitterInEachSector);
			}
		} else {
			Double dischargeFactor = this.systemConverter
					.toSourceDischarge(ELEMENTO_IRRIGUO.EROGATORE);
			Double emitterDischarge = emitter.getPortNomErog();
			if ((dischargeFactor * emitterDischarge) >= sourceDischarge) {
				return null;
			}

			List<Coordinates> grid =  null; 
			boolean enableGridGeneration = false;

			if (this.emitterType.equals(decryptString(30479, -8009)) || this.emitterType.equals(decryptString(30476, -20182))) {
				enableGridGeneration = true;

			}
			// Compute boundary points
			Polygon tBound;
			tBound = (Polygon) this.terrain.getGeometry();

			if (enableGridGeneration) {
				bounds = samplePolygonBoundary(tBound, new Coordinates(start.getX(), start.getY()), this.emitterSpacing);
				int allBoundsSize = bounds.size();
				Double centralSpacing =  1.2 * this.emitterSpacing;
				Double midSpacing =  0.2 * this.emitterSpacing ;
				internal = generateGridPoints(terrain, bounds, this.emitterSpacing, centralSpacing);
				List<Coordinates> mid = generateGridPoints(terrain, bounds, this.emitterSpacing, midSpacing);
				// Keep the grid that produces more internal points
				if (internal != null && mid != null && mid.size() >  internal.size()  ) {
					internal = mid;
				}
				
				allEmittersSize = allBoundsSize + internal.size();					
			} else {
				// Only perimeter points, optionally on an inner offset of the terrain
				Coordinates turnSectorPosition = new Coordinates(start.getX(), start.getY());
					if (designInput.getS() != null && designInput.getS() != 0) {
						tBound = (Polygon) JTSUtil.getInternal(terrain, designInput.getS() );
					}					
				
				bounds = samplePolygonBoundary(tBound, turnSectorPosition, this.emitterSpacing);
				allEmittersSize = bounds.size();
			}
			
			if (designType.equals(NetworkDesignType.PERIPHERAL)) {
				List<LinkedList<I2DCartesianPlaceable>> pipes = new LinkedList<LinkedList<I2DCartesianPlaceable>>();
				pipes.add(new LinkedList<I2DCartesianPlaceable>(bounds));
				ResidentialSectorDesignOutput design = new ResidentialSectorDesignOutput();				
				design.setPipes(pipes);
				sectionDesigns.add(design);
			} else {
	
				// Now we would like to split these points into one or more sectors				
					List<I2DCartesianPlaceable> allPoints = new ArrayList<>();
					allPoints.addAll(internal);
					allPoints.addAll(bounds);
					
					GeometryServiceImpl geoService = new GeometryServiceImpl();
					int nSectors = geoService.calculateTerrainSlices(emitter, sourceDischarge, allPoints, terrain);
					if (nSectors == 0) {
						nSectors = 1;
					}
					
					/* test coverage */
					boolean isValid = isCoverageWithinLimit(terrain, bounds, emitter);
					if (!isValid) {
						int positionsPerSector = (int) Math.ceil(new Double(allEmittersSize) / new Double(nSectors));
						int totalBound = bounds.size();
						for (int i = 0; i < nSectors;) {
							ResidentialSectorDesignOutput sectorDesign = new ResidentialSectorDesignOutput();
							sectorDesign.setNumPositionsToAssign(positionsPerSector);
							sectionDesigns.add(sectorDesign);
							i++;
						}

						// Distribute the boundary positions round-robin across the sectors
						int index = 0;
						while (totalBound > 0) {
							ResidentialSectorDesignOutput sectorDesign = sectionDesigns.get(index);
							sectorDesign.increaseNumPositionToAssignOnBorder();
							totalBound--;
							index++;
							if (index == nSectors) {
								index = 0;
							}
						}
						SectorPipeRouter router = new SectorPipeRouter();
						for (ResidentialSectorDesignOutput design : sectionDesigns) { 
							design.setPositionsOnBounds(new LinkedList<I2DCartesianPlaceable>(router.assignBorderPositions(bounds, design)));
						}
						if(!internal.isEmpty()) {
							router.assignInteriorPositions(sectionDesigns, new LinkedList<I2DCartesianPlaceable>(internal));
						}
						return sectionDesigns;
		
					} else {
						int positionsPerSector = (int) (new Double(allEmittersSize) / new Double(nSectors));
						sectorSplitter = new SectorSplitter(internal);
						sectionDesigns = sectorSplitter.splitIntoSectorsWithBounds(internal, bounds, positionsPerSector);	
					}
			}
		}
		return sectionDesigns;
	}

	/**
	 * Samples points along the polygon boundary: each edge is split into parts of
	 * roughly the given spacing, runs of edges shorter than the minimum spacing are
	 * merged, and points that coincide after truncation are removed.
	 */
	private LinkedList<Coordinates> samplePolygonBoundary(Polygon polygon, Coordinates turn, Double spacing) {
		
		LinkedList<Coordinates> sampled = new LinkedList<Coordinates>();
		List<Coordinates> bounds = new LinkedList<Coordinates>();

		HashMap<String, String> seenKeys = new HashMap<String, String>();

		boolean inShortRun = false;
		Integer runStartIndex = null;

		Polygon pol = JTSUtil.removeCollinearVertices(polygon);

		LinkedList<Coordinates> poly = new LinkedList<Coordinates>();
		Coordinate[] coordinatesP = pol.getCoordinates();

		for (int i=0; i<coordinatesP.length;i++) {
			poly.add(new Coordinates(coordinatesP[i].x, coordinatesP[i].y));
		}

		for (int i = 0; i < (poly.size() -1 ); i++) {

			Coordinates pi0 = poly.get(i);
			Coordinates pi1 = poly.get(i+1);
			double distance = 0d;
			if (inShortRun) {

				Coordinates runStart = poly.get(runStartIndex);
				distance = JTSUtil.getDistance(pi0, pi1);			

				if (distance >= spacing * minSpacingFactor) {

					if (!bounds.contains(runStart)) {
						bounds.add(runStart);
					}

					int parts = (int) (distance / spacing);

					if (((distance / spacing) - parts) > 0.49) {
						parts++;
					}

					// Split the segment in equal parts
					if (parts > 0) {
						for (Coordinates newP : GeometricHelper.splitSegmentInEqualParts(pi0, pi1, parts)) {
							bounds.add(new Coordinates(newP.getX(), newP.getY()));
						}
					}

					// Sequence finished
					inShortRun = false;
					runStartIndex = null;
					continue;
				}
				// Still in a run of short edges: measure from the remembered vertex
				pi0 = runStart;
			}

			distance = JTSUtil.getDistance(pi0, pi1);

			if (distance < spacing * minSpacingFactor) {
				if (inShortRun) {
					continue;
				}
				inShortRun = true;
				runStartIndex=i;
			}
			else {
				inShortRun=false;
				runStartIndex = null;
				if (!bounds.contains(pi0)) {
					bounds.add(pi0);
				}

				// Split the segment
				int parts = (int) (distance / spacing);

				if (((distance / spacing) - parts) > 0.49) {
					parts++;
				}

				if (parts > 0) {
					for (Coordinates newP : GeometricHelper.splitSegmentInEqualParts(pi0, pi1, parts)) {
						bounds.add(new Coordinates(newP.getX(), newP.getY()));
					}
				}
			}
		}

		// Remove duplicates
		for (Coordinates point : new LinkedList<Coordinates>(bounds)) {
			String key = NumericUtils.trunc(point.getX(), 2) + ";" + NumericUtils.trunc(point.getY(), 2);
			if (seenKeys.get(key) == null) {
				seenKeys.put(key, key);
			}
			else {
				bounds.remove(point);
			}
		}  

		if (turn != null   ) {
			bounds = GeometricGraphUtils.startListFromNearestToRef(bounds, turn);
		}

		for(I2DCartesianPlaceable point : bounds) {
			sampled.add((Coordinates) point);
		}
		return sampled;
	}


	private List<Coordinates> generateGridPoints(ITerrainBound bound, List<Coordinates> bounds, Double spacing, Double gridStep) {
		List<Coordinates> grid = new LinkedList<Coordinates>();
		List<Coordinates> finalEmitters = new LinkedList<Coordinates>(bounds);


		Geometry terrainShape = bound.getGeometry();
		Envelope envelope = bound.getGraphEnvelope();
		double xMin = envelope.x;
		double yMin = envelope.y;
		double xMax = xMin + envelope.width;
		double yMax = yMin + envelope.height;

		// Use terrain's graph envelope
		for (double y = yMin; y <= yMax; y += gridStep) {
			for (double x = xMin; x <= xMax; x += gridStep) {
				Point point = JTSUtil.convertCoordToPoint(new Coordinate(x, y));
				if (terrainShape.contains(point)) {

					Coordinates emitter = new Coordinates(x, y);

					if (!isWithinDistance(emitter, finalEmitters, separationFactor * spacing)) {
						grid.add(emitter);
						finalEmitters.add(emitter);
					}

				}
			}			
		}

		return grid;
	}	

	private boolean isCoverageWithinLimit(ITerrainBound terrain, List<Coordinates> points, Erogatore emitter) {
		CircularSectorCalculator calculator = new CircularSectorCalculator();
		Double turnCoverage = calculator.calculateCoverage(emitter, points, terrain);
		Double terrainArea = terrain.getGeometry().getArea();
		Double acceptedLimit = 0.8 * terrainArea;
		if (turnCoverage > acceptedLimit  ) {
			return false;
		}

		return true;
	}

	private void shiftToCentroid(ITerrainBound bound, List<Coordinates> points, Erogatore erogatore) {


		// Centroid of the terrain geometry
		Point centroid = bound.getGeometry().getCentroid();
		Double centroidX = centroid.getX();
		Double centroidY = centroid.getY();

		Double sumX = 0.0;
		Double sumY = 0.0;
		for (Coordinates point : points) {
			sumX += point.getX();
			sumY += point.getY();
		}

		Double avgX = sumX / points.size();
		Double avgY = sumY / points.size();

		// Skip the shift if it would reduce the coverage
		if (erogatore != null) {
			CircularSectorCalculator calculator = new CircularSectorCalculator();

			Double coverage = calculator.calculateCoverage(erogatore, points, bound);

			if (coverage != null) {
				Double deltaX = avgX - centroidX;
				Double deltaY = avgY - centroidY;
				List<Coordinates> shifted = new ArrayList<>();
				for (Coordinates point : points) {
					double newX = point.getX() - deltaX;
					double newY = point.getY() - deltaY;
					Point asPoint = JTSUtil.convertCoordToPoint(new Coordinate(newX, newY));
					if (bound.getGeometry().contains(asPoint)) {
						shifted.add(new Coordinates(newX, newY));
					}
				}

				Double shiftedCoverage = calculator.calculateCoverage(erogatore, shifted, bound);

				if (shiftedCoverage != null && coverage > shiftedCoverage) {
					return;
				}
			}



		}

		Double deltaX = avgX - centroidX;
		Double deltaY = avgY - centroidY;
		for (Coordinates point : points) {
			double newX = point.getX() - deltaX;
			double newY = point.getY() - deltaY;
			Point asPoint = JTSUtil.convertCoordToPoint(new Coordinate(newX, newY));
			if (bound.getGeometry().contains(asPoint)) {
				point.setX(newX);
				point.setY(newY);
			}
		}
	}

	private boolean isWithinDistance(Coordinates source, List<Coordinates> points, double spacing) {
		for (Coordinates existing : points) {
			if (GeometricGraphUtils.calculateDistance(source, existing) <= spacing)
				return true;
		}

		return false;
	}


	public static void main(String[] args) {

		List<Coordinates> list = new ArrayList<Coordinates>();

		list.add(new Coordinates( 1.0d, 4.0d));
		list.add(new Coordinates( 2.0d, 4.0d));
		list.add(new Coordinates( 5.0d, 4.0d));
		list.add(new Coordinates(4.0d, 4.0d));
		list.add(new Coordinates(3.0d,4.0d));
		list.add(new Coordinates(6.0d,4.0d));
		list.add(new Coordinates(6.0d,2.0d));
		list.add(new Coordinates(2.0d,2.0d));
		list.add(new Coordinates(3.0d,2.0d));
		list.add(new Coordinates(4.0d,2.0d));
		list.add(new Coordinates(5.0d,2.0d));
		list.add(new Coordinates(1.0d,2.0d));
		list.add(new Coordinates(2.0d,3.0d));
		list.add(new Coordinates(1.0d,3.0d));
		list.add(new Coordinates(4.0d,3.0d));
		list.add(new Coordinates(6.0d,3.0d));
		list.add(new Coordinates(3.0d,3.0d));
		list.add(new Coordinates(5.0d,3.0d));


		Collections.sort(list, new PointYXComparator());

		for (I2DCartesianPlaceable i2dCartesianPlaceable : list) {

			System.out.println(i2dCartesianPlaceable.getX() + decryptString(30477, -12267) + i2dCartesianPlaceable.getY());

		}

	}

	public static void setStaticFlag(boolean value) {
		staticFlag = value;
	}

	public static boolean isStaticFlag() {
		return staticFlag;
	}

	public static boolean isStaticFlagCleared() {
		if (!isStaticFlag()) {
			return true;
		}
		return false;
	}

	private static String decryptString(int id, int seed) {
		int index = (id ^ 0x770d) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int base;
			switch (chars.length == 0 ? 0 : chars[0] & 0xff) {
				case 0: base = 153; break;
				case 1: base = 117; break;
				case 2: base = 76; break;
				case 3: base = 21; break;
				case 4: base = 230; break;
				case 5: base = 223; break;
				case 6: base = 244; break;
				case 7: base = 169; break;
				case 8: base = 52; break;
				case 9: base = 221; break;
				case 10: base = 249; break;
				case 11: base = 13; break;
				case 12: base = 217; break;
				case 13: base = 38; break;
				case 14: base = 233; break;
				case 15: base = 106; break;
				case 16: base = 248; break;
				case 17: base = 66; break;
				case 18: base = 187; break;
				case 19: base = 47; break;
				case 20: base = 149; break;
				case 21: base = 126; break;
				case 22: base = 83; break;
				case 23: base = 129; break;
				case 24: base = 245; break;
				case 25: base = 70; break;
				case 26: base = 37; break;
				case 27: base = 72; break;
				case 28: base = 192; break;
				case 29: base = 232; break;
				case 30: base = 68; break;
				case 31: base = 225; break;
				case 32: base = 97; break;
				case 33: base = 215; break;
				case 34: base = 195; break;
				case 35: base = 236; break;
				case 36: base = 133; break;
				case 37: base = 35; break;
				case 38: base = 81; break;
				case 39: base = 196; break;
				case 40: base = 93; break;
				case 41: base = 139; break;
				case 42: base = 36; break;
				case 43: base = 0; break;
				case 44: base = 1; break;
				case 45: base = 108; break;
				case 46: base = 87; break;
				case 47: base = 170; break;
				case 48: base = 53; break;
				case 49: base = 120; break;
				case 50: base = 17; break;
				case 51: base = 105; break;
				case 52: base = 179; break;
				case 53: base = 165; break;
				case 54: base = 54; break;
				case 55: base = 59; break;
				case 56: base = 173; break;
				case 57: base = 45; break;
				case 58: base = 75; break;
				case 59: base = 90; break;
				case 60: base = 190; break;
				case 61: base = 137; break;
				case 62: base = 63; break;
				case 63: base = 88; break;
				case 64: base = 23; break;
				case 65: base = 22; break;
				case 66: base = 150; break;
				case 67: base = 142; break;
				case 68: base = 7; break;
				case 69: base = 164; break;
				case 70: base = 194; break;
				case 71: base = 163; break;
				case 72: base = 2; break;
				case 73: base = 214; break;
				case 74: base = 25; break;
				case 75: base = 110; break;
				case 76: base = 96; break;
				case 77: base = 229; break;
				case 78: base = 125; break;
				case 79: base = 130; break;
				case 80: base = 216; break;
				case 81: base = 193; break;
				case 82: base = 8; break;
				case 83: base = 101; break;
				case 84: base = 226; break;
				case 85: base = 56; break;
				case 86: base = 26; break;
				case 87: base = 86; break;
				case 88: base = 92; break;
				case 89: base = 79; break;
				case 90: base = 238; break;
				case 91: base = 168; break;
				case 92: base = 160; break;
				case 93: base = 46; break;
				case 94: base = 74; break;
				case 95: base = 218; break;
				case 96: base = 199; break;
				case 97: base = 15; break;
				case 98: base = 31; break;
				case 99: base = 84; break;
				case 100: base = 234; break;
				case 101: base = 39; break;
				case 102: base = 4; break;
				case 103: base = 158; break;
				case 104: base = 41; break;
				case 105: base = 91; break;
				case 106: base = 85; break;
				case 107: base = 116; break;
				case 108: base = 237; break;
				case 109: base = 151; break;
				case 110: base = 119; break;
				case 111: base = 210; break;
				case 112: base = 191; break;
				case 113: base = 140; break;
				case 114: base = 144; break;
				case 115: base = 102; break;
				case 116: base = 184; break;
				case 117: base = 224; break;
				case 118: base = 204; break;
				case 119: base = 71; break;
				case 120: base = 146; break;
				case 121: base = 171; break;
				case 122: base = 148; break;
				case 123: base = 58; break;
				case 124: base = 9; break;
				case 125: base = 172; break;
				case 126: base = 50; break;
				case 127: base = 198; break;
				case 128: base = 12; break;
				case 129: base = 95; break;
				case 130: base = 134; break;
				case 131: base = 253; break;
				case 132: base = 254; break;
				case 133: base = 5; break;
				case 134: base = 44; break;
				case 135: base = 33; break;
				case 136: base = 235; break;
				case 137: base = 34; break;
				case 138: base = 220; break;
				case 139: base = 162; break;
				case 140: base = 11; break;
				case 141: base = 177; break;
				case 142: base = 255; break;
				case 143: base = 201; break;
				case 144: base = 14; break;
				case 145: base = 82; break;
				case 146: base = 247; break;
				case 147: base = 228; break;
				case 148: base = 200; break;
				case 149: base = 186; break;
				case 150: base = 19; break;
				case 151: base = 185; break;
				case 152: base = 122; break;
				case 153: base = 166; break;
				case 154: base = 180; break;
				case 155: base = 252; break;
				case 156: base = 61; break;
				case 157: base = 109; break;
				case 158: base = 135; break;
				case 159: base = 121; break;
				case 160: base = 231; break;
				case 161: base = 99; break;
				case 162: base = 159; break;
				case 163: base = 43; break;
				case 164: base = 128; break;
				case 165: base = 48; break;
				case 166: base = 155; break;
				case 167: base = 100; break;
				case 168: base = 188; break;
				case 169: base = 212; break;
				case 170: base = 136; break;
				case 171: base = 104; break;
				case 172: base = 152; break;
				case 173: base = 67; break;
				case 174: base = 73; break;
				case 175: base = 65; break;
				case 176: base = 6; break;
				case 177: base = 127; break;
				case 178: base = 123; break;
				case 179: base = 222; break;
				case 180: base = 27; break;
				case 181: base = 207; break;
				case 182: base = 203; break;
				case 183: base = 28; break;
				case 184: base = 239; break;
				case 185: base = 241; break;
				case 186: base = 94; break;
				case 187: base = 80; break;
				case 188: base = 167; break;
				case 189: base = 157; break;
				case 190: base = 227; break;
				case 191: base = 175; break;
				case 192: base = 205; break;
				case 193: base = 103; break;
				case 194: base = 250; break;
				case 195: base = 3; break;
				case 196: base = 60; break;
				case 197: base = 49; break;
				case 198: base = 40; break;
				case 199: base = 115; break;
				case 200: base = 78; break;
				case 201: base = 143; break;
				case 202: base = 62; break;
				case 203: base = 208; break;
				case 204: base = 132; break;
				case 205: base = 64; break;
				case 206: base = 182; break;
				case 207: base = 118; break;
				case 208: base = 161; break;
				case 209: base = 243; break;
				case 210: base = 24; break;
				case 211: base = 113; break;
				case 212: base = 89; break;
				case 213: base = 111; break;
				case 214: base = 219; break;
				case 215: base = 176; break;
				case 216: base = 114; break;
				case 217: base = 57; break;
				case 218: base = 202; break;
				case 219: base = 181; break;
				case 220: base = 206; break;
				case 221: base = 18; break;
				case 222: base = 20; break;
				case 223: base = 77; break;
				case 224: base = 211; break;
				case 225: base = 183; break;
				case 226: base = 197; break;
				case 227: base = 107; break;
				case 228: base = 145; break;
				case 229: base = 174; break;
				case 230: base = 156; break;
				case 231: base = 189; break;
				case 232: base = 251; break;
				case 233: base = 242; break;
				case 234: base = 124; break;
				case 235: base = 16; break;
				case 236: base = 147; break;
				case 237: base = 112; break;
				case 238: base = 141; break;
				case 239: base = 69; break;
				case 240: base = 55; break;
				case 241: base = 30; break;
				case 242: base = 131; break;
				case 243: base = 32; break;
				case 244: base = 154; break;
				case 245: base = 98; break;
				case 246: base = 51; break;
				case 247: base = 246; break;
				case 248: base = 138; break;
				case 249: base = 10; break;
				case 250: base = 240; break;
				case 251: base = 209; break;
				case 252: base = 213; break;
				case 253: base = 178; break;
				case 254: base = 42; break;
				default: base = 29; break;
			}
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate rolling keys
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					chars[pos] = (char) (chars[pos] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] = (char) (chars[pos] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

}
