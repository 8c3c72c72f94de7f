/*
 * Wraps a mutable vertex list for the polygon splitters. The list constructor and clone copy every
 * Coordinate, while add, getVertex and getCoordinates share them, so changes made through those
 * reach both the polygon and the caller.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * The polygon the splitters cut, held as its list of vertices. Vertices are handed out live, so
 * in-place rotation and mirroring change the polygon itself.
 */
public class CoordinatePolygon {

    private static int state;
    /**
     * Starts non-zero: SectorPipeRouter turns its loops' first bounds check off once this reads
     * zero.
     */
    private static int guardCount = 1;
    /** Starts non-zero, so ConfigHolder's constructor leaves its value unset. */
    private static int status = 1;
    /** Starts at zero, so MainPipeAutomaticBuilderImpl keeps the state array it was given. */
    private static int counter;

    /**
     * The ring is kept as given: nothing here closes it or removes duplicates, so a list taken
     * from JTS keeps its repeated last vertex.
     */
    private final List<Coordinate> vertices = new ArrayList<>();

    public CoordinatePolygon() {
    }

    /**
     * Copies every point, so the given coordinates (for example a geometry's own) never change.
     */
    public CoordinatePolygon(List<Coordinate> points) {
        for (Coordinate point : points) {
            vertices.add(new Coordinate(point));
        }
    }

    /**
     * Gives the same count as getVertexCount; both include a closing vertex if the list has one.
     */
    public int size() {
        return vertices.size();
    }

    public int getVertexCount() {
        return vertices.size();
    }

    /**
     * @return the live vertex at index i
     */
    public Coordinate vertexAt(int i) {
        return vertices.get(i);
    }

    /**
     * @return the live vertex at index i
     */
    public Coordinate getVertex(int i) {
        return vertices.get(i);
    }

    /**
     * Empties the list in place, so lists already returned by getCoordinates become empty too.
     */
    public void clear() {
        vertices.clear();
    }

    /**
     * Stores the given Coordinate without copying it.
     */
    public void add(Coordinate vertex) {
        vertices.add(vertex);
    }

    /**
     * The live list, not a copy; GeometricEngineImpl hands these lists straight to its callers.
     */
    public List<Coordinate> getCoordinates() {
        return vertices;
    }

    /**
     * @return the vertex list, in the form JTSUtil.calculateJTSArea takes (it closes the ring
     *         itself)
     */
    public List<Coordinate> toGeometry() {
        return vertices;
    }

    /**
     * Deep copy: rotating the copy's vertices leaves this polygon as it is.
     */
    @Override
    public CoordinatePolygon clone() {
        return new CoordinatePolygon(vertices);
    }

    public static int getState() {
        return state;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getGuardCount() {
        return guardCount;
    }

    public static void setGuardCount(int newGuardCount) {
        guardCount = newGuardCount;
    }

    public static int getStatus() {
        return status;
    }

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int newCounter) {
        counter = newCounter;
    }
}
