package com.rentatec.nk.iface;

/** A time of day or a duration: hours, minutes, seconds and milliseconds. */
public class NK_Time {
	public NK_Time(int hour, int minute, int second, int millisecond) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
	}

	public int getHour() { return hour; }

	public int getMinute() { return minute; }

	public int getSecond() { return second; }

	public int getMillisecond() { return millisecond; }

	private int hour;
	private int minute;
	private int second;
	private int millisecond;
}
