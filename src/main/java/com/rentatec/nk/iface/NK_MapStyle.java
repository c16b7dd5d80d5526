package com.rentatec.nk.iface;

/**
 * Possible map styles.
 * 
 */
public enum NK_MapStyle {
	/**
	 * Exactly two styles: day has ordinal 0 and night has ordinal 1.
	 */
	STYLE_DAY,
	STYLE_NIGHT
}
