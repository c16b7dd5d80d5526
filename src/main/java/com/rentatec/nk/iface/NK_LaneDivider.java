package com.rentatec.nk.iface;

/**
 * This class contains the enumeration NK_LaneDivider.
 * 
 */

public enum NK_LaneDivider {
	/**
	 * DIVIDER_UNKNOWN comes first, so ordinal 0 means no divider information.
	 */
	DIVIDER_UNKNOWN,      ///< The lane divider is not known at this lane boundary.
	DIVIDER_STRUCTURAL    ///< The lane boundary is a structural divider.
}
