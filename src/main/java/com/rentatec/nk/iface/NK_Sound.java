package com.rentatec.nk.iface;

/**
 * Enumeration of possible sounds.
 * 
 */
public enum NK_Sound {
	/**
	 * SOUND_LOUDER and SOUND_QUIETER signal volume changes, not navigation events.
	 */
	SOUND_ATTENTION,          ///< Attention sound
	SOUND_WATCH_SPEED,        ///< Speed warning sound
	SOUND_TMC_RECALCULATION,  ///< Sound for a TMC recalculation
	SOUND_TMC_CHECK_SCREEN,   ///< Sound asking to check the screen for a TMC message
	SOUND_LOUDER,             ///< Volume change louder
	SOUND_QUIETER             ///< Volume change quieter
}
