/*
 * STAND-IN for the Glympse SDK (see GGlympse): an invite that carries a ticket to one recipient,
 * by e-mail or text message to the address.
 */
package com.glympse.android.api;

public interface GInvite {
    int TYPE_EMAIL = 1;
    int TYPE_SMS = 2;

    String getAddress();
}
