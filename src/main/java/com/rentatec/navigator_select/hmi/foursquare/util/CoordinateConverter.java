/*
 * Converts between degrees and 32-bit integer angle units in which 2^31 units span 180 degrees.
 * For example, 90 degrees becomes 1073741824, and intToDegrees reverses this.
 */
package com.rentatec.navigator_select.hmi.foursquare.util;

import com.garmin.route.geo.math.FixedMath;

public class CoordinateConverter {
	private static long zoomStart = FixedMath.shiftToFixed(25L);
    private static long earthRadius = FixedMath.shiftToFixed(6378137L);
    
	private static long mapSize = FixedMath.divideFixed(zoomStart, earthRadius);
	private static long tileScale = mapSize * 2147483648L;
	
	public static double intToDegrees(int i) {
		return (i * 180.0D) / 2147483648D;
	}
	
	public static int degreesToInt(double d) {
		// The cast truncates toward zero, and 180 degrees saturates to Integer.MAX_VALUE.
		return (int)((2147483648D * d) / 180D);
	}
}
