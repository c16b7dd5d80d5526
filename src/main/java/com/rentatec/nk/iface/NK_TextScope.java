package com.rentatec.nk.iface;

/**
 * Text scope.
 * 
 */
public enum NK_TextScope {
	/**
	 * TEXT_SPEAKTTS marks text to be spoken; TEXT_GENERAL covers all other text.
	 */
	TEXT_GENERAL,    ///< General text.
	TEXT_SPEAKTTS   ///< Text to be spoken by TTS.
}
