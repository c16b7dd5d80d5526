package com.rentatec.navigator_select.util.flags;

/**
 * Process-wide request flags: whether a permission request is waiting for its answer, and whether
 * the trip log recorder has a request running.
 */
public class RequestFlags {

    private static boolean pending;
    private static boolean active;

    public static void setPending(boolean isPending) {
        pending = isPending;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}
