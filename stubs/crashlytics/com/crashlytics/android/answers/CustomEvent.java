/*
 * STAND-IN for the Answers kit's named custom event (see Answers).
 */
package com.crashlytics.android.answers;

public class CustomEvent {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }
}
