package com.rentatec.nk.iface;

/**
 * Classes of possible map alignments.
 * 
 */
public enum NK_MapAlignment {
	/**
	 * ALIGN_DISABLED is the first constant, so ordinal 0 means no alignment.
	 */
	ALIGN_DISABLED,
	ALIGN_CENTER,
	ALIGN_CENTER_AND_ZOOM
}
