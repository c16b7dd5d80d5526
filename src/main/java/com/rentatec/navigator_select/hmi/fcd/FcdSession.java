package com.rentatec.navigator_select.hmi.fcd;

import android.content.Context;

import com.rentatec.navigator_select.util.configFile.FcdInfo;

/**
 * The floating-car-data session: while it runs, the app contributes its anonymous positions to
 * the traffic service, as the config file's FcdInfo says.
 */
public class FcdSession {

    private static FcdSession instance;

    private Context context;
    private FcdPreferences preferences;
    private FcdInfo fcdInfo;
    private boolean running;

    private FcdSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FcdSession getInstance(Context context) {
        if (instance == null) {
            instance = new FcdSession(context);
        }
        return instance;
    }

    public void setPreferences(FcdPreferences preferences) {
        this.preferences = preferences;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setFcdInfo(FcdInfo fcdInfo) {
        this.fcdInfo = fcdInfo;
    }

    public synchronized void start() {
        if (!running && fcdInfo != null) {
            running = true;
            preferences().setSessionStarted(true);
        }
    }

    /** Ends the session; clear also forgets that one was started. */
    public synchronized void stop(boolean clear) {
        running = false;
        if (clear) {
            preferences().setSessionStarted(false);
        }
    }

    private FcdPreferences preferences() {
        if (preferences == null) {
            preferences = new FcdPreferences(context);
        }
        return preferences;
    }
}
