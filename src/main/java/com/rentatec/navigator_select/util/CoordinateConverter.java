package com.rentatec.navigator_select.util;

import android.content.Intent;

import com.garmin.route.geo.math.GeoDistance;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_Coordinates;

import org.flinc.common.map.GeoCoordinate;

/**
 * Distances between positions and conversions of coordinates. Kernel coordinates are degrees;
 * fixed angles are ints where 2^31 units span 180 degrees (as {@link GeoDistance} and Point2 use
 * them). Distances are great-circle distances in metres.
 */
public class CoordinateConverter {

    private static final double EARTH_RADIUS_METERS = 6371000d;

    /** Degrees to a fixed angle. */
    public static int toIntCoordinate(float degrees) {
        return GeoDistance.toFixedAngle(degrees);
    }

    /** Degrees to a fixed angle. */
    public static int convertDegrees(float degrees) {
        return GeoDistance.toFixedAngle(degrees);
    }

    /** Metres between two positions given in degrees. */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static float distanceBetween(float lat1, float lon1, float lat2, float lon2) {
        return (float) calculateDistance(lat1, lon1, lat2, lon2);
    }

    /** Metres between two kernel coordinates. */
    public static float distance(NK_Coordinates from, NK_Coordinates to) {
        return distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    public static float getDistance(NK_Coordinates from, NK_Coordinates to) {
        return distance(from, to);
    }

    /** Metres from the app's current position to coordinates given as fixed angles. */
    public static float toDistance(NK_Coordinates fixedAngles, NaviApp app) {
        NK_Coordinates here = app.getLastCoordinates();
        return distanceBetween(here.getLatitude(), here.getLongitude(),
                (float) GeoDistance.toDegrees((int) fixedAngles.getLatitude()),
                (float) GeoDistance.toDegrees((int) fixedAngles.getLongitude()));
    }

    /** The coordinates an intent carries in the extras "longitude" and "latitude", else null. */
    public static NK_Coordinates fromIntent(Intent intent) {
        if (!intent.hasExtra("longitude") || !intent.hasExtra("latitude")) {
            return null;
        }
        return new NK_Coordinates(intent.getFloatExtra("longitude", 0f), intent.getFloatExtra("latitude", 0f));
    }

    /** A flinc coordinate as kernel coordinates; null for none. */
    public static NK_Coordinates convert(GeoCoordinate coordinate) {
        if (coordinate == null) {
            return null;
        }
        return new NK_Coordinates((float) coordinate.getLongitude(), (float) coordinate.getLatitude());
    }
}
