package com.rentatec.navigator_select.hmi.tcenter;

import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The main menu's T-Center entry; its content is not part of the app yet, so the screen shows
 * its title only.
 */
public class TCenterActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frame_layout);
        setToolbarTitle(R.string.TXT_TCENTER);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
    }
}
