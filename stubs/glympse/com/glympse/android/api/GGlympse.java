/*
 * STAND-IN for the Glympse location-sharing SDK (com.glympse.android), which no registry serves.
 * The platform object the app starts, stops and marks active, and that sends its tickets.
 */
package com.glympse.android.api;

public interface GGlympse {

    void start();

    void stop();

    void setActive(boolean active);

    GHistoryManager getHistoryManager();

    /** Sends the ticket to its invites while the platform is started; it then is in the history. */
    boolean sendTicket(GTicket ticket);
}
