package com.rentatec.nk.iface;

/**
 * Possible visibility states.
 * 
 */
public enum NK_Visibility {
	/**
	 * Declared from fully visible to not visible, so VISIBILITY_TRUE has ordinal 0.
	 */
	VISIBILITY_TRUE,     ///< The coordinates are fully visible.
	VISIBILITY_PARTIAL,  ///< The coordinates are partially visible.
	VISIBILITY_FALSE     ///< The coordinates are not visible.
}
