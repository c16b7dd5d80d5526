/*
 * STAND-IN for the Glympse location-sharing SDK (com.glympse.android), which no registry serves.
 * The platform object the app starts, stops and marks active.
 */
package com.glympse.android.api;

public interface GGlympse {

    void start();

    void stop();

    void setActive(boolean active);

    GHistoryManager getHistoryManager();
}
