package com.rentatec.nk.iface;

/**
 * Supported POI supplier types.
 * 
 */
public enum NK_PoicatSupplier {
	/**
	 * SUPPLIER_UNKNOWN is last and has the highest ordinal; a supplier inserted before it shifts
	 * that ordinal.
	 */
	SUPPLIER_BASE_MAP,         ///< POI has base map supplier
	SUPPLIER_POIWARNER,        ///< POI has POI warner supplier
	SUPPLIER_LIVE_WARNER,      ///< POI has live warner supplier
	SUPPLIER_TELEKOM_SHOPS,    ///< POI has Telekom Shops supplier
	SUPPLIER_TELEKOM_HOTSPOTS, ///< POI has Telekom Hotspots supplier
	SUPPLIER_POI_MULTIMEDIA,   ///< POI has POI Multimedia supplier
	SUPPLIER_WIKIPEDIA,        ///< POI has Wikipedia supplier
	SUPPLIER_UNKNOWN           ///< POI has unknown supplier
}
