/*
 * Keeps both endpoints by reference; later offsets of either point do not update the cached
 * midpoint.
 */
package com.garmin.route.geo;

public class Segment {

    private Point2 start;
    private Point2 end;
    private Point2 midpoint;

    /**
     * Halving truncates toward zero from different ends: a=(0,0) and b=(3,3) give a midpoint of
     * (2,1).
     */
    public Segment(Point2 a, Point2 b) {
        start = a;
        end = b;
        
        // Calculate and cache the midpoint
        midpoint = new Point2(b.lat + (a.lat - b.lat)/2, a.lon + (b.lon - a.lon)/2);
    }

    public Point2 getStart() {
    	return start;
    }
    
    public Point2 getEnd() {
    	return end;
    }
    
    public Point2 getMidpoint() {
    	return midpoint;
    }
}
