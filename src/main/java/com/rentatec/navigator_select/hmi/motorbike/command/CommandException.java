package com.rentatec.navigator_select.hmi.motorbike.command;

/**
 * A quick command could not be found or carried out.
 */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
