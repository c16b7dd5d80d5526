package com.rentatec.navigator_select.hmi.tripLog;

import android.graphics.Bitmap;

/**
 * One row of the trip list: the route's id, its display name and its thumbnail (null without one).
 */
class TripLogEntry {
    private final long routeId;
    private final String name;
    private final Bitmap image;

    TripLogEntry(long routeId, String name, Bitmap image) {
        this.routeId = routeId;
        this.name = name;
        this.image = image;
    }

    long getRouteId() {
        return routeId;
    }

    String getName() {
        return name;
    }

    Bitmap getImage() {
        return image;
    }
}
