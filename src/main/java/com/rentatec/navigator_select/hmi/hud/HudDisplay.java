package com.rentatec.navigator_select.hmi.hud;

/**
 * The head-up display as the app sees it: whether guidance may go to it (not for pedestrians) and
 * whether one is connected.
 */
public class HudDisplay {

    private static boolean enabled = true;
    private static boolean connected;

    public static synchronized void setEnabled(boolean enabled) {
        HudDisplay.enabled = enabled;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static synchronized void disconnect() {
        connected = false;
    }
}
