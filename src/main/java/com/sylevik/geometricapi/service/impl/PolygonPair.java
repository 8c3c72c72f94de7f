/*
 * Generic mutable pair with public fields; the no-argument constructor leaves both null for the
 * caller to fill.
 */
package com.sylevik.geometricapi.service.impl;

/**
 * The two parts of a split: first covers the requested ratio of the area, second the rest.
 */
public class PolygonPair<A, B> {

    public A first;
    public B second;

    public PolygonPair() {
    }

    public PolygonPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
