package com.rentatec.navigator_select.hmi.gear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Link to a Samsung Galaxy Gear watch; it answers the watch only while the app's main screen has
 * started (isApplicationStarted).
 */
public class GalaxyGearService extends Service {

    public static boolean isApplicationStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
