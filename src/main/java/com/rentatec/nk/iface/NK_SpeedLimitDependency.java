package com.rentatec.nk.iface;

/**
 * Possible types of speed limit dependencies.
 * 
 */
public enum NK_SpeedLimitDependency {
	/**
	 * DEPEND_NOT_APPLICABLE has ordinal 0; every other constant names one condition the limit
	 * depends on.
	 */
	DEPEND_NOT_APPLICABLE, ///< Speed limit has no dependency
	DEPEND_SCHOOL,         ///< Speed limit depends on a school
	DEPEND_RAIN,           ///< Speed limit depends on rain
	DEPEND_SNOW,           ///< Speed limit depends on snow
	DEPEND_TIME,           ///< Speed limit depends on the time of day
	DEPEND_SEASON,         ///< Speed limit depends on the season of the year
	DEPEND_LANE            ///< Speed limit depends on the lane
}
