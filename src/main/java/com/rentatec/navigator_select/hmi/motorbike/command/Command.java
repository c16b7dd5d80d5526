package com.rentatec.navigator_select.hmi.motorbike.command;

import android.content.Context;

/**
 * One quick command of the motorbike pages. Its descriptor holds what the pages show: title, icon
 * and whether it can be picked.
 */
public abstract class Command {

    /**
     * What a command page shows for a command.
     */
    public static class Descriptor {
        public final CommandManager.CommandType type;
        public int titleRes;
        public int iconRes;
        public boolean enabled = true;

        Descriptor(CommandManager.CommandType type, int titleRes, int iconRes) {
            this.type = type;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    public final Descriptor descriptor;

    protected Command(CommandManager.CommandType type, int titleRes, int iconRes) {
        descriptor = new Descriptor(type, titleRes, iconRes);
    }

    /**
     * Carries the command out; returns the result code handed to the CommandResultListener.
     */
    public abstract int invoke(Context context) throws CommandException;
}
