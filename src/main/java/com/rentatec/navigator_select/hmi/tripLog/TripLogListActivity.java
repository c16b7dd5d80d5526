/*
 * Sets up the trip list screen with a back arrow and places TripLogListFragment in the frame. As
 * the picker's listener, it starts the picked app with the intent the picker prepared.
 */
package com.rentatec.navigator_select.hmi.tripLog;

import android.content.Intent;
import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.photosharing.AppPickerDialogFragment;
import com.rentatec.navigator_select.hmi.photosharing.ShareTarget;

/**
 * The screen of the recorded trips; the list itself is TripLogListFragment. Exported GPX files go
 * to the app that the user picks (AppPickerDialogFragment).
 */
public class TripLogListActivity extends NavigatorBaseActivity implements AppPickerDialogFragment.AppPickerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_frame);
        setToolbarTitle(R.string.TXT_TRIPLOG_TRIPS);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        // Only on a fresh start. After recreation the fragment manager restores the list fragment
        // itself, and adding it again would stack a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, new TripLogListFragment()).commit();
        }
    }

    @Override
    public void launchShareTarget(ShareTarget target, Intent intent) {
        // Setting the explicit package and class sends the intent straight to the picked app's
        // activity, with no system chooser in between.
        intent.setClassName(target.getActivityInfo().packageName, target.getActivityInfo().name);
        startActivity(intent);
    }
}
