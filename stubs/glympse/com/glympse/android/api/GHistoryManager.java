/*
 * STAND-IN for the Glympse SDK (see GGlympse): the tickets shared so far; the stand-in shares none.
 */
package com.glympse.android.api;

public interface GHistoryManager {
    GArray<GTicket> getTickets();
}
