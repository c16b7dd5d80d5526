package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.hud.HUDPlusConnectingActivity;

/**
 * A message after which the app ends (extras as resource ids: "text_message", "text_button",
 * "text_button_secondary"; "cancelable"). The button finishes with RESULT_CANCELED, the caller's
 * sign to exit; with "download_files" ("true") it first opens the map download. On the HUD+ screen
 * ("hud_plus_screen") the second button connects the HUD instead, and a connection finishes with
 * RESULT_OK, so the app goes on; with "show_promo" a third button takes a promo code, which does
 * the same.
 */
public class ExitApplicationActivity extends Activity {

    private static final int REQUEST_CONNECT_HUD = 1;
    private static final int REQUEST_PROMO_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_application_screen);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.text_message)).setText(intent.getIntExtra("text_message", R.string.TXT_QUIT));

        Button button = (Button) findViewById(R.id.confirm_button);
        button.setText(intent.getIntExtra("text_button", R.string.TXT_BTN_QUIT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("true".equals(intent.getStringExtra("download_files"))) {
                    startActivity(new Intent(ExitApplicationActivity.this, SelectDownloadModeActivity.class).putExtra("download_files", true));
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button secondary = (Button) findViewById(R.id.secondary_button);
        if (intent.hasExtra("text_button_secondary") && intent.getBooleanExtra("hud_plus_screen", false)) {
            secondary.setText(intent.getIntExtra("text_button_secondary", R.string.TXT_BTN_CONNECT));
            secondary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ExitApplicationActivity.this, HUDPlusConnectingActivity.class), REQUEST_CONNECT_HUD);
                }
            });
        } else {
            secondary.setVisibility(View.GONE);
        }

        // The HUD+ trial screen offers the promo code, which ends the trial (PROMO_CODE_USED).
        Button promo = (Button) findViewById(R.id.promo_button);
        if (intent.hasExtra("show_promo")) {
            promo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ExitApplicationActivity.this, ActivationInputActivity.class).putExtra("show_promo", "1"), REQUEST_PROMO_CODE);
                }
            });
        } else {
            promo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CONNECT_HUD || requestCode == REQUEST_PROMO_CODE) && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("cancelable", true)) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
