package com.rentatec.nk.iface;

/**
 * Possible reasons for route recalculation.
 * 
 */
public enum NK_ReroutingReason {
	/**
	 * The two traffic reasons come first; REROUTING_OTHER covers everything not related to
	 * traffic.
	 */
	REROUTING_TRAFFIC_OCCURRENCE,  ///< Route recalculation due to recent traffic occurrence.
	REROUTING_TRAFFIC_CLEARANCE,   ///< Route recalculation due to traffic clearance.
	REROUTING_OTHER                ///< Other reasons for rerouting, not related to traffic.
}
