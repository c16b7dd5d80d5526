/*
 * Shows a fixed help text for premium mobile speed camera warnings in the shared dialog layout,
 * under a toolbar with that title and a back button.
 */
package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * Explains the premium mobile speed camera warnings.
 */
public class MALPremiumHelpActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        setToolbarTitle(R.string.TXT_MAL_PREMIUM);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        ((TextView) findViewById(R.id.dialogText)).setText(R.string.TXT_MAL_PREMIUM_HELP);
    }
}
