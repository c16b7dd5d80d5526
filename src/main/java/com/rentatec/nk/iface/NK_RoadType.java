package com.rentatec.nk.iface;

/**
 * Types of roads.
 * 
 */
public enum NK_RoadType {
	/**
	 * A ferry counts as a road type here, alongside highway, toll and residential.
	 */
	ROAD_HIGHWAY,     ///< Highway road type
	ROAD_TOLL,        ///< Toll road type
	ROAD_FERRY,       ///< Ferry connection type
	ROAD_RESIDENTIAL  ///< Residential road type
}
