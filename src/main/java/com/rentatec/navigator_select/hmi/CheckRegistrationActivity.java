package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen the app starts from again after it lost its kernel: it hands on to the start screen,
 * whose kernel loading checks the registration (the kernel ID) and leads to the activation input
 * when it is refused.
 */
public class CheckRegistrationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, StartScreenActivity.class));
        finish();
    }
}
