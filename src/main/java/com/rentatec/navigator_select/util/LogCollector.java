package com.rentatec.navigator_select.util;

/**
 * Collects the device log (logcat) into the app's log folder while debugging.
 */
public class LogCollector {

    private static Process process;

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
