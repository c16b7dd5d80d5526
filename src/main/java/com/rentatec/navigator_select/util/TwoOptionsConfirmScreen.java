/*
 * Shows a message taken from the launching intent with two buttons, and closes with the result
 * code tied to the pressed button, so the caller's onActivityResult can tell the two choices
 * apart.
 */
package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

/**
 * A message with two buttons; each button finishes with its own result code (extras
 * "text_message", "first_button_text", "first_button_result_code", "second_button_text",
 * "second_button_result_code").
 */
public class TwoOptionsConfirmScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_options_confirm_screen);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.text_message)).setText(intent.getStringExtra("text_message"));
        // Without a code in the extras, the first button returns RESULT_OK and the second
        // RESULT_CANCELED.
        bind(R.id.first_button, intent.getStringExtra("first_button_text"),
                intent.getIntExtra("first_button_result_code", RESULT_OK));
        bind(R.id.second_button, intent.getStringExtra("second_button_text"),
                intent.getIntExtra("second_button_result_code", RESULT_CANCELED));
    }

    private void bind(int id, String text, final int resultCode) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so that it reaches the caller; leaving with
                // the back key instead yields RESULT_CANCELED.
                setResult(resultCode);
                finish();
            }
        });
    }
}
