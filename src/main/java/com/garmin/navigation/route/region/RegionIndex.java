/*
 * Groups regions under a string key, which RegionLoader fills with country codes, and finds which
 * region under a key holds a coordinate by delegating to RegionPolygons.
 */
package com.garmin.navigation.route.region;

import java.util.HashMap;

public class RegionIndex {

   private HashMap<String, RegionPolygons> regions = new HashMap<String, RegionPolygons>();


   public boolean addRegion(String regionName, Region region) {
      boolean result = false;
      if(this.regions.containsKey(regionName)) {
         RegionPolygons regionPolygons1 = this.regions.get(regionName);
         // An existing key reports whatever add returns.
         result = regionPolygons1.add(region);
      } else {
         RegionPolygons regionPolygons = new RegionPolygons();
         regionPolygons.add(region);
         this.regions.put(regionName, regionPolygons);
         // A new key reports true whatever add returned.
         result = true;
      }

      return result;
   }

   public int findRegion(String regionName, Coordinate coordinate) {
      // -1 means no regions are stored under that key.
      int result = -1;
      RegionPolygons regionPolygons = this.regions.get(regionName);
      if(regionPolygons != null) {
         result = regionPolygons.findRegionId(coordinate);
      }

      return result;
   }
}
