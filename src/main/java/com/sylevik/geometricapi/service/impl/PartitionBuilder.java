/*
 * Cuts a polygon into cells grouped by column, and reports the column width, the mean band height
 * and the summed height of the kept cells. partition rotates the polygon by the negative angle
 * about its centroid. It then takes slanted parallelogram columns when a range angle is given, or
 * rectangular columns otherwise. Both paths turn level ranges into height bands with toBands,
 * build each cell in the rotated frame, rotate it back and clip it against the original geometry.
 * The bands, envelope and total height live in fields that each partition call resets or refills,
 * so calls on one instance overwrite each other's state.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.geometricapi.Activator;
import com.sylevik.geometricapi.model.PolygonGridPartitionInfo;
import com.sylevik.geometricapi.service.GeometricException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.AffineTransformation;

public class PartitionBuilder {
	
	private Double spacingX;
	private Double spacingY;
	/**
	 * Height bands from the latest call; partition reads them afterwards to report their mean
	 * height.
	 */
	private List<HeightBand> bands;
	private Envelope envelope;
	/**
	 * Sum of the band heights of every kept cell across all columns, except in the single-range
	 * case, where it is the rotated envelope height.
	 */
	private Double totalHeight;
	/**
	 * When true, cells and the range polygon are passed to the Activator's network generator, and
	 * slanted cells are also printed.
	 */
	private boolean debug = false;

	public PolygonGridPartitionInfo partition(Geometry geometry,
			Double angle, Double rangeAngle, Integer rangeCount,
			Integer partitionCount, Double heightAverage) throws GeometricException {
		List<List<Geometry>> partition = null;
		// The cast requires a Polygon input; rotating a clone leaves the input unchanged.
		Polygon rotated = (Polygon) geometry.clone();
		AffineTransformation affClockwise = AffineTransformation
				.rotationInstance(-angle,
						geometry.getCentroid().getX(),
						geometry.getCentroid().getY());
		rotated.apply(affClockwise);
		// Column width is the rotated width divided by partitionCount, e.g. 120 wide with
		// partitionCount 4 gives 30. It is reported even when the range path takes its width from
		// the span instead.
		Double cellx = rotated.getEnvelopeInternal().getWidth()/partitionCount;
		this.totalHeight = 0D;
		// The range step's envelope is the current geometry's, not one kept from an earlier call.
		this.envelope = null;
		// Without a range angle the grid uses columns of width cellx and no fixed cell height, so
		// heights come from splitRanges.
		if (rangeAngle!=null){
			partition = partitionRange(geometry, angle, rangeAngle,
					rangeCount, partitionCount, heightAverage);
		}else{
			
			partition = partitionCells(geometry, cellx, null, angle, rangeCount,
					heightAverage);
		}
		PolygonGridPartitionInfo polygonGridPartitionInfo = new PolygonGridPartitionInfo(
				cellx, averageHeight(bands), partition);
		polygonGridPartitionInfo.setTotalY(this.totalHeight);
		return polygonGridPartitionInfo;

	}

	/**
	 * Slanted columns: sides follow reducedRangeAngle relative to angle, and the bands come from
	 * splitRanges.
	 */
	private List<List<Geometry>> partitionRange(Geometry geometry, Double angle,
			Double rangeAngle, Integer rangeCount, Integer partitionCount,
			Double heightAverage){
		Double reducedRangeAngle = rangeAngle;
		// Angles above pi are reduced by pi, so a direction and its opposite give the same slant;
		// e.g. 4 rad becomes about 0.858 rad.
		if(reducedRangeAngle > 180*Math.PI/180d){
			reducedRangeAngle = reducedRangeAngle - 180*Math.PI/180d;
		}
		GeometryFactory geometryFactory = new GeometryFactory();
		AffineTransformation affClockwise = AffineTransformation
				.rotationInstance(-angle,
						geometry.getCentroid().getX(),
						geometry.getCentroid().getY());
		Geometry fieldClone = (Geometry) geometry.clone();
		Polygon polygon = (Polygon) fieldClone;
		polygon.apply(affClockwise);
		Geometry rangePolygon = GeometryHelper.rangePolygon((Geometry) geometry.clone(), angle, reducedRangeAngle);
		Polygon rotatedRangePolygon = (Polygon) rangePolygon.clone();
		
		
		try {
			rotatedRangePolygon.apply(affClockwise);
			if (debug) {
				Activator.getDefault().getNetworkGenerator().createTerrainFromGeometry(rotatedRangePolygon);
			}
		} catch (Exception e) {
			throw rethrow(e);
		}
		
		
		
		// A single range yields one group holding the whole unrotated geometry, and one band as
		// tall as the rotated envelope.
		if(rangeCount == 1){
			List<List<Geometry>> result = new LinkedList<List<Geometry>>();
	
			List<Geometry> parts = new LinkedList();
			parts.add((Geometry)geometry.clone());
			result.add(parts);
			Envelope envelopeInternal = polygon
					.getEnvelopeInternal();
			Double hRange = envelopeInternal.getMaxY()
					- envelopeInternal.getMinY();
			this.bands = new LinkedList<HeightBand>();
			this.bands.add(new HeightBand(hRange));
			this.totalHeight = hRange;
			
			return result;
		}
		
		List<List<Geometry>> result = new LinkedList<List<Geometry>>();
		
		// Column width comes from the span of the rotated range polygon, not from the polygon's
		// own width.
		Double span = GeometryHelper.span(
				(Geometry) rotatedRangePolygon.clone());
			try {
				if (envelope == null) {
					
					envelope = rotatedRangePolygon.getEnvelopeInternal();
				}
			} catch (Exception e1) {
				throw rethrow(e1);
			}
		Double cellW = span / partitionCount;
		
		double maxX = envelope.getMaxX();
		double minX = envelope.getMinX();
		double minY = envelope.getMinY();
		double maxY = envelope.getMaxY();
		double hRange = maxY - minY;
		double sliceAngle = reducedRangeAngle - angle;

		Double sliceFactor = 0D;
		// The slant factor is cot(sliceAngle), the sideways shift per unit of height. Within
		// 0.0001 of a right angle it stays 0, so the sides are vertical. For example, pi/4 gives
		// 1, so a cell from relative height 0 to 10 has its top edge 10 to the right of its
		// bottom.
		if (Math.abs(Math.abs(sliceAngle) - Math.PI / 2) > 0.0001) {
			sliceFactor = 1/ Math.tan(sliceAngle);

		}
		double x = minX;
		
		// For a concave range polygon the first column starts hRange/tan(sliceAngle) left of minX,
		// so with a positive slant the column tops also begin at minX.
		if (isConcave((Geometry) rotatedRangePolygon.clone())) {
			// Plaçar bandes de partida desde lineas exteriores
			x = minX - ((hRange)) / Math.tan(sliceAngle);
		}

		

		
		List<LevelRange> rangesSlice = null;
		rangesSlice = splitRanges(polygon, rangeCount, heightAverage);
			try {
				bands = toBands(minY, rangesSlice);
				// If the first band is at least the envelope height, one band three times that
				// height replaces them all. Each column is then a single cell, and averageHeight
				// reports 3*hRange. An empty band list makes get(0) fail, and that error is
				// rethrown.
				if (bands.get(0).getHeight()>=hRange){
					bands.clear();
					bands.add(new HeightBand(hRange*3));
					
				}
			} catch (Exception e1) {
				throw rethrow(e1);
			}
		
		

		while (x < maxX) {
			List<Geometry> cells = new LinkedList();
			double y = minY;
			HeightBand band = null;
			Double cellHeight = null;
			int bandIndex = 0;
			while (y <= maxY) {

				try {
					// A lone band is reused until y passes maxY. Otherwise each band is used once
					// in order, and the column ends when they run out, even below maxY.
					if ((bands.size()-1)==0){
						band = bands.get(0);
						cellHeight = band.getHeight();
					}else if (bandIndex<=(bands.size()-1)){
						band = bands.get(bandIndex++);
						cellHeight = band.getHeight();
					}else{
						break;
					}
				} catch (Exception e1) {
					throw rethrow(e1);
				}
					double yRelStart = (y - minY);
					double yRelEnd = ((y+cellHeight) - minY);
					// Each edge shifts by its height above minY times the slant, which makes the
					// four corners a parallelogram.
					double translationStart = yRelStart * sliceFactor;
					double translationEnd = yRelEnd * sliceFactor;
				
				Polygon polygonCell = geometryFactory
						.createPolygon(geometryFactory
								.createLinearRing(new Coordinate[] {
										new Coordinate(x + translationStart, y),
										new Coordinate(x + translationEnd,y+cellHeight),
										new Coordinate(x + cellW + translationEnd,y+cellHeight),
										new Coordinate(x + cellW + translationStart, y),
										new Coordinate(
												x
														+ translationStart, y) }));
				
				
				Geometry intersect = null;
				boolean skip;
				try {
					// A failure here is rethrown inside the outer try, so its catch turns it into
					// a skipped cell too.
					try {
						if (debug) {
							Activator.getDefault().getNetworkGenerator().createNoWateringAreaFromGeometry(polygonCell);
							System.out.println(polygonCell.toString());
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
					
					// The cell was built in the rotated frame; the inverse rotation returns it to
					// the input's coordinates before clipping.
					polygonCell.apply(affClockwise.getInverse());
					intersect = polygonCell.intersection(geometry);
					// Overlaps of at most a billionth of the cell's area count as slivers; a cell
					// of area 100 needs more than 1e-7.
					skip = intersect.getArea() <= polygonCell.getArea() * 1e-9;
				} catch (Exception e) {
					// a cell that cannot be transformed or intersected is left out
					skip = true;
				}
				if (!skip) {
					try {
						// The group id is the UUID shared by bands split from one tall part, or
						// null for an ungrouped band.
						intersect.setUserData(band.getGroupId());
					}
					catch (Exception e) {
						throw rethrow(e);
					}
					
					cells.add(intersect);
					if (totalHeight == null) {
						totalHeight = 0d;
					}
					// E.g. three columns each keeping two 5-high cells add up to 30.
					totalHeight += cellHeight;
				}
				y = y + cellHeight;
			}
			// Columns with no kept cell are left out, so result indices need not match column
			// positions.
			if (!cells.isEmpty()) {
				result.add(cells);
			}
			x = x + cellW;
		}

		return result;

	}

	private boolean isConcave(Geometry geometry) {

		Polygon polygon = (Polygon) geometry;
		return !GeometryHelper.isConvex(polygon);
	}

	/**
	 * Mean band height, or 0 for none; e.g. bands 4, 5 and 6 give 5.
	 */
	private Double averageHeight(List<HeightBand> ranges) {
		if (ranges != null && !ranges.isEmpty()) {
			Double result = 0D;
			for (Iterator<HeightBand> iterator = ranges
					.iterator(); iterator.hasNext();) {
				result += iterator.next().getHeight();
			}
			return result / ranges.size();
		} else {
			return 0D;
		}
	}
	
	/**
	 * Rectangular cells in the rotated frame: rows follow band heights and columns follow cellW.
	 */
	private List<List<Geometry>> partitionCells(Geometry geometry, Double cellW,
			Double cellH, Double angle, Integer rangeCount,
			Double heightAverage) {
		GeometryFactory geometryFactory = new GeometryFactory();

		AffineTransformation affClockwise = AffineTransformation
				.rotationInstance(-angle,
						geometry.getCentroid().getX(),
						geometry.getCentroid().getY());
		Polygon polygon = (Polygon) geometry.clone();
		polygon.apply(affClockwise);
		// A single range with no column width gives one group with the whole geometry. partition
		// always passes a width, so its calls go on to the grid.
		if(rangeCount == 1 && cellW==null){
			
			List<List<Geometry>> result = new LinkedList<List<Geometry>>();
			
			List<Geometry> parts = new LinkedList();
			parts.add((Geometry)geometry.clone());
			result.add(parts);
			Envelope envelopeInternal = polygon
					.getEnvelopeInternal();
			Double hRange = envelopeInternal.getMaxY()
					- envelopeInternal.getMinY();
			this.bands = new LinkedList<HeightBand>();
			this.bands.add(new HeightBand(hRange));
			this.totalHeight = hRange;
			
			
			return result;
		}
			List<List<Geometry>> result = new LinkedList<List<Geometry>>();
			try {
				// Only fills the shared envelope; the bounds below are read from the rotated
				// polygon directly.
				if (envelope == null) {
					envelope = polygon.getEnvelopeInternal();
					
				}
			} catch (Exception e) {
				throw rethrow(e);
			}
			Boolean fixedHeights = cellH != null;
			
			double maxX = polygon.getEnvelopeInternal().getMaxX();
			double minX = polygon.getEnvelopeInternal().getMinX();
			double minY = polygon.getEnvelopeInternal().getMinY();
			double maxY = polygon.getEnvelopeInternal().getMaxY();
			
			
			
			List<LevelRange> rangesSlice = null;
			// A fixed height slices the y range into equal steps; otherwise heights follow
			// splitRanges.
			if (fixedHeights){
				rangesSlice = sliceLevels(polygon, cellH, rangeCount);	
			}else{
				rangesSlice = splitRanges(polygon, rangeCount, heightAverage);
			}
			
			double hRange = maxY - minY;
			int bandIndex = 0;
			
				try {
					bands = toBands(minY, rangesSlice);
					if (bands.get(0).getHeight()>=hRange){
						bands.clear();
						bands.add(new HeightBand(hRange*3));
						
					}
				} catch (Exception e) {
					throw rethrow(e);
				}
			
			
			double x = minX;
			while (x < maxX) {
				List<Geometry> cells = new LinkedList();
				double y = minY;
				HeightBand band = null;
				Double cellHeight = null;
				bandIndex = 0;
				while (y <= maxY) {
					
					
					try {
						if ((bands.size()-1)==0){
							band = bands.get(0);
							cellHeight = band.getHeight();
						}else if (bandIndex<=(bands.size()-1)){
							band = bands.get(bandIndex++);
							cellHeight = band.getHeight();
						}else{
							break;
						}
					} catch (Exception e) {
						throw rethrow(e);
					}
					Polygon polygonCell;
					
					// Without a width a cell spans from x to maxX, a full-width row.
					if(cellW==null){
						polygonCell = geometryFactory
								.createPolygon(geometryFactory
										.createLinearRing(new Coordinate[] {																			
												new Coordinate(x,y),
												new Coordinate(x,y+cellHeight),
												new Coordinate(maxX,y+cellHeight),
												new Coordinate(maxX,y),
												new Coordinate(
														x,y) }));
					}else{
						polygonCell = geometryFactory
								.createPolygon(geometryFactory
										.createLinearRing(new Coordinate[] {		
												new Coordinate(x,y),
												new Coordinate(x,y+cellHeight),
												new Coordinate(x+cellW,y+cellHeight),
												new Coordinate(x+cellW,y),
												new Coordinate(
														x,y) }));
					}

					Geometry intersect = null;
					boolean skip;
					try {
						// A failure of the inverse rotation or the debug output is rethrown into
						// the outer try and ends as a skipped cell.
						try {
							polygonCell.apply(affClockwise.getInverse());
							if (debug) {
								Activator.getDefault().getNetworkGenerator().createNoWateringAreaFromGeometry(polygonCell);
							}
						} catch (Exception e) {
							throw rethrow(e);
						}

						intersect = polygonCell.intersection(geometry);
						skip = intersect.getArea() <= polygonCell.getArea() * 1e-9;
					} catch (Exception e) {
						// a cell that cannot be transformed or intersected is left out
						skip = true;
					}
					if (!skip) {
						try {
							intersect.setUserData(band.getGroupId());
						}
						catch(Exception e){
							throw rethrow(e);
						}
						
						cells.add(intersect);
						if (totalHeight == null) {
							totalHeight = 0d;
						}
						totalHeight += cellHeight;
					}
					y = y + cellHeight;
				}
				if (!cells.isEmpty()) {
					result.add(cells);
				}
				x = x + cellW;
			}
			return result;
	}

	/**
	 * Turns each range's consecutive levels into band heights, e.g. levels 0, 4, 9 give bands 4
	 * and 5. Bands from a grouped range share one new random UUID; others get null. A range with
	 * fewer than two levels adds nothing.
	 */
	private List<HeightBand> toBands(double minY, List<LevelRange> ranges){
		List<HeightBand> bandList = new ArrayList<HeightBand>();
		for (LevelRange range : ranges) {
			List<Double> levels = range.getLevels();
			String groupId = null;
			if(range.isGrouped()){
				groupId = UUID.randomUUID().toString();
			}
			for (int i = 0; i < levels.size() - 1; i++) {
				Double height = levels.get(i + 1) - levels.get(i);
				bandList.add(new HeightBand(height,groupId));
				
			}
		}
		return bandList;
	}
	
	private List<LevelRange> sliceLevels(
			Geometry g, Double height, Integer sliceCount) { 
		List<LevelRange> result = new ArrayList<LevelRange>();
		
		Coordinate[] coordinates = g.getCoordinates();
		Double min = null;
		Double max = null;
		// min and max start null, so the first coordinate sets both.
		for (Coordinate coordinate : coordinates) {
			double y = coordinate.y;
			if (min == null || min > y) {
				min = y;
			}
			if (max == null || max < y) {
				max = y;
			}
		}
		
		// The loop is inclusive, so it yields sliceCount + 1 ranges, each height tall, with the
		// upper bound capped at max. For example, min 0, max 25, height 10 and sliceCount 2 give
		// 0-10, 10-20 and 20-25.
		for(int i = 0; i <= sliceCount; i++){
			double low = min + i * height;
			double high = min + (i + 1) * height;
			List<Double> levels = new ArrayList<Double>();
			levels.add(low);
			if(high>=max){
				high = max;
			}
			levels.add(high);
			result.add(new LevelRange(levels, false));
		}
		
		return result;
	}

	/**
	 * Builds one level range per part returned by the splitter, and splits parts much taller than
	 * heightAverage further.
	 */
	private List<LevelRange> splitRanges(
			Geometry geom, Integer sliceCount, Double heightAverage) {
		WeightedSplitter splitter = new WeightedSplitter(0.0);
		Coordinate[] coordinates = geom.getCoordinates();
		List<CoordinatePolygon> parts = splitter.splitInto(new CoordinatePolygon(Arrays.asList(coordinates)), sliceCount);
		List<LevelRange> result = new ArrayList<LevelRange>();
		for (CoordinatePolygon part : parts) {
			Double min = null;
			Double max = null;
			for (Coordinate coordinate : part.getCoordinates()) {
				double y = coordinate.y;
				if (min == null || min > y) {
					min = y;
				}
				if (max == null || max < y) {
					max = y;
				}
			}
			double height = max - min;
			// A part more than 3% taller than the average is split into ceil(height/heightAverage)
			// subparts. With an average of 10, a height of 25 gives 3, while 10.2 stays whole
			// because the limit is 10.3.
			if (height > 1.03 * heightAverage) {
				// parts much taller than the average are split again into several bands
				List<CoordinatePolygon> subParts = splitter.splitInto(part, (int) Math.ceil(height / heightAverage));
				List<Double> levels = new LinkedList<Double>();
				// Levels start at the part's min and add each subpart's y extent in turn, so they
				// stack from the bottom whatever the subparts' own positions.
				double level = min;
				levels.add(level);
				for (CoordinatePolygon subPart : subParts) {
					Double subMin = null;
					Double subMax = null;
					for (Coordinate coordinate : subPart.getCoordinates()) {
						double y = coordinate.y;
						if (subMin == null || subMin > y) {
							subMin = y;
						}
						if (subMax == null || subMax < y) {
							subMax = y;
						}
					}
					level += subMax - subMin;
					levels.add(level);
				}
				// Marked grouped, so toBands gives all of its bands one shared id.
				result.add(new LevelRange(levels, true));
				continue;
			}
			List<Double> levels = new ArrayList<Double>();
			levels.add(min);
			levels.add(max);
			// An ordinary part becomes one ungrouped range from its lowest to its highest y.
			result.add(new LevelRange(levels, false));
		}
		return result;
	}

	/**
	 * Rethrows the given exception unchanged, without having to declare it.
	 */
	private static RuntimeException rethrow(Exception e) {
		// Callers write "throw rethrow(e)" so the compiler sees the path end. This method
		// never returns normally.
		return PartitionBuilder.<RuntimeException>sneakyThrow(e);
	}

	/**
	 * The cast to T is unchecked and erased, so the original exception is thrown as it is.
	 * Inferring T as RuntimeException lets callers omit a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
