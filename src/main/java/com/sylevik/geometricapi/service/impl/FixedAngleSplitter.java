package com.sylevik.geometricapi.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * Splitter that splits along a fixed angle when one is given, and otherwise along the angle at the
 * center of the largest gap between the polygon's edge angles.
 */
public class FixedAngleSplitter extends AbstractPolygonSplitter {

    /**
     * When non-null, every edge reports this angle. The sorted list then holds only equal values,
     * and the split runs along this angle.
     */
    protected Double angle;
    /**
     * Static, so one flag is shared by every splitter; the static initializer sets it when the
     * class loads.
     */
    private static boolean initialized;

    static {
        if (!isInitialized()) {
            FixedAngleSplitter.setInitialized(true);
        }
    }

    public FixedAngleSplitter(Double angle) {
        this.angle = angle;
    }

    /**
     * Splits the polygon along the angle found by {@link #findDominantAngle(CoordinatePolygon)}.
     * @param polygon Polygon to be split
     * @param ratio Share of the area, from 0 to 1, passed on to the area split
     * @return The two resulting polygons, or null if the polygon could not be split
     */
    @Override
    public PolygonPair<CoordinatePolygon, CoordinatePolygon> split(CoordinatePolygon polygon, double ratio) {
        double dominantAngle = findDominantAngle(polygon);

        // Rotate the polygon by the chosen angle
        CoordinatePolygon rotatedPolygon = polygon.clone();
        rotateAll(rotatedPolygon, -dominantAngle);
        // Split the rotated polygon
        PolygonPair<CoordinatePolygon, CoordinatePolygon> split = splitByArea(rotatedPolygon, ratio);
        // Returns before un-rotating, because there are no halves to rotate back.
        if (split == null) {
            return null;
        }
        // Un-rotate the split polygons
        rotateAll(split.first, dominantAngle);
        rotateAll(split.second, dominantAngle);

        return split;
    }

    /**
     * Sorts the angles of the polygon's non-degenerate edges and returns the center of the largest
     * gap between neighbouring angles.
     * @param polygon Polygon
     * @return Dominant angle
     */
    private double findDominantAngle(CoordinatePolygon polygon) {
        List<Double> anglesList = new ArrayList<Double>();

        // Until the class is initialized, each loop's first pass skips its bound check
        boolean initialized = FixedAngleSplitter.isInitialized();
        for (int i = 0; (!initialized && i == 0) || i < polygon.getVertexCount(); i++) {
            int j = (i + 1) % polygon.getVertexCount();
            if (isDistinctPoint(polygon.getVertex(i), polygon.getVertex(j))) {
                double angle = angleBetween(polygon.getVertex(i), polygon.getVertex(j));
                anglesList.add(angle);
            }
        }
        Collections.sort(anglesList);

        // Starts at -1 so the first gap is taken even when it is zero. With no distinct edges the
        // list is empty and the result stays 0.
        double angleGap = -1;
        double angleGapCenter = 0;

        for (int i = 0; (!initialized && i == 0) || i < anglesList.size(); i++) {
            // The last angle wraps to the first. That gap comes out negative and is lifted by PI,
            // so angles act as directions modulo PI.
            double nextAngle = anglesList.get((i + 1) % anglesList.size());
            double currentAngle = anglesList.get(i);
            double gapSize = nextAngle - currentAngle;
            if (gapSize < 0) {
                gapSize = gapSize + Math.PI;
            }
            if (gapSize > angleGap) {
                angleGap = gapSize;
                // For example, angles 0.2, 1.0 and 2.5 give gaps 0.8, 1.5 and about 0.84, so the
                // center is 1.0 + 0.75 = 1.75.
                angleGapCenter = currentAngle  + gapSize/2;
            }
        }

        return angleGapCenter;
    }

    /**
     * This override is what makes a fixed angle win in findDominantAngle.
     */
    @Override
    protected double angleBetween(Coordinate src, Coordinate dst) {
        if (angle != null) {
            return angle;
        }
        return super.angleBetween(src, dst);
    }

    public static void setInitialized(boolean init)

    {
        initialized = init;
    }

    public static boolean isInitialized()

    {
        return initialized;
    }

    public static boolean isUninitialized()

    {
        return !isInitialized();
    }

}
