package com.rentatec.navigator_select.http.chromium;

import java.net.HttpURLConnection;

/**
 * One answer of the server as ChromiumSession hands it on: the HTTP status (-2 when the server
 * could not be reached), the server's result code and text (-1 when the answer is unusable), the
 * body, and for file downloads the still open connection to read the file from.
 */
public class ChromiumResponse {

    public final int statusCode;
    public final String reason;
    public final int resultCode;
    public final String resultText;
    public final String entity;
    public final HttpURLConnection connection;

    public ChromiumResponse(int statusCode) {
        this(statusCode, -1);
    }

    public ChromiumResponse(int statusCode, int resultCode) {
        this(statusCode, null, resultCode, null, null, null);
    }

    public ChromiumResponse(int statusCode, String reason, int resultCode, String resultText, String entity) {
        this(statusCode, reason, resultCode, resultText, entity, null);
    }

    public ChromiumResponse(int statusCode, String reason, int resultCode, String resultText, String entity,
            HttpURLConnection connection) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.resultCode = resultCode;
        this.resultText = resultText;
        this.entity = entity;
        this.connection = connection;
    }
}
