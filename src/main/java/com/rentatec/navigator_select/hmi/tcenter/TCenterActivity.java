package com.rentatec.navigator_select.hmi.tcenter;

import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * Stand-in: the T-Center is the network operator's customer portal, an outside service that this
 * build cannot reach. The drawer entry opens this screen, which says so.
 */
public class TCenterActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_unavailable);
        setToolbarTitle(R.string.TXT_TCENTER);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        ((TextView) findViewById(R.id.service_message)).setText(R.string.TXT_SERVICE_NOT_AVAILABLE);
    }
}
