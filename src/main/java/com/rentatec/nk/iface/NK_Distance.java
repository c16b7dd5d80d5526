package com.rentatec.nk.iface;

/** A distance is represented by value and unit of measurement, like NK_Speed. */
public class NK_Distance {
	public NK_Distance(float value, NK_MeasurementUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public float getValue() { return value; }

	public NK_MeasurementUnit getUnit() { return unit; }

	private float value;
	private NK_MeasurementUnit unit;
}
