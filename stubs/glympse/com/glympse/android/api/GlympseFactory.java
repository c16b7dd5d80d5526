/*
 * STAND-IN for the Glympse SDK (see GGlympse): creates the platform object. The Glympse service
 * can't be had, so the object only keeps its started and active state and shares nothing.
 */
package com.glympse.android.api;

import android.content.Context;

public class GlympseFactory {

    public static GGlympse createGlympse(Context context) {
        return new GGlympse() {
            private boolean started;
            private boolean active;
            private final GHistoryManager history = new GHistoryManager() {
                @Override
                public GArray<GTicket> getTickets() {
                    return new GArray<GTicket>() {
                        @Override
                        public int length() {
                            return 0;
                        }
                    };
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
            }

            @Override
            public void setActive(boolean active) {
                this.active = started && active;
            }
        };
    }
}
