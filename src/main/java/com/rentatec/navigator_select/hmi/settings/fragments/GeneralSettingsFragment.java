package com.rentatec.navigator_select.hmi.settings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;

/**
 * The general settings page, in the default preferences: the distance unit and the Bluetooth voice
 * output (NaviApp's preference listener hands both on to the kernel and the Bluetooth service), the
 * vehicle and road types that the route calculation reads (RegionSettings), and the public
 * transport modes of a multi-modal request, chosen on a page of their own.
 */
public class GeneralSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_settings_preferences);
        findPreference("mmr_transportation_selected_pref").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), SettingsActivity.class)
                        .putExtra(SettingsActivity.EXTRA_PAGE, SettingsActivity.PAGE_TRANSPORT_MODES));
                return true;
            }
        });
    }
}
