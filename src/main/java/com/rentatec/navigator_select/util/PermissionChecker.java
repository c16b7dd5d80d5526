package com.rentatec.navigator_select.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Run-time permission checks.
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
