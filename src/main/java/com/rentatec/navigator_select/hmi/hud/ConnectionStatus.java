package com.rentatec.navigator_select.hmi.hud;

/**
 * Connection status of the head-up display, stored by HudUtils.updateConnectionStatus (as its
 * ordinal).
 */
public enum ConnectionStatus {
    NO_DEVICE, SEARCHING, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, NO_BMW_DEVICE_FOUND
}
