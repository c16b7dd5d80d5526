/*
 * STAND-IN for the Glympse SDK (see GGlympse): an invite that carries a ticket to one recipient.
 */
package com.glympse.android.api;

public interface GInvite {
}
