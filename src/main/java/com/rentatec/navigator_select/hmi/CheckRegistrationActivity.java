package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * The screen the app starts from again after it lost its kernel; its registration check comes
 * with the activation screens.
 */
public class CheckRegistrationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.app_name);
        setContentView(text);
    }
}
