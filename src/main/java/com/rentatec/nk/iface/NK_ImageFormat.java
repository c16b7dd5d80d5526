package com.rentatec.nk.iface;

/**
 * Image format symbols.
 * 
 */
public enum NK_ImageFormat {
	/**
	 * Only the first two give a pixel bit layout; FORMAT_TEXTURE defines no bit layout here.
	 */
	FORMAT_ARGB8888,  ///< Bitmap format with 8 bits for alpha and colors each
	FORMAT_RGB565,    ///< Bitmap format with 5 bits for red and blue, 6 bits for green
	FORMAT_TEXTURE	  ///< Texture format
}
