/*
 * Shows a status line and two entries, login and vehicle choice, each of which opens its own
 * screen. onResume refreshes the status and decides which entries can be used, so a login done in
 * NaviFlincLoginActivity shows when the user comes back.
 */
package com.rentatec.navigator_select.hmi.flinc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

import org.flinc.sdk.FlincApplication;

/**
 * The flinc menu (after a ride link's login, or "Join/Login" of the conversion popup): whether a
 * flinc account is signed in, the login while none is, and the choice of the vehicle offered for
 * rides (NaviFlincVehicleSelectionActivity).
 */
public class NaviFlincBaseMenuActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flinc_menu);
        setToolbarTitle(R.string.flinc_hint_info_mail_title);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        // Both listeners only start screens; which entries can be tapped is decided in onResume.
        findViewById(R.id.flinc_menu_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NaviFlincBaseMenuActivity.this, NaviFlincLoginActivity.class));
            }
        });
        findViewById(R.id.flinc_menu_vehicles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NaviFlincBaseMenuActivity.this, NaviFlincVehicleSelectionActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the SDK application is not available, the status says not started and neither login
        // nor vehicles can be used.
        FlincApplication flinc = ((NaviApp) getApplication()).getFlincApplication(this);
        // Checked again on every resume, because the login screen changes it.
        boolean loggedIn = flinc != null && flinc.isUserLoggedIn();
        ((TextView) findViewById(R.id.flinc_menu_status)).setText(flinc == null ? R.string.TXT_FLINC_NOT_STARTED
                : loggedIn ? R.string.TXT_FLINC_SIGNED_IN : R.string.TXT_FLINC_NOT_SIGNED_IN);
        // Login is offered only while the SDK runs and nobody is signed in.
        findViewById(R.id.flinc_menu_login).setVisibility(flinc != null && !loggedIn ? View.VISIBLE : View.GONE);
        // Vehicle choice stays enabled without a sign-in, as long as the SDK runs.
        findViewById(R.id.flinc_menu_vehicles).setEnabled(flinc != null);
    }
}
