/*
 * Static lookup tables filled once at class load. laneBits maps slots 0 to 5 to bits 6 down to 1,
 * leaving bits 0 and 7 free, and angleBits maps angles in 45-degree steps to single bits, with 180
 * and -180 sharing one.
 */
package com.garmin.bluetooth.api;

import java.util.HashMap;
import java.util.Map;

public class LaneBitmaps {

	public static final Map<Integer, Integer> angleBits = new HashMap<Integer, Integer>();
	public static final Map<Integer, Integer> laneBits = new HashMap<Integer, Integer>();

	static {
		angleBits.put(0, 16);
		angleBits.put(45, 8);
		angleBits.put(90, 4);
		angleBits.put(135, 2);
		angleBits.put(180, 1);
		angleBits.put(-180, 1);
		angleBits.put(-135, -128);
		angleBits.put(-90, 64);
		angleBits.put(-45, 32);
	}

	static {
		laneBits.put(0, (1<<6));
		laneBits.put(1, (1<<5));
		laneBits.put(2, (1<<4));
		laneBits.put(3, (1<<3));
		laneBits.put(4, (1<<2));
		laneBits.put(5, (1<<1));
	}
}
