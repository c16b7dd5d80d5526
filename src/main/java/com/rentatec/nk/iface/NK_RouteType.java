package com.rentatec.nk.iface;

/**
 * Types of routes.
 * 
 */
public enum NK_RouteType {
	/**
	 * Declared from shortest travel time to shortest distance, with ROUTE_SCENIC outside that
	 * scale.
	 */
	ROUTE_FAST,    ///< "Fast", i.e. shortest travel time route.
	ROUTE_OPTIMUM, ///< "Optimum", i.e. medium travel time and distance.
	ROUTE_SHORT,   ///< "Short", i.e. shortest total distance.
	ROUTE_SCENIC   ///< "Scenic" route.
}
