package com.rentatec.nk.iface;

/**
 * Possible zoom levels.
 * 
 */
public enum NK_ZoomLevel {
	/**
	 * Declared from least to most detail, so the ordinal grows with detail.
	 */
	ZOOM_LOW,        ///< Low-detail map level
	ZOOM_MEDIUM,     ///< Medium-detail map level
	ZOOM_HIGH        ///< High-detail map level
}
