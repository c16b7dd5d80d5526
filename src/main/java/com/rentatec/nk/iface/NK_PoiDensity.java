package com.rentatec.nk.iface;

/**
 * List of possible POI densities.
 * 
 */
public enum NK_PoiDensity {
	/**
	 * Declared from high to low, so the ordinal grows as density falls.
	 */
	DENSITY_HIGH,    ///< Density "High"
	DENSITY_NORMAL,  ///< Density "Normal"
	DENSITY_LOW      ///< Density "Low"
}
