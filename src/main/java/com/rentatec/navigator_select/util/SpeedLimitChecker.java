package com.rentatec.navigator_select.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_IDrawingResult;
import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedLimitDependency;

/**
 * Speed limits on the map: which sign style the region uses, whether the driver is too fast (with
 * the tolerances set in the map settings), and the icons of a limit's condition.
 */
public class SpeedLimitChecker {

	/** Round European signs everywhere but in North America. */
	public static boolean isEuropeanSignStyle() {
		return !"na_selected".equals(NaviApp.continentSelection);
	}

	/**
	 * True when the speed is above the limit plus the tolerance set for inside or outside cities,
	 * in km/h for metric limits and mph otherwise.
	 */
	public static boolean isSpeedLimitExceeded(NK_ISpeedLimit limit, boolean urban, NK_Speed speed, Context context) {
		if (limit == null || limit.getValue() == null || speed == null) {
			return false;
		}
		boolean kmh = limit.getValue().getUnit() == NK_MeasurementUnit.UNIT_METER;
		String key = (urban ? "inside" : "outside") + "_city_tolerance_" + (kmh ? "kmh" : "mph");
		// none stored: the default the map settings page shows
		int preset = urban ? (kmh ? R.string.default_inside_city_speed_limit_tolerance_kmh : R.string.default_inside_city_speed_limit_tolerance_mph)
				: (kmh ? R.string.default_outside_city_speed_limit_tolerance_kmh : R.string.default_outside_city_speed_limit_tolerance_mph);
		int tolerance;
		try {
			tolerance = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, context.getString(preset)).trim());
		} catch (NumberFormatException e) {
			tolerance = 0;
		}
		return speed.getValue() > limit.getValue().getValue() + tolerance;
	}

	/** The icon of the condition a limit depends on (school, rain, ...), null for none. */
	public static Drawable getDependencyIcon(NK_SpeedLimitDependency dependency, Resources res) {
		int id;
		switch (dependency) {
		case DEPEND_SCHOOL:
			id = R.drawable.speed_limit_depend_school;
			break;
		case DEPEND_RAIN:
			id = R.drawable.speed_limit_depend_rain;
			break;
		case DEPEND_SNOW:
			id = R.drawable.speed_limit_depend_snow;
			break;
		case DEPEND_TIME:
			id = R.drawable.speed_limit_depend_time;
			break;
		case DEPEND_SEASON:
			id = R.drawable.speed_limit_depend_season;
			break;
		case DEPEND_LANE:
			id = R.drawable.speed_limit_depend_lane;
			break;
		default:
			return null;
		}
		return res.getDrawable(id);
	}

	/**
	 * Shows the road signs the kernel found while drawing in the two slots, sized to the speed sign;
	 * the first slot is used only while no speed limit is shown. The kernel's drawing result
	 * carries no sign images here, so both slots are hidden.
	 */
	public static void showRoadSigns(Context context, NK_IDrawingResult result, ImageView firstSlot, ImageView secondSlot,
			int size, boolean firstSlotFree) {
		firstSlot.setVisibility(View.GONE);
		secondSlot.setVisibility(View.GONE);
	}
}
