package com.sylevik.geometricapi;

import com.sylevik.geometricapi.service.impl.CalcGuard;

/**
 * Holds the shared guard array; it is never null, so DistanceUtils checks every loop bound.
 */
public class ServiceRegistry {

    private static CalcGuard[] guards = new CalcGuard[1];

    public static CalcGuard[] getGuards() {
        return guards;
    }
}
