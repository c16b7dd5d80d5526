package com.rentatec.navigator_select.util.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the app's usage analytics, a service that can't be had: screen starts and stops
 * are only logged.
 */
public class Tracker {

    private static Tracker instance;

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void activityStarted(Context activity) {
        Log.d("Tracker", "started: " + activity.getClass().getSimpleName());
    }

    public void activityStopped(Activity activity) {
        Log.d("Tracker", "stopped: " + activity.getClass().getSimpleName());
    }
}
