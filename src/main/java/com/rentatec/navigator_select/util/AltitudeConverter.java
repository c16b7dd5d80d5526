package com.rentatec.navigator_select.util;

import android.content.Context;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Radius;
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

	/** A circle of the given radius in metres around the coordinates. */
	public static NK_Radius createRadius(NK_Coordinates center, int metres) {
		return new NK_Radius(center, new NK_Distance(metres, NK_MeasurementUnit.UNIT_METER));
	}

	/** Whole seconds from the first time of day to the second, across midnight when the second is earlier. */
	public static long timeDifference(NK_Time first, NK_Time second) {
		long millis = toMillis(second) - toMillis(first);
		if (millis < 0) {
			millis += 24L * 60 * 60 * 1000;
		}
		return millis / 1000;
	}

	/** A time of the kernel (a duration or a time of day) in milliseconds. */
	public static long toMillis(NK_Time time) {
		return ((time.getHour() * 60L + time.getMinute()) * 60L + time.getSecond()) * 1000L + time.getMillisecond();
	}

	/** A duration given as a time, in whole seconds. */
	public static int convert(NK_Time duration) {
		return (int) (toMillis(duration) / 1000);
	}
}
