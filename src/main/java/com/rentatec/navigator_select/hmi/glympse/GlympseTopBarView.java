package com.rentatec.navigator_select.hmi.glympse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;

/**
 * The Glympse bar under the navigation top bar: its text (R.id.glympse_bar) tells whether the
 * position is being shared.
 */
public class GlympseTopBarView extends LinearLayout {

    public GlympseTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refresh();
    }

    public void refresh() {
        ((TextView) findViewById(R.id.glympse_bar)).setText(NaviApp.isGlympseActive()
                ? R.string.TXT_GLYMPSE_SHARING : R.string.TXT_GLYMPSE_NOT_SHARING);
    }
}
