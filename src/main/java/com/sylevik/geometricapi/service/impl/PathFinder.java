/*
 * Finds the shortest route around obstacles. The visibility edges from SegmentVisibility are
 * grouped by start point into an adjacency map, and Dijkstra's algorithm runs over it from the
 * start. The path is rebuilt backwards through the previous map once the goal is taken from the
 * queue.
 */
package com.sylevik.geometricapi.service.impl;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.services.interfaces.IPathFinderService;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public class PathFinder implements IPathFinderService {

    /**
     * The shortest path from start to goal around the obstacles: a Dijkstra search over the
     * visibility graph of SegmentVisibility.findValidSegments.
     *
     * @return the path's points as Coordinates, start first and goal last, or null where the goal
     *         cannot be reached
     */
    @Override
    public List<I2DCartesianPlaceable> findMinPath(I2DCartesianPlaceable start, I2DCartesianPlaceable goal,
            List<Geometry> obstacles) {
        Coordinate from = new Coordinate(start.getX(), start.getY());
        Coordinate to = new Coordinate(goal.getX(), goal.getY());
        Map<Coordinate, List<VisibilityEdge>> edges = new HashMap<>();
        for (VisibilityEdge edge : SegmentVisibility.findValidSegments(obstacles, from, to)) {
            // Nodes are matched by JTS Coordinate equality and hash on x and y, so edges join only
            // where their end points are exactly equal.
            edges.computeIfAbsent(edge.getFrom(), k -> new ArrayList<>()).add(edge);
        }
        Map<Coordinate, Double> distance = new HashMap<>();
        Map<Coordinate, Coordinate> previous = new HashMap<>();
        PriorityQueue<SimpleEntry<Double, Coordinate>> queue = new PriorityQueue<>(Map.Entry.comparingByKey());
        distance.put(from, 0d);
        queue.add(new SimpleEntry<>(0d, from));
        while (!queue.isEmpty()) {
            SimpleEntry<Double, Coordinate> head = queue.poll();
            Coordinate node = head.getValue();
            // The queue may still hold older, longer entries for a node that was improved later;
            // those are skipped instead of removed.
            if (head.getKey() > distance.get(node)) {
                continue;
            }
            // The goal's distance is final once it is taken from the queue, so the search stops
            // here.
            if (node.equals(to)) {
                LinkedList<I2DCartesianPlaceable> path = new LinkedList<>();
                // The start has no previous entry, which ends the walk; when start equals goal,
                // the path is that one point.
                for (Coordinate c = to; c != null; c = previous.get(c)) {
                    path.addFirst(new Coordinates(c.x, c.y));
                }
                return path;
            }
            // A node with no outgoing edge expands nothing.
            for (VisibilityEdge edge : edges.getOrDefault(node, new ArrayList<>())) {
                double d = head.getKey() + edge.getLength();
                if (d < distance.getOrDefault(edge.getTo(), Double.MAX_VALUE)) {
                    distance.put(edge.getTo(), d);
                    previous.put(edge.getTo(), node);
                    queue.add(new SimpleEntry<>(d, edge.getTo()));
                }
            }
        }
        return null;
    }
}
