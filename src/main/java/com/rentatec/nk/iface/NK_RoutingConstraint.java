package com.rentatec.nk.iface;

/**
 * Type specification of a routing constraint.
 * 
 */
public enum NK_RoutingConstraint {
	/**
	 * The first two constants describe the road; the last describes a relation to the current
	 * route.
	 */
	CONSTRAINT_BLOCKING,           ///< The respective road is blocked.
	CONSTRAINT_TRAFFIC,            ///< A traffic problem on the road.
	CONSTRAINT_ALTERNATIVE_ROUTE   ///< The route should be an alternative to the current route.
}
