package com.rentatec.nk.iface;

/** A compass direction; Course is the direction a route leaves in. */
public enum NK_CompassCard {
	NORTH, EAST, SOUTH, WEST;

	public enum Course {
		NORTH, EAST, SOUTH, WEST
	}
}
