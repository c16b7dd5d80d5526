package com.rentatec.navigator_select.util;

import com.rentatec.nk.iface.NK_IPosition;

import java.util.Calendar;

/**
 * Copies a position's date and hour/minute onto a Calendar; seconds, milliseconds and time zone
 * keep their previous values.
 */
public class PositionCalendar
{
	// ////////////////////////////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////////////////////////////

	/**
	 * Sets date and local time of a position on a Java Calendar
	 * 
	 * @param position
	 * @param calendar
	 * @return false if the position is null
	 */
	public static boolean setCalendarFromLocalTime(NK_IPosition position, Calendar calendar)
	{
		boolean isSuccessful = false;
		// A null position leaves the calendar untouched and returns false.
		if (position != null)
		{
			// Date
			int year = position.getDate().getYear();
			int month = position.getDate().getMonth();
			int day = position.getDate().getDay();
			// Time
			int hour = position.getLocalTime().getHour();
			int minute = position.getLocalTime().getMinute();

			calendar.set(Calendar.YEAR, year);
			// Calendar.MONTH counts from 0, the position month from 1; March arrives as 3 and is
			// stored as 2.
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);

			isSuccessful = true;
		}
		return isSuccessful;
	}

	/**
	 * Sets date and time of a position on a Java Calendar
	 * 
	 * @param position
	 * @param calendar
	 * @return false if the position is null
	 */
	public static boolean setCalendarFromTime(NK_IPosition position, Calendar calendar)
	{
		boolean isSuccessful = false;
		// Same as setCalendarFromLocalTime, but the time comes from getTime() instead of
		// getLocalTime().
		if (position != null)
		{
			// Date
			int year = position.getDate().getYear();
			int month = position.getDate().getMonth();
			int day = position.getDate().getDay();
			// Time
			int hour = position.getTime().getHour();
			int minute = position.getTime().getMinute();

			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);

			isSuccessful = true;
		}
		return isSuccessful;
	}
}
