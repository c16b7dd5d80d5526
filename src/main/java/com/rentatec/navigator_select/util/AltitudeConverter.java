package com.rentatec.navigator_select.util;

import com.rentatec.nk.iface.NK_Time;

/**
 * Conversions and comparisons of the kernel's value types.
 */
public class AltitudeConverter {

	/**
	 * Compares two times of day: -1 when first is earlier than second, 1 when later, 0 when equal.
	 */
	public static int compareTimes(NK_Time first, NK_Time second) {
		long a = toMillis(first);
		long b = toMillis(second);
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	private static long toMillis(NK_Time time) {
		return ((time.getHour() * 60L + time.getMinute()) * 60L + time.getSecond()) * 1000L + time.getMillisecond();
	}
}
