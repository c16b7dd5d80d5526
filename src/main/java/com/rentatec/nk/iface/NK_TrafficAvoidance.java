package com.rentatec.nk.iface;

/**
 * Specifies the traffic avoidance settings.
 * 
 */
public enum NK_TrafficAvoidance {
	/**
	 * TRAFFIC_INVALID has ordinal 0, so an unset value is not mistaken for an avoidance mode.
	 */
	TRAFFIC_INVALID,        ///< Invalid traffic configuration value.
	TRAFFIC_AUTOMATIC,      ///< Automatic avoidance, given the current traffic situation.
	TRAFFIC_AVOID,          ///< Always avoid traffic problems.
	TRAFFIC_IGNORE          ///< Ignore all traffic problems.
}
