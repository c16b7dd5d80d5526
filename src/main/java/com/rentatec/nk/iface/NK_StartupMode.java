package com.rentatec.nk.iface;

/**
 * Possible start-up modes.
 * 
 */
public enum NK_StartupMode {
	/**
	 * Declared from the most complete to the least complete startup.
	 */
	STARTUP_FULL,      ///< Full startup
	STARTUP_NO_MAPS,   ///< Startup without maps
	STARTUP_MINIMAL    ///< Minimal startup
}
