package com.rentatec.navigator_select.hmi;

/**
 * The navigation info bar's display choice: when showTimeToTarget is set, the remaining time is
 * shown (and sent to the HUD by HudService) instead of the arrival time.
 */
public class NavigationInfoBarView {
    public static boolean showTimeToTarget;
}
