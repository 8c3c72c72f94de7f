/*
 * Orders 2D points by their angle around the average of their coordinates, sorting and returning
 * the caller's own list. Ascending angle order is used for CLOCKWISE; any other strategy value
 * reverses it.
 */
package com.sylevik.geometricapi.util;

import com.sylevik.dependencies.common.geometry.I2DCartesianPlaceable;
import com.sylevik.dependencies.common.visual.coordinates.Coordinates;

import java.util.Collections;
import java.util.List;

public class CartesianPositionsSorter {

    public static final int CLOCKWISE = 0;
    public static final int COUNTER_CLOCKWISE = 1;

    private int strategy = CLOCKWISE;

    public CartesianPositionsSorter() {
    }

    public CartesianPositionsSorter(int strategy){
        this.strategy = strategy;
    }

    private I2DCartesianPlaceable findCentroid(List<I2DCartesianPlaceable> vertices) {
        double centerX = 0;
        double centerY = 0;
        for (I2DCartesianPlaceable vertex : vertices) {
            centerX += vertex.getX();
            centerY += vertex.getY();
        }
        Coordinates center = new Coordinates();
        // An empty list gives 0/0, so the centre is NaN, but the sort then has nothing to order.
        center.setX(centerX / vertices.size());
        center.setY(centerY / vertices.size());
        return center;
    }

    public List<I2DCartesianPlaceable> sortVertices(List<I2DCartesianPlaceable> vertices) {
        final I2DCartesianPlaceable center = findCentroid(vertices);

        Collections.sort(vertices, (P1, P2) -> {
            // Because x is passed first to atan2, angles run from the +y axis toward +x. For
            // example, a point straight above the centre gets 0° and one to its right gets 90°.
            // Ascending order is therefore clockwise when y points up, and adding 360 before the
            // modulo maps negative results into [0, 360).
            double angle1 = (Math.toDegrees(Math.atan2(P1.getX() - center.getX(), P1.getY() - center.getY())) + 360) % 360;
            double angle2 = (Math.toDegrees(Math.atan2(P2.getX() - center.getX(), P2.getY() - center.getY())) + 360) % 360;
            if (strategy == CLOCKWISE) return Double.compare(angle1, angle2);
            else return Double.compare(angle2, angle1);
        });

        return vertices;
    }
}
