/*
 * Keeps one static one-slot CoordinatePolygon array, created when the class loads with its slot
 * null; getGuards returns that same array every time.
 */
package com.sylevik.geometricapi;

import com.sylevik.geometricapi.service.impl.CoordinatePolygon;

/**
 * Holds the shared guard array; it is never null, so DistanceUtils checks every loop bound.
 */
public class ServiceRegistry {

    private static CoordinatePolygon[] guards = new CoordinatePolygon[1];

    public static CoordinatePolygon[] getGuards() {
        return guards;
    }
}
