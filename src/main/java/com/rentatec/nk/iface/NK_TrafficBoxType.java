package com.rentatec.nk.iface;

/**
 * Types of traffic boxes.
 * 
 */
public enum NK_TrafficBoxType {
	/**
	 * BOX_CLEARANCE is a separate kind from BOX_STANDARD; the order sets ordinal() only.
	 */
	BOX_STANDARD,   ///< Standard traffic box.
	BOX_CLEARANCE   ///< Clearance box.
}
