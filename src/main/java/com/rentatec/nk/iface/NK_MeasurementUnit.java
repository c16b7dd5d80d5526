package com.rentatec.nk.iface;

/**
 * Measurement units, used e.g. in {@link NK_Speed}.
 * 
 */
public enum NK_MeasurementUnit {
	/**
	 * UNIT_INVALID sits at ordinal 0, so an unset unit is not mistaken for meters.
	 */
	UNIT_INVALID,
	UNIT_METER,
	UNIT_YARD,
	UNIT_FOOT
}
