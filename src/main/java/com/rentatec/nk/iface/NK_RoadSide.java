package com.rentatec.nk.iface;

/**
 * Possible sides of a street.
 * 
 */
public enum NK_RoadSide {
	/**
	 * SIDE_INVALID has ordinal 0. SIDE_BOTH is its own value, not a combination of left and right.
	 */
	SIDE_INVALID,  ///< No valid side of street
	SIDE_LEFT,     ///< Left side of street
	SIDE_RIGHT,    ///< Right side of street
	SIDE_BOTH      ///< Both sides of street
}
