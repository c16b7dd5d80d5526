package com.rentatec.nk.iface;

/**
 * Possible refresh modes.
 * 
 */
public enum NK_RefreshMode {
	/**
	 * REFRESH_STANDARD is first, so it has ordinal 0.
	 */
	REFRESH_STANDARD,  ///< Conventional refresh
	REFRESH_SMOOTH,    ///< Smooth refresh
	REFRESH_PASSIVE    ///< Passive refresh
}
