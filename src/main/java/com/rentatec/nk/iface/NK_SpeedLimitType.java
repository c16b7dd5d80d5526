package com.rentatec.nk.iface;

/**
 * Possible types of speed limits.
 * 
 */
public enum NK_SpeedLimitType {
	/**
	 * LIMIT_BUMPS marks speed bumps rather than a numeric limit.
	 */
	LIMIT_REGULAR,  ///< Regular speed limit
	LIMIT_ADVISORY, ///< Advisory speed limit, not a hard restriction
	LIMIT_DEPENDENT,///< Speed limit depends on certain conditions
	LIMIT_BUMPS     ///< Speed bumps
}
