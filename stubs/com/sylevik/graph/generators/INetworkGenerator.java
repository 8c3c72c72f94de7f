// Stand-in for the host program's graph bundle, which no registry serves: only the members this plug-in calls.
package com.sylevik.graph.generators;

import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.graph.elements.irrigation.INetworkEdge;
import com.sylevik.graph.elements.irrigation.INetworkNode;
import com.sylevik.graph.elements.irrigation.ITerrainBound;

/** Builds the network's elements (OSGi service of the graph bundle). */
public interface INetworkGenerator {

	ITerrainBound createTerrainFromGeometry(Polygon polygon);

	ITerrainBound createNoWateringAreaFromGeometry(Polygon polygon);

	INetworkNode createNode(I2DCartesianPlaceable point, int type, boolean update);

	INetworkEdge connectTo(INetworkNode source, INetworkNode target, Integer type, boolean update);

	INetworkEdge connectTo(INetworkNode source, INetworkNode target, int type, List<Geometry> obstacles, boolean update);

	void connectNodes(INetworkNode source, List<I2DCartesianPlaceable> points, boolean update);

	void connectNodes(INetworkNode source, List<I2DCartesianPlaceable> points, List<Geometry> obstacles, boolean update);

	void connectNodes(INetworkNode source, List<I2DCartesianPlaceable> points, List<Geometry> obstacles, List<I2DCartesianPlaceable> first, boolean update);

	/** Connects the points to the network by the shortest links, removing each one connected from the list. */
	void connectNodesWithMinDistance(Object root, List<I2DCartesianPlaceable> points, List<Geometry> obstacles, int type, boolean update);

	/** Inserts nodes between the two, at the step; returns the nodes inserted. */
	List<INetworkNode> addNodesBetween(INetworkNode first, INetworkNode second, Double step, boolean update);
}
