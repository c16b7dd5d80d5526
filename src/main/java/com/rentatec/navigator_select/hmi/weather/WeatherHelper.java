/*
 * Turns weather condition codes into display text and picks the temperature unit letter, both
 * through one lazily created shared instance. Condition text takes two resource lookups, and the
 * unit comes from a stored preference.
 */
package com.rentatec.navigator_select.hmi.weather;

import android.content.Context;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.R;

public class WeatherHelper {
	private static WeatherHelper instance = null;
	private Context appContext = null;

	private WeatherHelper(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to an
		// activity.
		appContext = context.getApplicationContext();
	}
	
	public static synchronized WeatherHelper getInstance(Context context) {
		if (null == instance) {
			instance = new WeatherHelper(context);
		}
		return instance;		
	}
	
	public String getConditionText(String conditionCode) {
		String conditionText = "";
		// The code's first character is replaced by "t", so "x12" looks up string resource "t12";
		// unknown codes fall back to the generic text.
		int conditionId = appContext.getResources().getIdentifier("t" + conditionCode.substring(1, conditionCode.length()), "string", appContext.getPackageName());
		if (conditionId > 0) {
			// That resource's value is itself a resource name, looked up again for the shown text.
			int textId = appContext.getResources().getIdentifier(appContext.getResources().
					getString(conditionId), "string", appContext.getPackageName());
			conditionText = appContext.getResources().getString(textId);
		} else {
			conditionText = appContext.getResources().getString(R.string.TXT_WIDGET_COND_UNKNOWN);
		}
		return conditionText;
	}
	
	public String getTemperatureUnit() {
		String temperatureUnit = null;
		// The preference is stored as text; a non-numeric value makes parseInt throw.
		int unitType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(appContext).getString("temperature_unit", appContext.getString(R.string.pref_temp_unit_default)));
		switch (unitType){
			// Automatic setting: country "US" gives F, every other country gives C.
			case 0:
				String countryString = appContext.getResources().getConfiguration().locale.getCountry();
				if(countryString != null && countryString.equals("US")){
					temperatureUnit = new String("F");
				}else{
					temperatureUnit = new String("C");
				}
				break;
	
			case 1:
				temperatureUnit = new String("C");
				break;
	
			case 2:
				temperatureUnit = new String("F");
				break;
	
			default:
				temperatureUnit = new String("C");
				break;
		}
		return temperatureUnit;
	}
}
