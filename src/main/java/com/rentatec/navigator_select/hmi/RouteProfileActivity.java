/*
 * Shows two radio buttons for the speed profile and stores the checked one in the default shared
 * preferences under the pref_speed_profile key. The first check comes from the stored value, and
 * every later change is written at once with apply.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.rentatec.navigator_select.R;

/**
 * The route profile: the default or the alternate speed profile of the vehicle, kept in the
 * setting the route calculation reads.
 */
public class RouteProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_profile);
		final String key = getString(R.string.pref_speed_profile);
		String current = PreferenceManager.getDefaultSharedPreferences(this).getString(key,
				NaviApp.getDefaultSpeedProfile());
		RadioGroup group = (RadioGroup) findViewById(R.id.route_profile_group);
		// A stored value other than the alternate profile checks the default button. This covers
		// the default itself, an unknown string, or a missing key read as the default.
		group.check(current != null && current.equals(NaviApp.getAlternateSpeedProfile())
				? R.id.route_profile_alternate : R.id.route_profile_default);
		// The listener is attached after the first check, so setting the button from the stored
		// value does not write the preference back.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String profile = checkedId == R.id.route_profile_alternate ? NaviApp.getAlternateSpeedProfile()
						: NaviApp.getDefaultSpeedProfile();
				PreferenceManager.getDefaultSharedPreferences(RouteProfileActivity.this).edit().putString(key, profile)
						.apply();
			}
		});
	}
}
