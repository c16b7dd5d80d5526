/*
 * STAND-IN for the flinc ride-sharing SDK's map coordinate (org.flinc.common.map), which no
 * registry serves: a position in degrees.
 */
package org.flinc.common.map;

import java.io.Serializable;

public class GeoCoordinate implements Serializable {

    private final double latitude;
    private final double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
