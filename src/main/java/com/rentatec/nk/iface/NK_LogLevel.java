package com.rentatec.nk.iface;

/**
 * This enumeration defines different Log Levels.
 * 
 */

public enum NK_LogLevel{
	/**
	 * Levels run from least to most verbose, and each includes the messages of the levels declared
	 * above it.
	 */
	LEVEL_SEVERE,    ///< Log only severe messages
	LEVEL_WARNING,   ///< Log severe messages and warnings
	LEVEL_INFO,      ///< Log severe messages, warnings and information messages
	LEVEL_DEBUG      ///< Log all messages
}
