/*
 * Builds and adjusts two chart renderers and turns navigation positions into PositionSample
 * records and chart values. Both create methods build renderers with the same two circle-marked
 * series, yellow then red. They differ in a few calls, such as the value 250 or 2500 passed to the
 * same setter and a right-alignment call made only in createSpeedRenderer. applyUnitScale then
 * replaces those limit values for the current unit.
 */
package com.rentatec.navigator_select.util.statistics;

import android.graphics.Color;
import android.graphics.Paint;

import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.nk.iface.NK_Date;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Time;

public class ChartFactory {

	/**
	 * Read once when the class loads, so later changes to DisplayConfig.density are not seen.
	 * Sizes below are this factor times a base value, cast to int where the int array needs it; a
	 * density of 1.5 turns 10 into 15.
	 */
	private static final float scale = DisplayConfig.density;

	public static org.achartengine.c.d createAltitudeRenderer() {
		org.achartengine.c.d renderer = new org.achartengine.c.d();
		renderer.e(10 * scale);
		renderer.a(1f);
		renderer.b(10 * scale);
		renderer.c(10 * scale);
		renderer.f(1f);
		int[] rectangle = { 0, (int) (10 * scale), (int) (10 * scale),
				(int) (10 * scale) };
		renderer.a(rectangle);
		renderer.a("Time (s)");
		renderer.e(8 * scale);
		org.achartengine.c.e r = new org.achartengine.c.e();
		// yellow
		r.a(Color.YELLOW);
		r.a(org.achartengine.a.c.CIRCLE);
		r.b(true);
		renderer.a(r);
		r = new org.achartengine.c.e();
		// red
		r.a(Color.RED);
		r.a(org.achartengine.a.c.CIRCLE);
		r.b(true);
		// Only the second series gets this extra false setting.
		r.a(false);
		renderer.a(r);
		renderer.c(Color.DKGRAY);
		renderer.d(Color.LTGRAY);

		renderer.a(-8d);
		renderer.b(250d);

		renderer.b(true);
		renderer.a(true);
		renderer.b(Color.BLACK);
		renderer.c(false);
		renderer.a(false, false);
		return renderer;
	}

	/**
	 * Compared with createAltitudeRenderer, this one has a different int array and an alignment
	 * call, and it skips the true call and the black color call.
	 */
	public static org.achartengine.c.d createSpeedRenderer() {
		org.achartengine.c.d renderer = new org.achartengine.c.d();
		renderer.e(10 * scale);
		renderer.a(1f);
		renderer.b(10 * scale);
		renderer.c(10 * scale);
		renderer.f(1f);
		int[] rectangle = { (int) (7 * scale), (int) (-3 * scale),
				(int) (10 * scale), (int) (10 * scale) };
		renderer.a(rectangle);
		renderer.a("Time (s)");
		renderer.a(Paint.Align.RIGHT, 0);
		renderer.e(8 * scale);
		org.achartengine.c.e r = new org.achartengine.c.e();
		// yellow
		r.a(Color.YELLOW);
		r.a(org.achartengine.a.c.CIRCLE);
		r.b(true);
		renderer.a(r);
		r = new org.achartengine.c.e();
		// red
		r.a(Color.RED);
		r.a(org.achartengine.a.c.CIRCLE);
		r.b(true);
		r.a(false);
		renderer.a(r);
		renderer.c(Color.DKGRAY);
		renderer.d(Color.LTGRAY);

		renderer.a(-8d);
		renderer.b(2500d);

		renderer.b(true);
		renderer.c(false);
		renderer.a(false, false);
		return renderer;
	}

	/**
	 * Foot and yard get the same four values, and meter gets its own. Any other unit, or null,
	 * leaves both renderers as they were built.
	 */
	public static void applyUnitScale(NK_MeasurementUnit unit,
			org.achartengine.c.d altitudeRenderer,
			org.achartengine.c.d speedRenderer) {
		if (unit == NK_MeasurementUnit.UNIT_FOOT) {
			altitudeRenderer.b(160d);
			altitudeRenderer.a(-8d);
			speedRenderer.b(8200d);
			speedRenderer.a(-400d);
		} else if (unit == NK_MeasurementUnit.UNIT_YARD) {
			altitudeRenderer.b(160d);
			altitudeRenderer.a(-8d);
			speedRenderer.b(8200d);
			speedRenderer.a(-400d);
		} else if (unit == NK_MeasurementUnit.UNIT_METER) {
			altitudeRenderer.b(250d);
			altitudeRenderer.a(-15d);
			speedRenderer.b(2500d);
			speedRenderer.a(-150d);
		}
	}

	/**
	 * The Date comes from the deprecated field-by-field constructor, which is why the warning is
	 * suppressed. The stored unit is the altitude's unit, and the altitude is truncated to int.
	 */
	@SuppressWarnings("deprecation")
	public static PositionSample toSample(NK_IPosition pos) {
		PositionSample sample = new PositionSample();
		// Coordinates are float, which keeps about seven significant digits.
		sample.setLatitude(pos.getCoordinates().getLatitude());
		sample.setLongitude(pos.getCoordinates().getLongitude());
		sample.setSpeed(pos.getSpeed().getValue());
		sample.setAltitude((int) pos.getAltitude().getValue());
		NK_Date date = pos.getDate();
		sample.setYear(date.getYear());
		sample.setMonth(date.getMonth());
		sample.setDay(date.getDay());
		NK_Time time = pos.getTime();
		sample.setHour(time.getHour());
		sample.setMinute(time.getMinute());
		sample.setSecond(time.getSecond());
		sample.setUnit(pos.getAltitude().getUnit());
		sample.setDate(new java.util.Date(date.getYear(), date.getMonth(),
				date.getDay(), time.getHour(), time.getMinute(), time
						.getSecond()));
		return sample;
	}

	/**
	 * Divides by a per-unit factor and truncates toward zero. For example, 1025 feet gives 20, 250
	 * meters gives 25, 19 meters gives 1 and 90 yards gives 10; any other unit gives 0.
	 */
	public static int toChartValue(float value, NK_MeasurementUnit unit) {
		int result = 0;
		if (unit == NK_MeasurementUnit.UNIT_FOOT) {
			result = (int) (value / 51.25f);
		} else if (unit == NK_MeasurementUnit.UNIT_METER) {
			result = (int) (value / 10f);
		} else if (unit == NK_MeasurementUnit.UNIT_YARD) {
			result = (int) (value / 9f);
		}
		return result;
	}
}
