/*
 * Keeps each registered state once, in one list shared by the whole process.
 */
package com.rentatec.navigator_select.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the navigation states of the app.
 */
public class NavigationStateRegistry {

    private static final List<NavigationState> states = new ArrayList<NavigationState>();

    public static synchronized void register(NavigationState state) {
        // NavigationState keeps Object's equals, so contains matches only the same object.
        if (!states.contains(state)) {
            states.add(state);
        }
    }
}
