package com.rentatec.nk.iface;

/**
 * Enumeration of available search options.
 * 
 */
public enum NK_SearchOption {
	/**
	 * Only the first option returns data; the other three switch a mode on or off.
	 */
	OPTION_NEXT_VALID_CHARACTERS,   ///< Return the next valid characters for the current search word
	OPTION_AUTO_DISAMBIGUATION,     ///< Enable or disable automatic disambiguation
	OPTION_TRANSLITERATION,         ///< Enable or disable transliteration mode
	OPTION_EXTENDED_POST_CODES      ///< Enable or disable extended postal codes
}
