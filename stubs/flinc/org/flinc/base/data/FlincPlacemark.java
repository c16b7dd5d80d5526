/*
 * STAND-IN for the flinc ride-sharing SDK's placemark (org.flinc.base.data), which no registry
 * serves: the position of a waypoint.
 */
package org.flinc.base.data;

import org.flinc.common.map.GeoCoordinate;

public class FlincPlacemark {

    private final GeoCoordinate coordinate;

    public FlincPlacemark(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }
}
