package com.rentatec.navigator_select.hmi.flinc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * STAND-IN for the flinc ride-sharing menu (join, log in, rides). The flinc service can't be had
 * (see the org.flinc stand-in), so the screen only says so; back closes it.
 */
public class NaviFlincBaseMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.TXT_FLINC_NOT_AVAILABLE);
        setContentView(message);
    }
}
