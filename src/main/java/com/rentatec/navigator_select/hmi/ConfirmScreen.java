/*
 * Shows a message and one button, both taken from the starting intent. The button starts the
 * optional "intent" extra, reports RESULT_OK and closes. Back reports RESULT_CANCELED, unless
 * "cancelable" is false.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * A message with one button (extras "title", "text_message", "text_button", "cancelable"). The
 * button finishes with RESULT_OK and starts the extra "intent" when one is given; when not
 * cancelable, Back does nothing.
 */
public class ConfirmScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_screen);
        final Intent intent = getIntent();
        // Without a "title" extra the activity keeps its default title.
        if (intent.getStringExtra("title") != null) {
            setTitle(intent.getStringExtra("title"));
        }
        ((TextView) findViewById(R.id.text_message)).setText(intent.getStringExtra("text_message"));
        Button button = (Button) findViewById(R.id.confirm_button);
        String buttonText = intent.getStringExtra("text_button");
        // A missing "text_button" falls back to the standard OK text.
        button.setText(buttonText != null ? buttonText : getString(R.string.TXT_BTN_OK));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = intent.getParcelableExtra("intent");
                // Without an "intent" extra the button only closes the screen with RESULT_OK.
                if (next != null) {
                    startActivity(next);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The extra defaults to true, so a caller that never sets it gets a normal Back that
        // reports RESULT_CANCELED; only an explicit false makes Back do nothing.
        if (getIntent().getBooleanExtra("cancelable", true)) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
