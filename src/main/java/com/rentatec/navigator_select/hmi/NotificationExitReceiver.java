package com.rentatec.navigator_select.hmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The "quit" action of the app's ongoing notification: shuts the app down.
 */
public class NotificationExitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.rentatec.EXIT_FROM_NOTIFICATION".equals(intent.getAction())) {
            ((NaviApp) context.getApplicationContext()).shutdown(true);
        }
    }
}
