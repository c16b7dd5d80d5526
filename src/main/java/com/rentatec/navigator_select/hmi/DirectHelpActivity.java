package com.rentatec.navigator_select.hmi;

import android.os.Bundle;

import com.rentatec.navigator_select.R;

/**
 * The main menu's direct help entry; its help content is not part of the app yet, so the screen
 * shows its title only.
 */
public class DirectHelpActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frame_layout);
        setToolbarTitle(R.string.TXT_DIRECTHELP);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
    }
}
