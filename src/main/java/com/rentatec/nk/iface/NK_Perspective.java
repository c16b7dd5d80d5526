package com.rentatec.nk.iface;

/**
 * Perspective symbols.
 * 
 */
public enum NK_Perspective {
	/**
	 * Only two perspectives exist; 2D is the first constant and so has ordinal 0.
	 */
	PERSPECTIVE_2D,  ///< 2D perspective (direct top-down view).
	PERSPECTIVE_3D   ///< 3D perspective (inclined view).
}
