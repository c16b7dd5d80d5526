package com.rentatec.nk.iface;

/**
 * A speed description is represented by value and unit of measurement.
 * It is used, e.g., to describe driving speeds.
 * 
 */
public class NK_Speed {
	/**
	 * Speed constructor.
	 * 
	 * @param value Magnitude of the speed in the given measurement units.
	 * @param unit  Measurement units in which the value of the speed is expressed.
	 */
	public NK_Speed(int value, NK_MeasurementUnit unit) {
		// Value and unit are stored as given, with no conversion or range check; UNIT_INVALID and
		// null are both accepted.
		this.value = value;
		this.unit = unit;
	}
	
	/** Get the magnitude of the speed. */
	public int getValue() { return value; }

	/** Get the measurement units of the speed measurement. */
	public NK_MeasurementUnit getUnit() { return unit; }
	
	private int value;
	private NK_MeasurementUnit unit;
}
