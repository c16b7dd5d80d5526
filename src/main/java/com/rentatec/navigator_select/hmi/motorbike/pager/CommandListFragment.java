package com.rentatec.navigator_select.hmi.motorbike.pager;

import com.rentatec.navigator_select.hmi.motorbike.command.Command;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The page with all enabled commands; the quick commands are disabled here, they have their own
 * page.
 */
public class CommandListFragment extends CommandPageFragment {

    @Override
    protected List<Command> getShownCommands() {
        List<Command> shown = new ArrayList<Command>();
        for (Command command : CommandManager.getInstance().getCommands()) {
            if (command.descriptor.enabled) {
                shown.add(command);
            }
        }
        return shown;
    }
}
