/*
 * STAND-IN for the Glympse SDK (see GGlympse): a ticket, one shared live position.
 */
package com.glympse.android.api;

public interface GTicket {
}
