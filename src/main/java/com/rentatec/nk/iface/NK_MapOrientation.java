package com.rentatec.nk.iface;

/**
 * Classes of possible map orientations.
 * 
 */
public enum NK_MapOrientation {
	/**
	 * ORIENT_DISABLED is the first constant, so ordinal 0 means no orientation is applied.
	 */
	ORIENT_DISABLED,
	ORIENT_NORTH,
	ORIENT_COURSE
}
