package com.rentatec.nk.iface;

/**
 * Possible types of locations.
 * 
 */
public enum NK_LocationType {
	/**
	 * Ordered area, line, point; ordinal() follows this declaration order.
	 */
	LOCATION_AREA,  ///< Area type
	LOCATION_LINE,  ///< Line type
	LOCATION_POINT  ///< Point type
}
