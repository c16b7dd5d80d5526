package com.rentatec.navigator_select.hmi.settings;

import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.OnDoneCallback;

/**
 * The settings screen: its pages (fragments of hmi.settings.fragments) are shown in the frame
 * fragment_frame and set the title. A page whose change needs a new start of the app (another
 * map region) calls onDone; the screen then ends with result 19, on which the callers end the app.
 */
public class SettingsActivity extends NavigatorBaseActivity implements OnDoneCallback {

    /** Result that asks the caller to end the app, so that it starts again with the change. */
    public static final int RESULT_RESTART = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_frame);
        setToolbarTitle(R.string.TXT_SETTINGS);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
    }

    @Override
    public void onDone() {
        setResult(RESULT_RESTART);
        finish();
    }
}
