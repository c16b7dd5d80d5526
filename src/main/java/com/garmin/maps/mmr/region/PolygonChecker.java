package com.garmin.maps.mmr.region;

import com.garmin.navigation.route.region.RegionLoader;

/**
 * Checks points against the multi-modal routing region polygons, loaded from mmr.json.
 */
public class PolygonChecker extends RegionLoader {

    public boolean load(String fileName) {
        return loadFile(fileName);
    }
}
