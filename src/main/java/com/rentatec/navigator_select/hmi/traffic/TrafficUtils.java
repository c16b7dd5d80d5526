package com.rentatec.navigator_select.hmi.traffic;

import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_Time;

import java.util.List;

/**
 * Delays and list positions of traffic messages.
 */
public class TrafficUtils {

	/** Whole minutes of a delay, -1 when the message gives none. */
	public static int getDelayMinutes(NK_Time delay) {
		return delay == null ? -1 : signedDelayMinutes(delay);
	}

	/** Whole minutes of a delay as the kernel gives it, negative values included. */
	public static int signedDelayMinutes(NK_Time delay) {
		return delay.getHour() * 60 + delay.getMinute();
	}

	public static boolean isDelayUnknown(NK_ITrafficMessage message) {
		return message.getDelay() == null;
	}

	public static boolean isIndexOutOfRange(List<?> list, int index) {
		return list == null || index < 0 || index >= list.size();
	}
}
