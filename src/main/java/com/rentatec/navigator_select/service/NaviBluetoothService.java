/*
 * Switches voice output with a receiver that exists only while this service does. A start action
 * hands the receiving context to SoundOutputManager.start, and a stop action calls
 * SoundOutputManager.stop. The receiver is registered in onCreate and unregistered in onDestroy,
 * which also stops the output so that it never outlives the service. No binding is offered, so the
 * service lives only through startService.
 */
package com.rentatec.navigator_select.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.rentatec.navigator_select.util.sound.SoundOutputManager;

/**
 * Runs while the app runs and switches the voice output to a Bluetooth headset and back, on the
 * broadcasts the app sends when the setting "bt_output" changes.
 */
public class NaviBluetoothService extends Service {

    public static final String ACTION_START_BT_OUTPUT = "com.rentatec.navigator_select.util.sound.bluetooth.intent.action.START_BT_OUTPUT";
    public static final String ACTION_STOP_BT_OUTPUT = "com.rentatec.navigator_select.util.sound.bluetooth.intent.action.STOP_BT_OUTPUT";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only these two actions, so an intent that matches neither branch
            // does not occur.
            if (ACTION_START_BT_OUTPUT.equals(intent.getAction())) {
                SoundOutputManager.start(context);
            } else if (ACTION_STOP_BT_OUTPUT.equals(intent.getAction())) {
                SoundOutputManager.stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_START_BT_OUTPUT);
        filter.addAction(ACTION_STOP_BT_OUTPUT);
        // Registered on the context, so these arrive as global broadcasts, not as local ones.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        SoundOutputManager.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
