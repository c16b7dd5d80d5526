package com.rentatec.navigator_select.hmi.safetycams;

import android.util.Log;

/**
 * Log of the safety camera functions.
 */
public class SafetyCamLog {

    public static void log(String tag, String message) {
        Log.d("SafetyCam" + (tag.length() > 0 ? "/" + tag : ""), message);
    }
}
