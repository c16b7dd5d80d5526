package com.rentatec.navigator_select.provider;

/**
 * The "type" column of a trip log position: an ordinary position, or the first point of a new
 * segment of the track.
 */
public enum CoordinateType {
    NORMAL_POSITION(0),
    ROUTE_SEGMENT_START(1);

    private final int value;

    CoordinateType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
