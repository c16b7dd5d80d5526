package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A switch preference whose title wraps onto more lines instead of being cut off.
 */
public class MultilineSwitchCompatPreference extends SwitchPreference {

    public MultilineSwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }
}
