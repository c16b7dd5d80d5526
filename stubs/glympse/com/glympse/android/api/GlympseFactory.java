/*
 * STAND-IN for the Glympse SDK (see GGlympse): creates the platform object, tickets and invites.
 * The Glympse service can't be had, so the platform keeps its started and active state and the
 * tickets it sent (its history), and no invite leaves the device; stopping it expires them.
 */
package com.glympse.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GlympseFactory {

    private static class ListArray<T> implements GArray<T> {
        final List<T> items = new ArrayList<T>();

        @Override
        public int length() {
            return items.size();
        }
    }

    private static class Ticket implements GTicket {
        private final ListArray<GInvite> invites = new ListArray<GInvite>();
        private boolean sent;
        private boolean expired;

        @Override
        public boolean addInvite(GInvite invite) {
            return !sent && invites.items.add(invite);
        }

        @Override
        public GArray<GInvite> getInvites() {
            return invites;
        }

        @Override
        public boolean isActive() {
            return sent && !expired;
        }

        @Override
        public void expire() {
            expired = true;
        }
    }

    /** A ticket that shares the position for duration milliseconds, with the message. */
    public static GTicket createTicket(int duration, String message) {
        return new Ticket();
    }

    public static GInvite createInvite(final int type, final String address) {
        return new GInvite() {
            @Override
            public String getAddress() {
                return address;
            }
        };
    }

    public static GGlympse createGlympse(Context context) {
        return new GGlympse() {
            private boolean started;
            private boolean active;
            private final ListArray<GTicket> tickets = new ListArray<GTicket>();
            private final GHistoryManager history = new GHistoryManager() {
                @Override
                public GArray<GTicket> getTickets() {
                    return tickets;
                }
            };

            @Override
            public GHistoryManager getHistoryManager() {
                return history;
            }

            @Override
            public void start() {
                started = true;
            }

            @Override
            public void stop() {
                started = false;
                active = false;
                for (GTicket ticket : tickets.items) {
                    ticket.expire();
                }
            }

            @Override
            public void setActive(boolean active) {
                this.active = started && active;
            }

            @Override
            public boolean sendTicket(GTicket ticket) {
                if (!started || ticket.getInvites().length() == 0) {
                    return false;
                }
                ((Ticket) ticket).sent = true;
                tickets.items.add(ticket);
                return true;
            }
        };
    }
}
