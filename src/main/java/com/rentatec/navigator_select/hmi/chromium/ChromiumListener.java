package com.rentatec.navigator_select.hmi.chromium;

/**
 * Told when the server has answered a request sent through a ChromiumBindingConnection; the
 * connection holds the status and the answer.
 */
public interface ChromiumListener {

    /** The server command a screen asks for; toString gives the command as the server names it. */
    enum ChromiumQuery {
        FUEL_PRICE, LOCAL_SEARCH, ON_STREET_PARKING_NEAR, ON_STREET_PARKING_DETAILS;

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    /** How the request is sent (ChromiumSession.requestGet or requestPost). */
    enum ChromiumKind {
        GET, POST
    }

    void onRequestFinished(ChromiumServiceConnection connection);
}
