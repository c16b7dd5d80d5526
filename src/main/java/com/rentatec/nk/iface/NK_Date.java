/*
 * Year, month and day as plain ints, stored as given with no range check or conversion.
 */
package com.rentatec.nk.iface;

/** A calendar date. */
public class NK_Date {
	public NK_Date(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() { return year; }

	public int getMonth() { return month; }

	public int getDay() { return day; }

	private int year;
	private int month;
	private int day;
}
