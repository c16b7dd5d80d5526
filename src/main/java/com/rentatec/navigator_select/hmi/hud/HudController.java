package com.rentatec.navigator_select.hmi.hud;

/**
 * The app's side of the BMW head-up display (HUD+ editions): whether guidance may go to it (not for
 * pedestrians) and whether one is connected.
 */
public class HudController {

    private static boolean active = true;
    private static boolean connected;

    public static synchronized void setActive(boolean active) {
        HudController.active = active;
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static synchronized void disconnect() {
        connected = false;
    }

    /** Drops the connection state, for instance after the GPS was lost. */
    public static synchronized void reset() {
        connected = false;
    }
}
