package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * Stand-in: direct help is an outside assistance service (drawer entry only where the kernel's
 * licence has DIRECT_HELP) that this build cannot reach. The screen says so.
 */
public class DirectHelpActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_unavailable);
        setToolbarTitle(R.string.TXT_DIRECTHELP);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        ((TextView) findViewById(R.id.service_message)).setText(R.string.TXT_SERVICE_NOT_AVAILABLE);
    }
}
