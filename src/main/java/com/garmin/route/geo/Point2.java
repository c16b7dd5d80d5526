/*
 * Mutable integer latitude/longitude pair; offset moves it in place, so every holder of the same
 * instance sees the change, while the copy constructor makes an independent one.
 */
package com.garmin.route.geo;

public class Point2 {
    public int lat;
    public int lon;

    public Point2(int lat, int lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public Point2(Point2 p) {
        this.lat = p.lat;
        this.lon = p.lon;
    }

    public void offset(int lat, int lon) {
        this.lat = this.lat + lat;
        this.lon = this.lon + lon;
    }
    
    public String toString() {
    	return "Point(" + lat + ", " + lon + ")";
    }
}
