/*
 * Builds one notification and posts it under a fixed ID, so each call replaces the message shown
 * before.
 */
package com.rentatec.navigator_select.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.rentatec.navigator_select.R;

/**
 * Shows a message in the status bar; tapping it opens the screen that posted it.
 */
public class NotificationUtil {

    private static final int NOTIFICATION_ID = 4711;

    public static void displayNotification(Context context, String message, boolean ongoing) {
        // The intent names the caller's own class, so the context must be the activity to open;
        // SINGLE_TOP reuses it when it is already on top.
        Intent intent = new Intent(context, context.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // An ongoing notification cannot be swiped away and stays after a tap; any other closes
        // when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
