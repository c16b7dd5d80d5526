package com.rentatec.nk.iface;

/**
 * Possible route relations.
 * 
 */
public enum NK_RouteRelation {
	/**
	 * RELATION_UNDEFINED is last and means a collision with neither route.
	 */
	RELATION_PRESENT_COLLISION,///< Collision with the present route.
	RELATION_PREVIOUS_COLLISION,///< Collision with the previous route.
	RELATION_UNDEFINED          ///< No relation to either route.
}
