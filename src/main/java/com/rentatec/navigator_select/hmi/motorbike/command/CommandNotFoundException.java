package com.rentatec.navigator_select.hmi.motorbike.command;

/**
 * No command is registered for the asked type.
 */
public class CommandNotFoundException extends CommandException {

    public CommandNotFoundException(CommandManager.CommandType type) {
        super("no command " + type);
    }
}
