package com.rentatec.navigator_select.hmi.hud;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's side of the BMW head-up display (HUD+ editions): whether guidance may go to it (not for
 * pedestrians) and whether one is connected. Callers also name it BmwHudController.
 * Stand-in for the link to the car: this build has no BMW HUD connection, so a connect attempt
 * ends at once with NO_BMW_DEVICE_FOUND, which the connecting screen answers with a Garmin HUD
 * search.
 */
public class HudController {

    private static boolean active = true;
    private static boolean connected;
    private static boolean connecting;

    public static synchronized void setActive(boolean active) {
        HudController.active = active;
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static synchronized boolean isConnecting() {
        return connecting;
    }

    public static synchronized void connect(Context context, boolean userRequest) {
        connecting = false;
        connected = false;
        // stored as HudUtils.updateConnectionStatus stores it (HudUtils is kept out of this class,
        // which the build holds without the HUD screens)
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("hud_status_value", ConnectionStatus.NO_BMW_DEVICE_FOUND.ordinal()).apply();
        }
    }

    public static void start(Context context, boolean userRequest) {
        connect(context, userRequest);
    }

    /** Tells the HUD whether the phone is online; the stand-in link has no HUD to tell. */
    public static void setOnline(boolean online) {
    }

    public static synchronized void disconnect() {
        connected = false;
        connecting = false;
    }

    public static void stop() {
        disconnect();
    }

    public static void shutdown() {
        disconnect();
    }

    /** Drops the connection state, for instance after the GPS was lost. */
    public static synchronized void reset() {
        connected = false;
    }

    /** Called when the map screen goes away; the map holds nothing of the HUD. */
    public static void release() {
    }
}
