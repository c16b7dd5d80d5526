package com.rentatec.nk.iface;

/**
 * This enumeration defines different log objects.
 * 
 */

public enum NK_LogObject {
	/**
	 * Only GPS position data and TMC messages are selectable as log objects here.
	 */
	LOG_GPS,  ///< Logging of GPS position data
	LOG_TMC   ///< Logging of TMC messages
}
