/*
 * Grows JTS shapes outward in fixed steps until each touches another, then shrinks the touching
 * results back by one step. dissolveOverlaps runs the growth loop over copies of its input and
 * passes the grown shapes to bufferIntersecting, which drops any shape that touches no other and
 * applies the negative buffer.
 */
package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.buffer.BufferParameters;

public class OverlapResolver {

    /**
     * Added to the running buffer distance on each pass, and also used as the final shrink amount.
     */
    private static final double bufferStep = 0.2;

    public List<Geometry> dissolveOverlaps(List<Geometry> geometries) {
        boolean debug = VisibilityEdge.isDebugEnabled();

        if (geometries.size() == 1) {
            return geometries;
        }

        List<Geometry> processed = new LinkedList<>();
        List<Geometry> queue = new LinkedList<>(geometries);
        // An empty shape never touches another, so it could never leave the queue: it takes no
        // part, and a shape it leaves alone has nothing to touch.
        queue.removeIf(Geometry::isEmpty);
        // n counts the shapes still queued; a lone remaining shape skips the loop, so the result
        // is an empty list.
        int n = queue.size() == 1 ? 0 : queue.size();
        double bufferAmount = OverlapResolver.bufferStep;

        // Grow the remaining geometries step by step; buffered ones that touch another are moved to processed
        while (n > 0) {
            Map<Geometry, Geometry> buffered = new LinkedHashMap<>();
            for (Geometry geom : queue) {
                // Each pass buffers the original shape by the running total, and the map key leads
                // back to that original so it can be removed from the queue.
                Geometry expanded = geom.buffer(bufferAmount, 0, BufferParameters.CAP_SQUARE);
                buffered.put(expanded, geom);
            }
            List<Geometry> overlapping = new LinkedList<>(processed);
            overlapping.addAll(buffered.keySet());
            List<Geometry> dissolved = new LinkedList<>(processed);

            // Comparing by reference keeps a shape from matching itself, and shapes already
            // processed also count as partners.
            for (Geometry g1 : overlapping) {
                for (Geometry g2 : overlapping) {
                    if (g1 != g2 && g1.intersects(g2)) {
                        if (!processed.contains(g1) && !dissolved.contains(g1)) {
                            dissolved.add(g1);
                        }
                        if (!processed.contains(g2) && !dissolved.contains(g2)) {
                            dissolved.add(g2);
                        }
                    }
                }
            }

            for (Geometry g : buffered.keySet()) {
                Geometry original = buffered.get(g);
                // Two squares one unit apart both leave on the third pass, when their buffers of
                // about 0.6 overlap, and n drops by two.
                if (dissolved.contains(g)) {
                    queue.remove(original);
                    n--;
                }
            }

            for (Geometry g : dissolved) {
                if (!processed.contains(g)) {
                    processed.add(g);
                }
            }

            bufferAmount += OverlapResolver.bufferStep;
        }

        return bufferIntersecting(processed, bufferStep);
    }


    /**
     * Returns, in input order and shrunk by bufferAmount, only the shapes that intersect another
     * shape at a different index.
     */
    public static List<Geometry> bufferIntersecting(List<Geometry> geoms, double bufferAmount) {
        List<Geometry> result = new ArrayList<>();
        boolean debug = VisibilityEdge.isDebugEnabled();
        for (int i = 0; i < geoms.size(); i++) {
            boolean hasOverlap = false;
            Geometry current = geoms.get(i);

            // Check against all others
            for (int j = 0; j < geoms.size(); j++) {
                if (i == j) {
                    continue;
                }
                if (current.intersects(geoms.get(j))) {
                    hasOverlap = true;
                    break;
                }
            }

            if (hasOverlap) {
                result.add(current.buffer(-bufferAmount, 0, BufferParameters.CAP_SQUARE));
            }
        }

        return result;
    }
}
