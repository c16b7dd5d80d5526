package com.rentatec.navigator_select.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's density, read once from the display metrics.
 */
public class DisplayConfig {

    public static float density = 1f;
    public static int densityDpi = DisplayMetrics.DENSITY_MEDIUM;
    /** Map pixels per view pixel: touch points times this give the kernel's screen coordinates. */
    public static float scale = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        densityDpi = metrics.densityDpi;
    }

    /**
     * True from xhdpi (320 dpi) up: such screens get the high-resolution junction views.
     */
    public static boolean isHighResolution(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }
}
