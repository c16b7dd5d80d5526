/*
 * Mutable record of one position fix, filled by ChartFactory.toSample and written out by
 * SaveRouteStatisticsTask. The date and time are stored both as separate int fields and as a Date.
 * The file writer reads only the int fields.
 */
package com.rentatec.navigator_select.util.statistics;

import com.rentatec.nk.iface.NK_MeasurementUnit;

import java.util.Date;

public class PositionSample {
	/**
	 * Built in toSample from the same parts the int fields hold; nothing in this class keeps the
	 * two in step if one is changed later.
	 */
	private Date date;

	private int year;

	private int month;

	private int day;

	private int hour;

	private int minute;

	private int second;

	private float latitude;

	private float longitude;

	private int speed;

	private int altitude;

	/**
	 * In toSample this is the altitude's unit; the speed is stored with no unit of its own.
	 */
	private NK_MeasurementUnit unit;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public NK_MeasurementUnit getUnit() {
		return unit;
	}

	public void setUnit(NK_MeasurementUnit unit) {
		this.unit = unit;
	}

}
