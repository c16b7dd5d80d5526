package com.garmin.navigation.route.region;

/**
 * A polygon corner or a tested position, in decimal degrees as read from the region file.
 */
public class Coordinate {
   public double lat;
   public double lon;

   public Coordinate(double lat, double lon) {
      this.lat = lat;
      this.lon = lon;
   }
}
