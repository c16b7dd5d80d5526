package com.garmin.navigation.route.region;

import java.util.ArrayList;

/**
 * The region polygons listed for one country code, in file order.
 */
public class RegionPolygons {

   private final ArrayList<Region> regions = new ArrayList<Region>();

   public boolean add(Region region) {
      return this.regions.add(region);
   }

   /**
    * Returns the id of the first region whose polygon contains the coordinate, or -1.
    */
   public int findRegionId(Coordinate coordinate) {
      for(Region region : this.regions) {
         if(region.contains(coordinate)) {
            return region.id;
         }
      }

      return -1;
   }
}
