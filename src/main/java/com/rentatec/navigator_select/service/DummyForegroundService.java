/*
 * Puts the service in the foreground with the notification that arrives in its start intent, and
 * takes that notification away again when the service is destroyed; no binding is offered.
 */
package com.rentatec.navigator_select.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app in the foreground while it navigates, showing the notification it is handed
 * (extra EXTRA_NOTIFICATION).
 */
public class DummyForegroundService extends Service {

    public static final String EXTRA_NOTIFICATION = "notification";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, leaves the service running but not in the
        // foreground.
        Notification notification = intent == null ? null
                : (Notification) intent.getParcelableExtra(EXTRA_NOTIFICATION);
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification that startForeground showed.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
