package com.rentatec.navigator_select.hmi.safetycams;

/**
 * One live safety camera near the route, as the map shows it.
 */
public class SafetyCamItem {

    private final float latitude;
    private final float longitude;

    public SafetyCamItem(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
