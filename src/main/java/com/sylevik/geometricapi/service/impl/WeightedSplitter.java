/*
 * Assigns pieces of a polygon to the nodes of a weight tree by recursively splitting it in two,
 * where each cut takes the left half's fraction of the summed weights, and then lists the pieces
 * in tree order. splitInto gives its splits children equal weight, while splitWeighted reads their
 * weights from sizes. The root always receives the whole polygon. rootSkipped carries state
 * between collectLeaves calls, so an instance runs one split at a time.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Divides a polygon among the children of a node tree, with each piece sized by the children's
 * weights through recursive halving.
 */
public class WeightedSplitter {

	private AbstractPolygonSplitter splitter;
	private boolean rootSkipped = false;

	private static CoordinatePolygon[] sharedGroups = null;

	static {
		if (getSharedGroups() == null) {
			setSharedGroups(new CoordinatePolygon[2]);
		}
	}

	public WeightedSplitter(Double angle) {
		this.splitter = new FixedAngleSplitter(angle);
	}

	public void split(SplitNode node, CoordinatePolygon polygon) {
		if (! (node.children.isEmpty())) 
			splitRange(node.children, 0, node.children.size() - 1, polygon);
		// Set after the children, so every node, inner ones included, holds the whole polygon it
		// was handed.
		node.piece = polygon;
	}

	private void splitRange(ArrayList<SplitNode> nodes, int first, int last, CoordinatePolygon polygon) {
		if (first == last) {
			split(nodes.get(first), polygon);	
			return;	
		}
		// The upper half takes the extra node on odd counts. With first 0 and last 4, mid is 2, so
		// the halves are 0..1 and 2..4, and equal weights give a ratio of 2/5.
		int mid = first + (last - first + 1) / 2;
	    double ratio = this.sumWeights(nodes, first, mid - 1)
			/ this.sumWeights(nodes, first, last);

	    // A zero-weight half gets no piece, and its nodes keep a null piece.
	    if (this.sumWeights(nodes, first, mid - 1) == 0d) {
			splitRange(nodes, mid, last, polygon);	
			return;
	    }
	    if (this.sumWeights(nodes, mid, last) == 0d) {
			splitRange(nodes, first, mid - 1, polygon);	
			return;
	    }
	    PolygonPair<CoordinatePolygon, CoordinatePolygon> parts = splitter.split(polygon, ratio);

	    // A failed split leaves every node below without a piece.
	    if (parts == null) {
			return;
	    }
	    splitRange(nodes, first, mid - 1, parts.first);
	    splitRange(nodes, mid, last, parts.second);
	}

	protected double sumWeights(ArrayList<SplitNode> nodes, int first, int last) {
		double weight = 0;
		for (int i = first; i <= last; ++i) {
			weight += nodes.get(i).weight;
		}
		return weight;
	}

	public List<CoordinatePolygon> splitInto(CoordinatePolygon polygon, int splits) {
		List<CoordinatePolygon> list = new ArrayList<>();
		SplitNode root = new SplitNode(1.0d);	
		for (int i = 0; i < splits; ++i) {
			root.addChild(new SplitNode(1.0d));
		}
		split(root, polygon);
		collectLeaves(root, list);
        // Resetting lets the next call on this instance skip its own root again.
        rootSkipped = false;
		return list;
	}

	public List<CoordinatePolygon> splitWeighted(CoordinatePolygon polygon, int splits, List<Double> sizes) {
		List<CoordinatePolygon> list = new ArrayList<>();
		SplitNode root = new SplitNode(1.0d);	
		for (int i = 0; i < splits; ++i) {
			SplitNode node = new SplitNode(1.0d);	
			// sizes needs at least splits entries, and a zero weight leaves that child with a null
			// piece.
			node.weight = sizes.get(i);
			root.addChild(node);
		}
		split(root, polygon);
		collectLeaves(root, list);
        rootSkipped = false;
		return list;
	}

	private void collectLeaves(SplitNode splitNode, List<CoordinatePolygon> list) {
		// The first node visited, the root, is passed over. Every later node adds its piece,
		// possibly null, in pre-order.
		if (! list.isEmpty() || list.isEmpty() && rootSkipped) {
			list.add(splitNode.piece);
			rootSkipped = true;
		} else {
			rootSkipped = true;
		} 
		for (SplitNode node : splitNode.children) {
			this.collectLeaves(node, list);
		}
	} 

	public static void setSharedGroups(CoordinatePolygon[] sharedGroups) {
		WeightedSplitter.sharedGroups = sharedGroups;
	}

	public static CoordinatePolygon[] getSharedGroups() {
		return WeightedSplitter.sharedGroups;
	}
}
