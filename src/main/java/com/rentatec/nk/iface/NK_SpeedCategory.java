package com.rentatec.nk.iface;

/**
 * Types of road categories (range of allowed speeds).
 * 
 */
public enum NK_SpeedCategory {
	/**
	 * Ordered motorway, rural, urban; ordinal() follows this declaration order.
	 */
	CATEGORY_MOTORWAY,    ///< Motorway road category
	CATEGORY_RURAL_ROADS, ///< Rural roads category
	CATEGORY_URBAN_ROADS  ///< Urban roads category
}
