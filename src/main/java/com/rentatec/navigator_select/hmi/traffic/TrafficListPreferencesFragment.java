package com.rentatec.navigator_select.hmi.traffic;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.rentatec.navigator_select.R;

/**
 * The traffic options that NaviApp reads: live traffic (online), spoken traffic messages and the
 * traffic teaser.
 */
public class TrafficListPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.traffic_list_preferences);
    }
}
