package com.rentatec.nk.iface;

/**
 * This class contains the enumeration NK_Preference.
 * It is used e.g. as parameter with class NK_Moto.
 * 
 */

public enum NK_Preference {
	/**
	 * NK_Moto maps PREFERENCE_NORMAL to 0 and both other constants to 1.
	 */
	PREFERENCE_NORMAL,    ///< Do not specially avoid or forbid the respective road type.
	PREFERENCE_AVOID,     ///< Try to avoid the respective road type.
	PREFERENCE_FORBID     ///< Forbid routes using the respective road type.
}
