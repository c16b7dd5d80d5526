package com.rentatec.navigator_select.hmi;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.rentatec.navigator_select.util.PermissionChecker;

/**
 * Makes sure the app may write its data folder before content is looked for there (action
 * "android.intent.action.rentatec.ACTION_CHROMIUM_DISCOVER_CONTENT", started by the shops after a
 * purchase). Asks for the permission when it is missing; finishes with RESULT_OK once it is
 * granted and with RESULT_CANCELED when the user refuses.
 */
public class AppPermissionCheckActivity extends NavigatorBaseActivity {

    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            close(RESULT_OK);
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        close(PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? RESULT_OK
                : RESULT_CANCELED);
    }

    private void close(int result) {
        setResult(result);
        finish();
    }
}
