package com.rentatec.navigator_select.util;

/**
 * The app's navigation state, one per app, registered with NavigationStateRegistry.
 */
public class NavigationState {
}
