/*
 * STAND-IN for the Glympse SDK (see GGlympse): a ticket, one shared live position for a time, with
 * the invites that tell its recipients.
 */
package com.glympse.android.api;

public interface GTicket {
    boolean addInvite(GInvite invite);

    GArray<GInvite> getInvites();

    /** Sent and not yet expired. */
    boolean isActive();

    void expire();
}
