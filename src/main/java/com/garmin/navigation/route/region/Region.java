/*
 * Holds a named polygon of coordinates with a numeric id taken from a counter shared by all
 * instances, and tests whether a coordinate lies inside it.
 */
package com.garmin.navigation.route.region;

import java.util.ArrayList;

public class Region {
   public ArrayList<Coordinate> points;
   public String name;
   public int id;
   static int nextId = 0;
   static Object lock = new Object();


   public Region(ArrayList<Coordinate> points, String name) {
      this.points = points;
      this.name = name;
      synchronized(lock) {
         ++nextId;
      }

      // The first region created gets id 1.
      this.id = nextId;
   }

   // Ray-casting point-in-polygon test.
   public boolean contains(Coordinate p) {
      boolean c = false;
      int npol = this.points.size();
      int i = 0;

      for(int j = npol - 1; i < npol; j = i++) {
         Coordinate pi = this.points.get(i);
         Coordinate pj = this.points.get(j);
         // The straddle test means the two lats always differ, so the division cannot divide by
         // zero; an empty point list returns false.
         if(pi.lat > p.lat != pj.lat > p.lat && p.lon < (pj.lon - pi.lon) * (p.lat - pi.lat) / (pj.lat - pi.lat) + pi.lon) {
            c = !c;
         }
      }

      return c;
   }
}
