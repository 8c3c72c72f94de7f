/*
 * A mutable tree node for weighted polygon division: the splitter sets weights through public
 * fields, adds children in order and stores each node's resulting piece.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;

/**
 * A node of the tree WeightedSplitter divides a polygon along: its weight sizes its piece, and
 * piece holds the piece it received.
 */
public class SplitNode {

    public double weight;
    public ArrayList<SplitNode> children = new ArrayList<>();
    /**
     * Null until a piece is assigned.
     */
    public CoordinatePolygon piece;

    public SplitNode(double weight) {
        this.weight = weight;
    }

    public void addChild(SplitNode child) {
        children.add(child);
    }
}
