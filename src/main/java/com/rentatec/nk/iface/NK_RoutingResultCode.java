package com.rentatec.nk.iface;

/**
 * Possible results of a route calculation.
 * 
 */
public enum NK_RoutingResultCode {
	/**
	 * ROUTING_SUCCESS is the only success value and has ordinal 0; the other sixteen constants all
	 * report a failure. ROUTING_GENERIC_ERROR stays last as the catch-all.
	 */
	ROUTING_SUCCESS,                       ///< No problems occurred, route calculated
	ROUTING_INVALID_CONFIGURATION,         ///< Invalid configuration
	ROUTING_NOT_ENOUGH_MEMORY,             ///< Could not allocate memory
	ROUTING_ABORTED,                       ///< Route calculation has been aborted
	ROUTING_SAME_POINTS,                   ///< Start and destination are (almost) the same
	ROUTING_ISOLATED_START,                ///< The start point is not connected to the road network
	ROUTING_ISOLATED_END,                  ///< The end point is not connected to the road network
	/**
	 * Each TOO_LONG code names the route type or constraint whose length limit was hit.
	 */
	ROUTING_TOO_LONG_FOR_SHORT,            ///< Route too long for calculating a "Short" route
	ROUTING_TOO_LONG_FOR_BICYCLE,          ///< Route too long for calculating a "Bicycle" route
	ROUTING_TOO_LONG_FOR_PEDESTRIAN,       ///< Route too long for calculating a "Foot" route
	ROUTING_TOO_LONG_FOR_SCENIC,           ///< Route too long for calculating a "Scenic" route
	ROUTING_TOO_LONG_FOR_HIGHWAY_CONSTRAINT,///< Route too long for the highway constraint
	ROUTING_TOO_LONG_FOR_TOLL_CONSTRAINT,  ///< Route too long for the toll road constraint
	ROUTING_TOO_LONG_FOR_FERRY_CONSTRAINT, ///< Route too long for the ferry constraint
	ROUTING_INTERNAL_LIMIT,                ///< Internal limit reached
	ROUTING_NOT_ACTIVATED,                 ///< Routing is not activated
	ROUTING_GENERIC_ERROR                  ///< generic error not fitting any of the specified categories above
}
