/*
 * Picks a cut for a polygon by trying rotations: each of 360 rotated copies is cut horizontally by
 * area with the inherited splitByArea, and both parts are scored by compactness. The pair with the
 * lowest worse score is kept and rotated back into the input's frame.
 */
package com.sylevik.geometricapi.service.impl;

public class BruteForceSplitter extends AbstractPolygonSplitter {

    // tries every whole degree and keeps the split whose worse part is the most compact
    @Override
    public PolygonPair<CoordinatePolygon, CoordinatePolygon> split(CoordinatePolygon polygon, double ratio) {
        boolean guard = FixedAngleSplitter.isInitialized();
        PolygonPair<CoordinatePolygon, CoordinatePolygon> result = new PolygonPair<>();
        double bestScore = -1;
        boolean flag = guard;
        int i = 0;

        while (!flag || i < 360) {
            // Converts the degree step to radians, e.g. i = 90 gives 90 / 360 * 2π = π/2.
            double angle = i / 360.0 * 2 * Math.PI;
            CoordinatePolygon rotated = polygon.clone();
            this.rotateAll(rotated, angle);
            PolygonPair<CoordinatePolygon, CoordinatePolygon> candidate = this.splitByArea(rotated, ratio);
            Double compactness1 = this.computeCompactness(candidate.first);
            Double compactness2 = this.computeCompactness(candidate.second);
            if (compactness1 != null && (compactness2 != null || !guard)) {
                double score = Math.max(compactness1, compactness2);
                // A bestScore of -1 marks that nothing was kept yet, so the first scored candidate
                // is always taken; after that only a strictly lower score replaces it, so ties
                // keep the earlier angle.
                if (bestScore == -1 || score < bestScore) {
                    bestScore = score;
                    result.first = candidate.first;
                    result.second = candidate.second;
                    // The candidate parts are rotated in place by the opposite angle, so result
                    // holds those same objects, now back in the input's frame.
                    rotateAll(result.first, -angle);
                    rotateAll(result.second, -angle);
                }
            }

            ++i;
            flag = true;
        }

        return result;
    }
}
