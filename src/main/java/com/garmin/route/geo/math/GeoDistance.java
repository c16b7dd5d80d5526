/*
 * Approximates the ground distance between two fixed-angle points. The longitude difference is
 * scaled by the cosine of the mean latitude, the two differences are combined with sqrtFixed, and
 * the root is scaled to a length. The degree conversions use 2^31 units per 180 degrees.
 */
package com.garmin.route.geo.math;

import com.garmin.route.geo.Point2;

public class GeoDistance {
	private static long minDistanceFixed = FixedMath.shiftToFixed(25);
	private static long earthRadiusFixed = FixedMath.shiftToFixed(6378137);
	private static long circumferenceFixed = FixedMath.divideFixed(
			minDistanceFixed, earthRadiusFixed);
	private static long maxDistanceFixed = circumferenceFixed * (1l << 31);

	public static long distanceBetween(Point2 a, Point2 b) {
		return distanceBetweenFixed(a.lat, a.lon, b.lat, b.lon);
	}

	public static long distanceBetweenFixed(int lat1, int lon1, int lat2,
			int lon2) {
		
		int cosLat = FixedMath.cosFixed((lat1 + lat2) >> 1);

		if (cosLat < (int) maxDistanceFixed) {
			cosLat = (int) maxDistanceFixed;
		}

		int y = lat2 - lat1;
		int x = lon2 - lon1;

		// cosLat is scaled by 2^31, so at 60 degrees latitude, where it is about half of
		// Integer.MAX_VALUE, x is halved.
		x = (int) (((long) x * (long) cosLat) >> 31);

		// Multiplying before the division by 214748364800 (100 times 2^31) means the result is
		// truncated only once.
		return FixedMath.sqrtFixed((long) x * x + (long) y * y) * 6378137l * 314l
				/ 214748364800l;
	}

	public static double toDegrees(int angle) {
		return (((double) angle) * 180d) / ((double) (1l << 31));
	}

	public static int toFixedAngle(double degrees) {
		// toFixedAngle(90) gives 2^30, the quarter turn used by cosFixed; 180 degrees exceeds the
		// int range, so the cast saturates to Integer.MAX_VALUE.
		return (int) (((double) (1l << 31)) * degrees / 180d);
	}
}
