package com.rentatec.navigator_select.hmi.smartwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentatec.navigator_select.hmi.NaviApp;

/**
 * Requests of a connected smartwatch: a map image (MODE_REQUEST) or the GPS state
 * (GPS_INFO_REQUEST), answered with the broadcast GPS_INFO carrying "has_position".
 */
public class SmartWatchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.smartwatch.MODE_REQUEST".equals(intent.getAction())) {
            NaviApp.setImageRequested(true);
        } else if ("android.intent.action.smartwatch.GPS_INFO_REQUEST".equals(intent.getAction())) {
            NaviApp app = (NaviApp) context.getApplicationContext();
            Intent answer = new Intent("android.intent.action.smartwatch.GPS_INFO");
            answer.putExtra("has_position", app.getLastPosition() != null);
            context.sendBroadcast(answer);
        }
    }
}
