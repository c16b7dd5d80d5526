package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.rentatec.navigator_select.R;

/**
 * Run-time permission checks.
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True where permissions are granted at run time (Android 6 and later).
     */
    public static boolean shouldRequestPermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isCameraAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermissions(activity, new String[] { permission }, requestCode);
    }

    /**
     * Asks only for the permissions not yet granted; the answer comes to the activity's
     * onRequestPermissionsResult with requestCode. When all are held already, the activity gets
     * that answer (all granted) at once.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        java.util.List<String> missing = new java.util.ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        } else {
            int[] granted = new int[permissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(requestCode, permissions, granted);
        }
    }

    /**
     * Tells the user that the function needs the denied permission; closes the activity when
     * finish is set.
     */
    public static void handlePermissionDenied(Activity activity, String permission, boolean finish) {
        Toast.makeText(activity, activity.getString(R.string.TXT_PERMISSION_DENIED, permission), Toast.LENGTH_LONG).show();
        if (finish) {
            activity.finish();
        }
    }
}
