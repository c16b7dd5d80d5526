package com.rentatec.navigator_select.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Speed;

import java.util.Date;
import java.util.Locale;

/**
 * Formats distances, speeds, altitudes, durations and coordinates for display, in the measurement
 * unit the user chose (setting "distance_unit", see {@link AltitudeConverter#toMeasurementUnit}):
 * UNIT_METER shows m/km and km/h, UNIT_YARD yd/mi and mph, UNIT_FOOT ft/mi and mph. Distances
 * given as float are already in the unit's base (m, yd or ft), distances given as int are in
 * metres; speeds given as int are in metres per second.
 */
public class DistanceFormatter {

    private static final float YARDS_PER_METER = 1.0936133f;
    private static final float FEET_PER_METER = 3.28084f;
    private static final float MPH_PER_KMH = 0.621371f;

    private static DistanceFormatter instance;

    private final Context context;

    private DistanceFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The shared formatter of the app. */
    public static synchronized DistanceFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new DistanceFormatter(context);
        }
        return instance;
    }

    public static DistanceFormatter create(Context context) {
        return new DistanceFormatter(context);
    }

    public static DistanceFormatter forContext(Context context) {
        return new DistanceFormatter(context);
    }

    /** The unit the user chose for the display. */
    public static NK_MeasurementUnit getDisplayUnit(Context context) {
        String setting = PreferenceManager.getDefaultSharedPreferences(context).getString("distance_unit", "0");
        return AltitudeConverter.toMeasurementUnit(Integer.parseInt(setting), context);
    }

    private static boolean isImperial(NK_MeasurementUnit unit) {
        return unit == NK_MeasurementUnit.UNIT_YARD || unit == NK_MeasurementUnit.UNIT_FOOT;
    }

    /** Metres in the unit's base (m, yd or ft). */
    public static float convertDistance(float meters, NK_MeasurementUnit unit) {
        switch (unit) {
            case UNIT_YARD:
                return meters * YARDS_PER_METER;
            case UNIT_FOOT:
                return meters * FEET_PER_METER;
            default:
                return meters;
        }
    }

    /** The distance in the unit the user chose; a distance without a valid unit stays as it is. */
    public static NK_Distance convertDistance(NK_Distance distance) {
        NK_MeasurementUnit target = getDisplayUnit(NaviApp.getAppContext());
        if (distance.getUnit() == NK_MeasurementUnit.UNIT_INVALID || distance.getUnit() == target) {
            return distance;
        }
        float meters = distance.getValue() / convertDistance(1f, distance.getUnit());
        return new NK_Distance(convertDistance(meters, target), target);
    }

    /** The speed in km/h for UNIT_METER, in mph for the imperial units. */
    public static NK_Speed convertSpeed(NK_Speed speed, NK_MeasurementUnit unit) {
        boolean from = isImperial(speed.getUnit());
        boolean to = isImperial(unit);
        int value = speed.getValue();
        if (from != to) {
            value = Math.round(to ? value * MPH_PER_KMH : value / MPH_PER_KMH);
        }
        return new NK_Speed(value, unit);
    }

    // ---- distances

    /** A value in the unit's base: below a kilometre or mile in m, yd or ft, else in km or mi. */
    public String formatDistance(NK_MeasurementUnit unit, float value) {
        float perLargeUnit = unit == NK_MeasurementUnit.UNIT_YARD ? 1760f
                : unit == NK_MeasurementUnit.UNIT_FOOT ? 5280f : 1000f;
        if (Math.abs(value) < perLargeUnit) {
            return Math.round(value) + " " + smallUnit(unit);
        }
        float large = value / perLargeUnit;
        String number = large < 10 ? String.format(Locale.getDefault(), "%.1f", large)
                : String.valueOf(Math.round(large));
        return number + " " + (isImperial(unit) ? "mi" : "km");
    }

    /** Metres, shown in the unit. */
    public String formatDistance(NK_MeasurementUnit unit, int meters) {
        return formatDistance(unit, convertDistance(meters, unit));
    }

    /** A distance of the kernel, shown in the unit the user chose. */
    public String formatDistance(NK_Distance distance) {
        NK_Distance shown = convertDistance(distance);
        return formatDistance(shown.getUnit(), shown.getValue());
    }

    public String format(NK_MeasurementUnit unit, float value) {
        return formatDistance(unit, value);
    }

    /** The scale bar's length, a value in the unit's base. */
    public String formatScaleDistance(NK_MeasurementUnit unit, float value) {
        return formatDistance(unit, value);
    }

    /** Metres to a manoeuvre, shown in the unit and rounded to tens below a kilometre or mile. */
    public String formatManeuverDistance(NK_MeasurementUnit unit, int meters) {
        float value = convertDistance(meters, unit);
        String shown = formatDistance(unit, value);
        if (shown.endsWith(" " + smallUnit(unit))) {
            shown = Math.round(value / 10f) * 10 + " " + smallUnit(unit);
        }
        return shown;
    }

    private static String smallUnit(NK_MeasurementUnit unit) {
        return unit == NK_MeasurementUnit.UNIT_YARD ? "yd" : unit == NK_MeasurementUnit.UNIT_FOOT ? "ft" : "m";
    }

    // ---- altitudes

    /** Metres above sea level: in m, or in ft for the imperial units. */
    public String formatAltitude(float meters, NK_MeasurementUnit unit) {
        return isImperial(unit) ? Math.round(meters * FEET_PER_METER) + " ft" : Math.round(meters) + " m";
    }

    public String formatWithUnit(NK_MeasurementUnit unit, int meters) {
        return formatAltitude(meters, unit);
    }

    // ---- speeds

    /** The speed with its unit, km/h or mph. */
    public String formatSpeed(NK_Speed speed) {
        return speed.getValue() + " " + (isImperial(speed.getUnit()) ? "mph" : "km/h");
    }

    private static int speedValue(NK_MeasurementUnit unit, int metersPerSecond) {
        float kmh = metersPerSecond * 3.6f;
        return Math.round(isImperial(unit) ? kmh * MPH_PER_KMH : kmh);
    }

    /** Metres per second, shown in km/h or mph. */
    public String formatSpeed(NK_MeasurementUnit unit, int metersPerSecond) {
        return formatSpeed(new NK_Speed(speedValue(unit, metersPerSecond), unit));
    }

    public String formatAverageSpeed(NK_MeasurementUnit unit, int metersPerSecond) {
        return formatSpeed(unit, metersPerSecond);
    }

    public String format(NK_MeasurementUnit unit, int metersPerSecond) {
        return formatSpeed(unit, metersPerSecond);
    }

    /** Metres per second as the number of km/h or mph, without the unit. */
    public String formatSpeedValue(NK_MeasurementUnit unit, int metersPerSecond) {
        return String.valueOf(speedValue(unit, metersPerSecond));
    }

    /** A speed in km/h, shown in the unit. */
    public String formatInUnit(int kmh, NK_MeasurementUnit unit) {
        return formatSpeed(convertSpeed(new NK_Speed(kmh, NK_MeasurementUnit.UNIT_METER), unit));
    }

    // ---- times

    /** Milliseconds as h:mm:ss. */
    public String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Seconds as h:mm:ss. */
    public String formatDuration(int seconds) {
        return formatDuration(seconds * 1000L);
    }

    /** Milliseconds as "1 h 05 min" or "5 min". */
    public String formatTime(long millis) {
        long minutes = Math.round(millis / 60000.0);
        return minutes < 60 ? minutes + " min"
                : String.format(Locale.getDefault(), "%d h %02d min", minutes / 60, minutes % 60);
    }

    /** Milliseconds as whole minutes, without the unit. */
    public String formatMinutes(long millis) {
        return String.valueOf(Math.round(millis / 60000.0));
    }

    /** A delay in minutes. */
    public String formatDelay(int minutes) {
        return formatTime(minutes * 60000L);
    }

    /** A point in time (ms since 1970) as the clock time in the device's format. */
    public String formatTimeOfDay(long millis) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(millis));
    }

    // ---- coordinates

    /** Degrees of latitude, with N or S instead of the sign when hemisphere is set. */
    public String formatLatitude(float degrees, boolean hemisphere) {
        return formatDegrees(degrees, hemisphere, "N", "S");
    }

    /** Degrees of longitude, with E or W instead of the sign when hemisphere is set. */
    public String formatLongitude(float degrees, boolean hemisphere) {
        return formatDegrees(degrees, hemisphere, "E", "W");
    }

    private static String formatDegrees(float degrees, boolean hemisphere, String positive, String negative) {
        if (!hemisphere) {
            return String.format(Locale.getDefault(), "%.5f°", degrees);
        }
        return String.format(Locale.getDefault(), "%.5f° %s", Math.abs(degrees), degrees < 0 ? negative : positive);
    }
}
