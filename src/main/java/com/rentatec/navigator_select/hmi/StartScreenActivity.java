package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start screen shown once per run: it goes on to the screen it is handed (extra
 * "target_intent").
 */
public class StartScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra("target_intent");
        if (target != null) {
            startActivity(target);
        }
        finish();
    }
}
