package com.sylevik.geometricapi.service.impl;

/**
 * Tries each whole degree. A split is scored by the larger compactness of its two parts, and the
 * lowest score wins.
 */
public class BruteForceSplitter extends AbstractPolygonSplitter {

    // tries every whole degree and keeps the split whose worse part is the most compact
    @Override
    public PolygonPair<CoordinatePolygon, CoordinatePolygon> split(CoordinatePolygon polygon, double ratio) {
        boolean guard = FixedAngleSplitter.isInitialized();
        PolygonPair<CoordinatePolygon, CoordinatePolygon> result = new PolygonPair<>();
        // -1 marks that no split has been kept yet. If no angle yields a score, the returned pair
        // stays empty.
        double minArea = -1;
        boolean flag = guard;
        int i = 0;

        while (!flag || i < 360) {
            double angle = i / 360.0 * 2 * Math.PI;
            CoordinatePolygon rotated = polygon.clone();
            this.rotateAll(rotated, angle);
            PolygonPair<CoordinatePolygon, CoordinatePolygon> tmp = this.splitByArea(rotated, ratio);
            Double area1 = this.computeCompactness(tmp.first);
            Double area2 = this.computeCompactness(tmp.second);
            if (area1 != null && (area2 != null || !guard)) {
                double max = Math.max(area1, area2);
                if (minArea == -1 || max < minArea) {
                    minArea = max;
                    result.first = tmp.first;
                    result.second = tmp.second;
                    // Undoes the rotation so the kept parts are in the polygon's original
                    // orientation.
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
