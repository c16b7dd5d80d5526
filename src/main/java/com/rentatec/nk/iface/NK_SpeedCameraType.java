package com.rentatec.nk.iface;

/**
 * Values of this enumeration can be used to identify the type of a speed camera.
 * 
 * Types that are not present in this enumeration are reported as CAMERA_UNKNOWN.
 * 
 */

public enum NK_SpeedCameraType {
	/**
	 * CAMERA_UNKNOWN is the value for any type not listed; school zones and check locations share
	 * this enum.
	 */
	CAMERA_SPEED,         ///< Speed camera.
	CAMERA_RED_LIGHT,     ///< Red light camera.
	CAMERA_DISTANCE,      ///< Distance / averaged speed camera.
	CAMERA_WEIGHT,        ///< Weight / dimension camera.
	CAMERA_TRAFFIC_CHECK, ///< Traffic check location.
	CAMERA_ALCOHOL,       ///< Alcohol check location.
	CAMERA_SCHOOL_ZONE,   ///< School zone.
	CAMERA_UNKNOWN        ///< Unknown speed camera category.
}
