package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the activity of the app that is in the foreground, without keeping it alive.
 */
public class ForegroundActivityHolder {

    private static ForegroundActivityHolder instance;

    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public static synchronized ForegroundActivityHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundActivityHolder();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public void clearActivity() {
        activity.clear();
    }
}
