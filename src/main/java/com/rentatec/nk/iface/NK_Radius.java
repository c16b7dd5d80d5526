package com.rentatec.nk.iface;

/** 
 * A radius is represented by a center and a range.
 * 
 */
public class NK_Radius {
	
	/**
	 * Constructor.
	 * 
	 * @param center Coordinates of circle center.
	 * @param radius The circle's radius.
	 */
	public NK_Radius(NK_Coordinates center, NK_Distance radius) {
		// Both references are stored as passed, without null checks, and the getters return these
		// same references.
		this.center = center;
		this.radius = radius;
	}
	
	/** Get the circle's center coordinates. */
	public NK_Coordinates getCenter() { return center; }

	/** Get the circle's radius. */
	public NK_Distance getRadius() { return radius; }
	
	// Member variables
	private NK_Coordinates center;	
	private NK_Distance radius;
}
