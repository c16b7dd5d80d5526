/*
 * Declares a sink that takes one message string at a time and returns a boolean.
 */
package com.rentatec.nk.iface;

public interface NK_ILogTarget {
    public abstract boolean writeMessage(String message);
}
