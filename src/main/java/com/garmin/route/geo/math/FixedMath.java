/*
 * Integer trigonometry and square root on scaled values. sinFixed folds any angle into an
 * eighth-turn range and dispatches to one of two polynomial kernels, and cosFixed reuses it.
 * Results are fractions in which Integer.MAX_VALUE stands for 1.0; GeoDistance builds its
 * constants and distances on these helpers.
 */
package com.garmin.route.geo.math;

/**
 * Fixed point helpers. Angles use 2^32 units per full turn.
 */
public class FixedMath {
	/**
	 * Only the second entry, 2^29 (an eighth of a turn), is read in this class.
	 */
	private static final int[] fixedConstants = { 316933405, 536870912 };

	public static long shiftToFixed(long val) {
		return val << 32;
	}

	public static long divideFixed(long x, long y) {
		// x is shifted up by 31 before the division, and the quotient is truncated to int before
		// it widens back to long.
		return (int) ((x << 31) / y);
	}
	
	public static int sinFixed(int angle) {
		// Adding an eighth turn means the low 30 bits minus that eighth give r within an eighth
		// turn of the quadrant centre. Example: angle 2^30 gives quadrant 1 and r 0, so
		// cosKernel(0) returns Integer.MAX_VALUE.
		int shifted = angle + fixedConstants[1];
		int r = (shifted & 0x3FFFFFFF) - fixedConstants[1];
		// the top two bits select the quadrant
		switch (shifted >> 30 & 3) {
		case 0:
			return sinKernel(r);
		case 1:
			return cosKernel(r);
		case 2:
			return -sinKernel(r);
		case 3:
			return -cosKernel(r);
		};
		return 0;
	}

	public static long sqrtFixed(long val) {
		// Digit-by-digit root taking two bits per pass, over 32 passes as place falls from 2^62 to
		// 1. The final test rounds up when the remainder exceeds the root.
		long rem = val;
		long root = 0;
		long place = 1L << 62;

		do {
			long trial = root + place;
			if (trial <= rem) {
				rem = rem - trial;
				if (place >= 1073741824L) {
					root = trial + place - 1;
				} else {
					root = trial + place;
				}
			}
			root = root >> 1;
			place = place >> 2;
		} while (place != 0);
		
		return rem > root ? root + 1 : root;
	}

	public static int cosFixed(int x) {
		// Adds a quarter turn; int overflow wraps exactly at a full turn, so every input stays a
		// valid angle.
		return sinFixed(1073741824 + x);
	}

	// polynomial approximation of sine for the reduced angle
	private static int sinKernel(int x) {
		// Each product is shifted right by 31 to stay a 31-bit fraction.
		final int n1 = (int) ((long) 1686629713 * x >> 29);
		final int n2 = (int) ((long) n1 * n1 >> 31);
		return (int) ((long) (Integer.MAX_VALUE - (int) ((int) ((long) (Integer.MAX_VALUE
				- (int) ((int) ((long) (Integer.MAX_VALUE - (int) ((int) ((long) (Integer.MAX_VALUE
				- (int) ((int) ((long) (Integer.MAX_VALUE - (int) ((int) ((long) (Integer.MAX_VALUE
				- (int) (n2 * 1762037865L >> 38)) * n2 >> 31) * 1249445031L >> 37)) * n2 >> 31) * 1908874353L >> 37))
				* n2 >> 31) * 1636178017L >> 36)) * n2 >> 31) * 1717986918L >> 35)) * n2 >> 31) * 1431655765L >> 33))
				* n1 >> 31);
	}

	// polynomial approximation of cosine for the reduced angle
	private static int cosKernel(int x) {
		final int n1 = (int) ((long) 1686629713 * x >> 29);
		final int n2 = (int) ((long) n1 * n1 >> 31);
		return Integer.MAX_VALUE - (int) ((long) (Integer.MAX_VALUE - (int) ((int) ((long) n2 * (Integer.MAX_VALUE
				- (int) ((int) ((long) n2 * (Integer.MAX_VALUE - (int) ((int) ((long) n2 * (Integer.MAX_VALUE
				- (int) ((int) ((long) n2 * (Integer.MAX_VALUE - (int) (n2 * 2082408386L >> 38)) >> 31) * 1527099483L
				>> 37)) >> 31) * 1227133513L >> 36)) >> 31) * 1145324612L >> 35)) >> 31) * 1431655765L >> 34)) * n2
				>> 32);
	}
}
