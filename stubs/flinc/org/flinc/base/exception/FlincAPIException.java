/*
 * STAND-IN for the flinc ride-sharing SDK's API error (org.flinc.base.exception), which no
 * registry serves: the message and the HTTP status code of the flinc service's answer.
 */
package org.flinc.base.exception;

public class FlincAPIException extends Exception {

    private final int errorCode;

    public FlincAPIException(String message) {
        this(0, message);
    }

    public FlincAPIException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
