/*
 * STAND-IN for the Glympse SDK (see GGlympse): the tickets sent so far.
 */
package com.glympse.android.api;

public interface GHistoryManager {
    GArray<GTicket> getTickets();
}
