package com.rentatec.nk.iface;

/**
 * Sort rules.
 * 
 */
public enum NK_SortRule {
	/**
	 * SORT_NONE has ordinal 0; every other rule sorts by a single attribute.
	 */
	SORT_NONE,        ///< No sort applied
	SORT_DISTANCE,    ///< Sort according to distance attribute
	SORT_DELAY,       ///< Sort according to delay attribute
	SORT_ROAD_NUMBER  ///< Sort according to road number attribute
}
