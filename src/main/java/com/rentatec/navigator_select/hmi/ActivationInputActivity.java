/*
 * Takes the code typed into inputText, trims it and, if anything is left, starts
 * ActivateOneActivity for a result with request code 0, passing the code as
 * "extra_key_serial_code"; the Done key of the keyboard submits the same way.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rentatec.navigator_select.AbstractActivationInput;

/**
 * Takes an activation (or promo) code and has it checked by the activation screen; its result
 * comes back to AbstractActivationInput.onActivityResult.
 */
public class ActivationInputActivity extends AbstractActivationInput {

    @Override
    public void submit() {
        String code = inputText.getText().toString().trim();
        // A code that is empty after trimming is dropped, so input made only of spaces starts
        // nothing.
        if (code.length() > 0) {
            startActivityForResult(new Intent(this, ActivateOneActivity.class).putExtra("extra_key_serial_code", code), 0);
        }
    }

    @Override
    public TextView.OnEditorActionListener createEditorActionListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the Done action submits and consumes the event; any other action returns
                // false so the text view's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        };
    }
}
