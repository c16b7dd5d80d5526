package com.rentatec.navigator_select.hmi.chromium;

/**
 * Told when the server has answered a request sent through a ChromiumBindingConnection; the
 * connection holds the status and the answer.
 */
public interface ChromiumListener {

    /** The server command a screen asks for; toString gives the command as the server names it. */
    enum ChromiumQuery {
        FUEL_PRICE, LOCAL_SEARCH, ON_STREET_PARKING_NEAR, ON_STREET_PARKING_DETAILS,
        /** floating car data: collected waypoints */
        FCD,
        /** a mobile speed camera seen at a position */
        REPORT_SPEEDCAM,
        /** the live (mobile) speed cameras around a position */
        LIVE_SPEEDCAMS;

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
