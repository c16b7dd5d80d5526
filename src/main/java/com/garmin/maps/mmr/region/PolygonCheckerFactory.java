/*
 * Maps a numeric kind to a new region checker; only POLYGON_CHECKER is known, and any other value
 * throws IllegalArgumentException.
 */
package com.garmin.maps.mmr.region;

/**
 * Creates the region checkers by kind.
 */
public class PolygonCheckerFactory {

    public static final int POLYGON_CHECKER = 1;

    public static Object create(int kind) {
        if (kind == POLYGON_CHECKER) {
            return new PolygonChecker();
        }
        throw new IllegalArgumentException("Unknown checker kind " + kind);
    }
}
