/*
 * STAND-IN for the Answers analytics kit of the Fabric SDK, which no registry serves. It sends
 * nothing; logged events stay in memory.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit {

    private static Answers instance;

    private final List<CustomEvent> events = new ArrayList<CustomEvent>();

    public Answers() {
        instance = this;
    }

    /** The kit last created (the app hands it to Fabric.with); a new one if none was. */
    public static synchronized Answers getInstance() {
        return instance != null ? instance : new Answers();
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }
}
