package com.garmin.navigation.route.region;

/**
 * Base of the region loaders. RegionLoader, the one loader, reads the region polygons from a JSON
 * file and declares all its members itself.
 */
public abstract class RegionLoaderBase {
}
