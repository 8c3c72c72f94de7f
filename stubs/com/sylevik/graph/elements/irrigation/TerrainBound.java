// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.elements.irrigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/** In-memory terrain bound; a no-watering area is flagged as such. */
public class TerrainBound implements ITerrainBound {

	private final Geometry geometry;
	private final boolean noWateringArea;
	private ITerrainBound parent;
	private final List<ITerrainBound> children = new ArrayList<ITerrainBound>();
	private final Map<String, Object> terrainInfo = new HashMap<String, Object>();

	public TerrainBound(Geometry geometry, boolean noWateringArea) {
		this.geometry = geometry;
		this.noWateringArea = noWateringArea;
	}

	public boolean isNoWateringArea() {
		return noWateringArea;
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public Envelope getEnvelope() {
		return geometry.getEnvelopeInternal();
	}

	@Override
	public com.sylevik.dependencies.common.graph.Envelope getGraphEnvelope() {
		Envelope e = getEnvelope();
		return new com.sylevik.dependencies.common.graph.Envelope(e.getMinX(), e.getMinY(), e.getWidth(), e.getHeight());
	}

	@Override
	public Map<String, Object> getTerrainInfo() {
		return terrainInfo;
	}

	@Override
	public ITerrainBound getParent() {
		return parent;
	}

	@Override
	public List<ITerrainBound> getChildren() {
		return children;
	}

	/** Makes the child one of this bound's children. */
	public void addChild(TerrainBound child) {
		child.parent = this;
		children.add(child);
	}
}
