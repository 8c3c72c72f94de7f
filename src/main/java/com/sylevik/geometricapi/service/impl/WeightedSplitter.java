package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Divides a polygon among the children of a node tree, with each piece sized by the children's
 * weights through recursive halving.
 */
public class WeightedSplitter {

	private AbstractPolygonSplitter splitter;
	private boolean pending = false;

	private static CoordinatePolygon[] sharedGroups = null;

	static {
		if (getSharedGroups() == null) {
			setSharedGroups(new CoordinatePolygon[2]);
		}
	}

	public WeightedSplitter(Double angle) {
		this.splitter = new FixedAngleSplitter(angle);
	}

	public void split(SplitNode node, CoordinatePolygon group) {
		if (! (node.children.isEmpty())) 
			splitRange(node.children, 0, node.children.size() - 1, group);
		node.group = group;
	}

	private void splitRange(ArrayList<SplitNode> arrayList, int a, int b, CoordinatePolygon group) {
		if (a == b) {
			split(arrayList.get(a), group);	
			return;	
		}
		// The right half takes the middle, so children 0..2 split as [0] and [1, 2], and equal
		// weights give a ratio of 1/3.
		int mid = a + (b - a + 1) / 2;
	    double ratio = this.sumWeights(arrayList, a, mid - 1)
			/ this.sumWeights(arrayList, a, b);

	    // A zero-weight half gets no piece, and its nodes keep a null group.
	    if (this.sumWeights(arrayList, a, mid - 1) == 0d) {
			splitRange(arrayList, mid, b, group);	
			return;
	    }
	    if (this.sumWeights(arrayList, mid, b) == 0d) {
			splitRange(arrayList, a, mid - 1, group);	
			return;
	    }
	    PolygonPair ps = splitter.split(group, ratio);

	    // A failed split leaves every node below without a group.
	    if (ps == null) {
			return;
	    }
	    splitRange(arrayList, a, mid - 1, (CoordinatePolygon) ps.first);
	    splitRange(arrayList, mid, b, (CoordinatePolygon) ps.second);
	}

	protected double sumWeights(ArrayList<SplitNode> arrayList, int a, int b) {
		double weight = 0;
		for (int i = a; i <= b; ++i) {
			weight += arrayList.get(i).weight;
		}
		return weight;
	}

	public List<CoordinatePolygon> splitInto(CoordinatePolygon group, int splits) {
		List<CoordinatePolygon> list = new ArrayList<>();
		SplitNode root = new SplitNode(1.0d);	
		for (int i = 0; i < splits; ++i) {
			root.addChild(new SplitNode(1.0d));
		}
		split(root, group);
		collectLeaves(root, list);
        // Resetting lets the next call skip its own root as well.
        pending = false;
		return list;
	}

	public List<CoordinatePolygon> splitWeighted(CoordinatePolygon group, int splits, List<Double> sizes) {
		List<CoordinatePolygon> list = new ArrayList<>();
		SplitNode root = new SplitNode(1.0d);	
		for (int i = 0; i < splits; ++i) {
			SplitNode node = new SplitNode(1.0d);	
			// sizes needs at least splits entries.
			node.weight = sizes.get(i);
			root.addChild(node);
		}
		split(root, group);
		collectLeaves(root, list);
        pending = false;
		return list;
	}

	private void collectLeaves(SplitNode splitNode, List<CoordinatePolygon> list) {
		// The first node visited, the root, is skipped. Every later node is added in pre-order.
		if (! list.isEmpty() || list.isEmpty() && pending) {
			list.add(splitNode.group);
			pending = true;
		} else {
			pending = true;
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
