package com.rentatec.navigator_select.hmi.glympse;

import android.content.Context;

import com.glympse.android.api.GGlympse;
import com.glympse.android.api.GlympseFactory;

/**
 * The app's Glympse live-position sharing: one platform object for the app.
 */
public class GlympseSession {

    private static final GlympseSession instance = new GlympseSession();
    private static GGlympse glympse;

    public static GlympseSession getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (glympse == null) {
            glympse = GlympseFactory.createGlympse(context.getApplicationContext());
        }
    }

    public static GGlympse getGlympse() {
        return glympse;
    }

    /** Ends the sharing; the platform object stays for a later start. */
    public static void release() {
        if (glympse != null) {
            glympse.setActive(false);
        }
    }
}
