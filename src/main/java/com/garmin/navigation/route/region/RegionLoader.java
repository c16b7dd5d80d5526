/*
 * Loads region polygons from a JSON file and answers which region id holds a coordinate. The file
 * text is read whole and parsed, and for each of eight fixed top-level keys an array of regions
 * becomes a RegionIndex keyed by country code. A lookup then goes from key to country to the
 * polygon test.
 */
package com.garmin.navigation.route.region;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionLoader extends RegionLoaderBase {

   /**
    * Each key must be present in the JSON as an array; a missing key makes parsing fail at that
    * key.
    */
   private static String[] regionNames = new String[]{"EU", "MAM", "SAM", "ASA", "GCC", "SAF", "PAC", "NA"};
   HashMap<String, RegionIndex> regionsByKey = new HashMap<String, RegionIndex>();


   public boolean loadFile(String fileName) {
      boolean result = false;

      try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
         StringBuilder sb = new StringBuilder();

         String s;
         while((s = br.readLine()) != null) {
            // readLine drops line ends, so the lines are joined with no separator.
            sb.append(s);
         }

         result = this.parseJson(sb);
      } catch (Exception ignored) {
         ;
      }

      return result;
   }

   public boolean parseJson(StringBuilder json) {
      boolean result = false;

      try {
         JSONObject root = new JSONObject(json.toString());
         boolean allParsed = true;

         for(int i = 0; i < regionNames.length; ++i) {
            // Once a key fails, && skips parseRegions for every later key. Because parseRegions
            // returns true or throws, a failure arrives as a caught exception, and indexes already
            // built for earlier keys stay in regionsByKey.
            if(allParsed && this.parseRegions(root, regionNames[i])) {
               allParsed = true;
            } else {
               allParsed = false;
            }
         }

         result = allParsed;
      } catch (Exception ignored) {
         ;
      }

      return result;
   }

   public int findRegionId(Coordinate coord, String regionKey, String country) {
      RegionIndex regionIndex = this.regionsByKey == null ? null : this.regionsByKey.get(regionKey);
      // Returns -1 when the key has no index or the country has no regions.
      return regionIndex == null ? -1 : regionIndex.findRegion(country, coord);
   }

   private boolean parseRegions(JSONObject json, String key) throws JSONException {
      JSONArray arr = json.getJSONArray(key);
      int regionCount = arr.length();
      RegionIndex regionIndex = new RegionIndex();

      for(int i = 0; i < regionCount; ++i) {
         JSONObject region = arr.getJSONObject(i);
         String name = region.getString("name");
         ArrayList<Coordinate> coordinates = this.parseCoordinates(region);
         // One Region object is shared by every country code listed for it.
         Region r = new Region(coordinates, name);
         JSONArray ccodes = region.getJSONArray("countries");
         int ccodesCount = ccodes.length();

         for(int j = 0; j < ccodesCount; ++j) {
            regionIndex.addRegion(ccodes.getString(j), r);
         }
      }

      // Replaces any index loaded earlier for this key.
      this.regionsByKey.put(key, regionIndex);
      return true;
   }

   private ArrayList<Coordinate> parseCoordinates(JSONObject region) throws JSONException {
      ArrayList<Coordinate> result = new ArrayList<Coordinate>();
      JSONArray coords = region.getJSONArray("coordinates");
      int coordsCount = coords.length();

      for(int i = 0; i < coordsCount; ++i) {
         JSONObject pair = coords.getJSONObject(i);
         // Each entry is an object with numeric lat and long fields.
         result.add(new Coordinate(pair.getDouble("lat"), pair.getDouble("long")));
      }

      return result;
   }
}
