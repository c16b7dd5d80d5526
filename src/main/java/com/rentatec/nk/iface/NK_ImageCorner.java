package com.rentatec.nk.iface;

/**
 * Enumeration of possible image corners.
 * 
 */
public enum NK_ImageCorner {
	/**
	 * Declaration order sets ordinal(): the top row comes first, then the bottom row, each left
	 * before right.
	 */
	CORNER_TOP_LEFT,
	CORNER_TOP_RIGHT,
	CORNER_BOTTOM_LEFT,
	CORNER_BOTTOM_RIGHT
}
