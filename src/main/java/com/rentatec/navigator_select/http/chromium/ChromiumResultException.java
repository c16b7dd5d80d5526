package com.rentatec.navigator_select.http.chromium;

/**
 * The server's answer lacks the result code or text the session reads from its headers.
 */
public class ChromiumResultException extends Exception {

    public ChromiumResultException(String message) {
        super(message);
    }
}
