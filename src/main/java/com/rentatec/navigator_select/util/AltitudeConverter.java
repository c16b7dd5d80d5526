package com.rentatec.navigator_select.util;

import android.content.Context;

import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Time;

import java.util.Locale;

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

	/**
	 * The kernel unit for the setting "distance_unit": 0 kilometres/metres, 1 miles/yards, 2
	 * miles/feet; any other value follows the country of the app's locale.
	 */
	public static NK_MeasurementUnit toMeasurementUnit(int distanceUnit, Context context) {
		switch (distanceUnit) {
		case 0:
			return NK_MeasurementUnit.UNIT_METER;
		case 1:
			return NK_MeasurementUnit.UNIT_YARD;
		case 2:
			return NK_MeasurementUnit.UNIT_FOOT;
		default:
			Locale locale = context.getResources().getConfiguration().locale;
			String country = locale == null ? "" : locale.getCountry();
			return "US".equals(country) ? NK_MeasurementUnit.UNIT_FOOT
					: "GB".equals(country) ? NK_MeasurementUnit.UNIT_YARD : NK_MeasurementUnit.UNIT_METER;
		}
	}

	/**
	 * An altitude in whole metres, as the trip log stores it; yards and feet are converted.
	 */
	public static int convertAltitude(NK_Distance altitude) {
		float value = altitude.getValue();
		if (altitude.getUnit() == NK_MeasurementUnit.UNIT_YARD) {
			value *= 0.9144f;
		} else if (altitude.getUnit() == NK_MeasurementUnit.UNIT_FOOT) {
			value *= 0.3048f;
		}
		return Math.round(value);
	}

	private static long toMillis(NK_Time time) {
		return ((time.getHour() * 60L + time.getMinute()) * 60L + time.getSecond()) * 1000L + time.getMillisecond();
	}
}
