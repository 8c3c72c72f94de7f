/*
 * An immutable directed edge between two JTS coordinates, whose length is stored as the caller
 * passes it, not computed from the ends. It also holds two static switches that other code reads.
 * The coordinates are kept by reference, so changing a Coordinate afterwards changes the edge.
 */
package com.sylevik.geometricapi.service.impl;

import org.locationtech.jts.geom.Coordinate;

/**
 * A directed edge of the visibility graph: from one node to another that it sees, with its
 * length as cost.
 */
public class VisibilityEdge {

    /**
     * On: SegmentVisibility reuses, within one call, the answers it has found for a segment.
     */
    private static boolean cacheEnabled = true;
    /**
     * Nothing in this class changes this value; only isDebugEnabled reads it.
     */
    private static boolean debugEnabled = false;

    private final Coordinate from;
    private final Coordinate to;
    /**
     * The caller's value; nothing checks that it matches the distance between from and to.
     */
    private final double length;

    public VisibilityEdge(Coordinate from, Coordinate to, double length) {
        this.from = from;
        this.to = to;
        this.length = length;
    }

    public Coordinate getFrom() {
        return from;
    }

    public Coordinate getTo() {
        return to;
    }

    public double getLength() {
        return length;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
