package com.rentatec.nk.iface;

/**
 * Supported POI attributes.
 * 
 */
public enum NK_PoiAttribute {
	/**
	 * Each constant names one attribute kind; the order sets ordinal() only.
	 */
	POI_CALL_NUMBER,     ///< POI call number
	POI_LIVE_ID,         ///< POI live ID
	POI_PARKING_CHARGE   ///< Parking POI charges
}
