package com.garmin.navigation.route.region;

/**
 * Base of the region loaders. RegionLoader reads the regions from a JSON file; nothing else is
 * shared yet.
 */
public abstract class RegionLoaderBase {
}
