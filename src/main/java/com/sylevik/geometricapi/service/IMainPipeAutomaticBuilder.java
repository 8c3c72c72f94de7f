/*
 * Contract for laying out main and supply pipes that connect hydrant groups. It offers connect
 * methods for ordinary and symmetric groupings, position updates and node cleanup. Add and get
 * methods come in pairs keyed by ITerrainBound: terrain slice references, the plot reference, and
 * supply-line nodes near the plot. These let per-bound reference nodes be recorded and later
 * fetched.
 */
package com.sylevik.geometricapi.service;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.graph.elements.irrigation.ITerrainBound;
import com.sylevik.graph.lines.HydrantLine;

import java.util.List;

import org.locationtech.jts.geom.LineSegment;

public interface IMainPipeAutomaticBuilder {

	public void connectSupplyLine(Double s2s, boolean bIsHydrantsOfNextGroup);
	/**
	 * xyInGroup holds hydrant bounds grouped as a list of lists. connectHydrantsForSymmetric below
	 * takes the same arguments for symmetric layouts.
	 */
	public void connectHydrants(List<List<ITerrainBound>> xyInGroup, Double s2s, Double mhs);
	public void connectHydrantsForSymmetric(List<List<ITerrainBound>> xyInGroup, Double s2s, Double mhs);
	public void updateMainsPositions();
	void cleanMainPipeNodes();
	public void addTerrainSliceReferences(ITerrainBound bound, List<I2DCartesianPlaceable> nodeOps,
			Double hasl, Double hml, boolean bLeft);

	public void addPlotReference(ITerrainBound bound, List<I2DCartesianPlaceable> nodeOps,
			List<I2DCartesianPlaceable> nodeMls, int iIndex, Double mhash);
	public void addSupplyLineNodesNearPlot(ITerrainBound bound, List<I2DCartesianPlaceable> extrems);
	public List<I2DCartesianPlaceable> getTerrainSliceRefs(ITerrainBound bound);
	public void addTerrainSliceWsRefs(ITerrainBound bound, I2DCartesianPlaceable candidate);
	public I2DCartesianPlaceable getPlotReference(ITerrainBound bound);
	public List<I2DCartesianPlaceable> getSupplyLineNodesNearPlot(ITerrainBound bound);
	public HydrantLine getHydrantLine(List<ITerrainBound> hydrants);

	void shiftHydrant(List<ITerrainBound> hydrants, LineSegment seg, Double dMainToSprinkler);
}
