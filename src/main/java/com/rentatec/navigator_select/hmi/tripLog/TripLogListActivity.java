package com.rentatec.navigator_select.hmi.tripLog;

import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The screen of the recorded trips; the list itself is TripLogListFragment.
 */
public class TripLogListActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_frame);
        setToolbarTitle(R.string.TXT_TRIPLOG_TRIPS);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, new TripLogListFragment()).commit();
        }
    }
}
