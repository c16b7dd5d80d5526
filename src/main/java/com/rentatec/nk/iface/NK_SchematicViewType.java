package com.rentatec.nk.iface;

/**
 * Types of schematic views.
 * 
 */
public enum NK_SchematicViewType {
	/**
	 * SCHEMATIC_GENERAL has ordinal 0. The remaining views come in left/right pairs, with
	 * destination ahead as the one extra.
	 */
	SCHEMATIC_GENERAL,             ///< General view
	SCHEMATIC_ROUNDABOUT_LEFT,     ///< Left entry of roundabout
	SCHEMATIC_ROUNDABOUT_RIGHT,    ///< Right entry of roundabout
	SCHEMATIC_UTURN_LEFT,          ///< Reversal to left side
	SCHEMATIC_UTURN_RIGHT,         ///< Reversal to right side
	SCHEMATIC_DESTINATION_AHEAD,   ///< Destination is straight ahead
	SCHEMATIC_DESTINATION_LEFT,    ///< Destination is to the left
	SCHEMATIC_DESTINATION_RIGHT,   ///< Destination is to the right
	SCHEMATIC_EXIT_LEFT,           ///< Exit to left
	SCHEMATIC_EXIT_RIGHT           ///< Exit to right
}
