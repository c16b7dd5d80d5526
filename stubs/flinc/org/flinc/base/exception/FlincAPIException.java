/*
 * STAND-IN for the flinc ride-sharing SDK's API error (org.flinc.base.exception), which no
 * registry serves.
 */
package org.flinc.base.exception;

public class FlincAPIException extends Exception {

    public FlincAPIException(String message) {
        super(message);
    }
}
