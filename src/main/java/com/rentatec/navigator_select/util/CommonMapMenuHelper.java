package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.foursquare.FoursquarePrivacyActivity;
import com.rentatec.navigator_select.hmi.foursquare.FoursquareTabFragmentActivity;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;

/**
 * The map menu items that every map screen handles alike: the settings, the Foursquare places
 * nearby, and the route and POI-on-route screens when the screen hands their intents in.
 */
public class CommonMapMenuHelper {

	/** True when the item was handled. */
	public static boolean handleMenuItem(MenuItem item, Activity activity, Intent routingIntent, Intent poiOnRouteIntent) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 0);
			return true;
		case R.id.menu_routing:
			return start(activity, routingIntent);
		case R.id.menu_poi_on_route:
			return start(activity, poiOnRouteIntent);
		case R.id.menu_foursquare:
			// the privacy notice comes first until it is turned off ("Do not show again")
			boolean notice = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showFoursquarePrivacyNextTime", true);
			return start(activity, new Intent(activity, notice ? FoursquarePrivacyActivity.class : FoursquareTabFragmentActivity.class));
		default:
			return false;
		}
	}

	private static boolean start(Activity activity, Intent intent) {
		if (intent == null) {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}
}
