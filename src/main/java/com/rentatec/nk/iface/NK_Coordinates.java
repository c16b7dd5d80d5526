package com.rentatec.nk.iface;

/**
 * A geographic position. Callers pass longitude first; the two values are stored as given, with
 * no conversion or range check, since some callers use degrees and others fixed angles.
 */
public class NK_Coordinates {
	public NK_Coordinates(float longitude, float latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public float getLongitude() { return longitude; }

	public float getLatitude() { return latitude; }

	private float longitude;
	private float latitude;
}
