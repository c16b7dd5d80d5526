package com.rentatec.nk.iface;

/**
 * Filter types for traffic messages.
 * 
 */
public enum NK_TrafficFilterType {
	/**
	 * Each filter widens the previous one: none, then the present route, then the present or
	 * previous route.
	 */
	FILTER_NONE,                     ///< Do not filter any traffic message.
	FILTER_PRESENT_COLLISIONS,       ///< Filter traffic messages colliding with the present route.
	FILTER_RECENT_COLLISIONS         ///< Filter traffic messages colliding with the present or previous route.
}
