package com.rentatec.nk.iface;

/**
 * Render mode symbols.
 * 
 */
public enum NK_RenderMode {
	/**
	 * Only RENDER_CLASSIC renders without terrain; the two terrain modes differ in relief.
	 */
	RENDER_CLASSIC,       ///< Render main view without terrain effects.
	RENDER_TERRAIN,       ///< Render main view with terrain relief effects.
	RENDER_TERRAIN_FLAT   ///< Render main view with flat terrain.
}
