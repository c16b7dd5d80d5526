/*
 * On a tap, passes the user name and password from the form to the SDK's login. It then either
 * closes with RESULT_OK or stays open and shows the error text.
 */
package com.rentatec.navigator_select.hmi.flinc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.flinc.support.ErrorMessageMapper;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;

import org.flinc.base.exception.FlincAPIException;

/**
 * Signs in to a flinc account through the SDK. A refusal is shown with the text of its error code
 * (ErrorMessageMapper); a sign-in ends the screen with RESULT_OK.
 */
public class NaviFlincLoginActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flinc_login);
        setToolbarTitle(R.string.flinc_hint_conversion_button_app_available);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        findViewById(R.id.flinc_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed, but the password is passed exactly as typed.
                login(((EditText) findViewById(R.id.flinc_login_user)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.flinc_login_password)).getText().toString());
            }
        });
    }

    private void login(String user, String password) {
        try {
            ((NaviApp) getApplication()).getFlincApplication(this).login(user, password);
            // A caller started for a result learns of the sign-in from RESULT_OK; the menu also
            // checks the state again on resume.
            setResult(RESULT_OK);
            finish();
        } catch (FlincAPIException e) {
            // The error code and the SDK's message go to FlincLog; the user sees the mapped text
            // instead.
            FlincLog.log("login refused " + e.getErrorCode() + " " + e.getLocalizedMessage());
            ((TextView) findViewById(R.id.flinc_login_message)).setText(
                    ErrorMessageMapper.getErrorMessageId(e.getErrorCode()));
        }
    }
}
