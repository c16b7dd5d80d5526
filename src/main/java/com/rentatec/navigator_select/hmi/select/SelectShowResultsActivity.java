package com.rentatec.navigator_select.hmi.select;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * The product screen of the basic Select edition; its content comes with the shop screens.
 */
public class SelectShowResultsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.app_name);
        setContentView(text);
    }
}
