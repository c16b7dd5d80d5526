package com.rentatec.navigator_select.hmi.glympse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * Sets up the live sharing of the position with Glympse ("glympse_activity_state" 0: nothing
 * shared yet). The button starts the sharing and opens its history, or stops a running one.
 */
public class GlympseActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glympse);
        setToolbarTitle(R.string.TXT_GLYMPSE);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        ((TextView) findViewById(R.id.glympse_text)).setText(
                getIntent().getIntExtra("glympse_activity_state", 0) == 0 ? R.string.TXT_GLYMPSE_SETUP
                        : R.string.TXT_GLYMPSE_SHARE_RUNNING);
        Button button = (Button) findViewById(R.id.glympse_button);
        final boolean active = NaviApp.isGlympseActive();
        button.setText(active ? R.string.TXT_GLYMPSE_STOP : R.string.TXT_GLYMPSE_START);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active) {
                    NaviApp.stopGlympse();
                } else {
                    NaviApp.startGlympse();
                    startActivity(new Intent(GlympseActivity.this, HistoryActivity.class));
                }
                finish();
            }
        });
    }
}
