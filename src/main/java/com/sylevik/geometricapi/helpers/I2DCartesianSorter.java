/*
 * Orders placeable points into a short visiting path. It runs a greedy nearest-neighbour walk from
 * every point as the start and keeps the walk with the smallest total length. That costs n walks
 * of up to n squared distance calls each.
 */
package com.sylevik.geometricapi.helpers;

import com.sylevik.dependencies.common.beans.KeyValueBean;
import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class I2DCartesianSorter {

    /**
     * Greedy walk from start that always moves to the closest point not yet visited. It returns a
     * KeyValueBean whose key is the path and whose value is the summed step length. Strict < means
     * that on a distance tie the earlier point in unVisited wins.
     */
    private KeyValueBean sortByNearestNeighbor(List<I2DCartesianPlaceable> points, I2DCartesianPlaceable start) {
        List<I2DCartesianPlaceable> path = new ArrayList<I2DCartesianPlaceable>();
        List<I2DCartesianPlaceable> unVisited = new ArrayList<I2DCartesianPlaceable>(points);
        double totalDis = 0d;
        I2DCartesianPlaceable current = start;
        path.add(current);
        unVisited.remove(current);

        while (!unVisited.isEmpty()) {
            I2DCartesianPlaceable nearest = null;
            double shortestDis = Double.MAX_VALUE;
            for (I2DCartesianPlaceable pnt : unVisited) {
                double dis = current.distance(pnt);
                if (dis < shortestDis) {
                    nearest = pnt;
                    shortestDis = dis;
                }
            }
            if (nearest != null) {
                path.add(nearest);
                unVisited.remove(nearest);
                totalDis += shortestDis;
                current = nearest;
            }
        }
        return new KeyValueBean(path, totalDis);
    }

    /**
     * Callers must pass at least one point, because the result is read from the map's first entry.
     * For example, with points at x = 0, 1 and 5: starting at 0 totals 1 + 4 = 5, starting at 1
     * totals 1 + 5 = 6, and starting at 5 totals 4 + 1 = 5.
     */
    public List<I2DCartesianPlaceable> sort(List<I2DCartesianPlaceable> points) {
        //the map sorts its keys from lowest distance to highest.
        TreeMap<Double, List<I2DCartesianPlaceable>> candidates = new TreeMap<Double, List<I2DCartesianPlaceable>>();
        for (I2DCartesianPlaceable start : points) {
            //create running path (pass) for each starting point (start).
            KeyValueBean result = sortByNearestNeighbor(points, start);
            // Walks with equal totals share a key, so a later start replaces an earlier one. In
            // the example, the path 5, 1, 0 replaces 0, 1, 5.
            candidates.put((Double) result.getValue(), (List<I2DCartesianPlaceable>) result.getKey());
        }
        //the first pass will be the lowest distance one. and most logical path.
        return candidates.firstEntry().getValue();
    }
}
