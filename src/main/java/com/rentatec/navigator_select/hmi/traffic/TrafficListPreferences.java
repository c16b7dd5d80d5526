/*
 * Activity that shows TrafficListPreferencesFragment in a single-frame layout under the options
 * title.
 */
package com.rentatec.navigator_select.hmi.traffic;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * An activity that hosts the traffic list preferences fragment.
 */
public class TrafficListPreferences extends NavigatorBaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.single_frame_layout);
        setToolbarTitle(R.string.TXT_OPTIONS);
        
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the existing one, so no second copy is added.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, new TrafficListPreferencesFragment());
            transaction.commit();
        }
    }
}
