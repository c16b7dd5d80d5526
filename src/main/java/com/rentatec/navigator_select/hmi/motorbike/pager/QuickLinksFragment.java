/*
 * Builds the page's command list from the quick command types that the hosting activity supplies,
 * and looks each type up in the shared CommandManager. Commands appear in the same order as the
 * activity's list. The host must be a QuickLinkViewPagerActivity, or the cast throws
 * ClassCastException.
 */
package com.rentatec.navigator_select.hmi.motorbike.pager;

import com.rentatec.navigator_select.hmi.QuickLinkViewPagerActivity;
import com.rentatec.navigator_select.hmi.motorbike.command.Command;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandException;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager.CommandType;

import java.util.ArrayList;
import java.util.List;

/**
 * The page with the activity's quick commands.
 */
public class QuickLinksFragment extends CommandPageFragment {

    @Override
    protected List<Command> getShownCommands() {
        List<Command> shown = new ArrayList<Command>();
        List<CommandType> quickCommands = ((QuickLinkViewPagerActivity) getActivity()).getQuickCommands();
        // A null list from the activity gives an empty page, not an error.
        if (quickCommands != null) {
            for (CommandType type : quickCommands) {
                // A type whose lookup throws is left out, so the remaining commands still show.
                try {
                    shown.add(CommandManager.getInstance().getCommand(type));
                } catch (CommandException e) {
                    // every CommandType has its command
                }
            }
        }
        return shown;
    }
}
