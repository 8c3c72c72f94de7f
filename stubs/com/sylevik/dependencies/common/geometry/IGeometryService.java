// Stand-in for the host program's dependencies.common bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.dependencies.common.geometry;

import java.util.Collection;
import java.util.List;

import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

/** Host service for terrain geometry questions. */
public interface IGeometryService {

	boolean insideAreas(Collection terrains, Coordinates point);

	int calculateTerrainSlices(Double dynamic, Double flow, Integer type);

	int calculateTerrainSlices(Double dynamic, Double flow, Double fInt, Integer type, Integer round);

	int calculateTerrainSlices(Object erogatoreObj, Double flow, List<I2DCartesianPlaceable> lateral, Object boundaryObj);
}
