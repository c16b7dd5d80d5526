package com.rentatec.navigator_select.hmi.tripLog;

/**
 * The "type" column of a trip log route. ACTIVE marks a finished trip that the list shows; a
 * trip that is still being recorded has a higher value (MANUAL for one the user started, AUTOSTART
 * for one started automatically).
 */
public enum TripLogState {
    ACTIVE(0),
    MANUAL(1),
    AUTOSTART(2);

    private final int value;

    TripLogState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
