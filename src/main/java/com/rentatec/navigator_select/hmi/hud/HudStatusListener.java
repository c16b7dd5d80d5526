package com.rentatec.navigator_select.hmi.hud;

/**
 * Told by HudService when the HUD connects or disconnects (see HudService.startTransmission).
 */
public interface HudStatusListener {
    void onHudConnected();

    void onHudDisconnected();
}
