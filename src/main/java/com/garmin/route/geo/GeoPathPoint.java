package com.garmin.route.geo;

/**
 * A point of a drawn shape, as a pixel offset from the shape's anchor point (MapStyles writes it
 * raw as "x,y").
 */
public class GeoPathPoint {
    public int x;
    public int y;

    public GeoPathPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
