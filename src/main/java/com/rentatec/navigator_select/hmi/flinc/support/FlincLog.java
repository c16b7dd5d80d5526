package com.rentatec.navigator_select.hmi.flinc.support;

import android.util.Log;

/**
 * Log of the flinc ride-sharing integration.
 */
public class FlincLog {

    public static void log(String message) {
        Log.d("NaviFlinc", message);
    }
}
