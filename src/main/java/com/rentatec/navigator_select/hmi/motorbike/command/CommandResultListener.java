package com.rentatec.navigator_select.hmi.motorbike.command;

/**
 * Told when a command picked on a command page has run.
 */
public interface CommandResultListener {

    void onCommandResult(CommandManager.CommandType command, int resultCode);
}
