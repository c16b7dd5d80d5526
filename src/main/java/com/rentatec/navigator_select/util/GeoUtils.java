package com.rentatec.navigator_select.util;

import com.garmin.route.geo.math.GeoDistance;

/**
 * Distances on the map for positions given as fixed angles (2^31 units span 180 degrees).
 */
public class GeoUtils {

    /** Metres between two positions given as fixed angles. */
    public static float getDistance(int lat1, int lon1, int lat2, int lon2) {
        return GeoDistance.distanceBetweenFixed(lat1, lon1, lat2, lon2);
    }
}
