/*
 * Base page for motorbike commands. A subclass chooses the list through getShownCommands.
 * onViewCreated binds an ArrayAdapter to R.id.command_list, and each row shows its descriptor's
 * title and icon. A tap invokes the command with the activity as context, then passes its type and
 * result code to the activity if that activity is a CommandResultListener. A CommandException
 * shows its message as a toast instead. refreshCommands reloads the list from getShownCommands.
 */
package com.rentatec.navigator_select.hmi.motorbike.pager;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.ViewGroup;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ViewPagerFragment;
import com.rentatec.navigator_select.hmi.motorbike.command.Command;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandException;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that lists commands (R.id.command_list); a tap runs the command and reports the result
 * to the activity when it is a CommandResultListener.
 */
public abstract class CommandPageFragment extends ViewPagerFragment {

    private ArrayAdapter<Command> adapter;

    /** The commands this page shows now. */
    protected abstract List<Command> getShownCommands();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new ArrayAdapter<Command>(getActivity(), R.layout.drawer_list_item, new ArrayList<Command>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles convertView; the title and icon are set on every call because a reused
                // row still holds another command's values.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.drawer_list_item, parent, false);
                Command.Descriptor descriptor = getItem(position).descriptor;
                ((TextView) row.findViewById(R.id.text)).setText(descriptor.titleRes);
                ((ImageView) row.findViewById(R.id.image)).setImageResource(descriptor.iconRes);
                return row;
            }
        };
        ListView list = (ListView) view.findViewById(R.id.command_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Takes the command from the adapter at tap time, so it matches the list as last
                // refreshed.
                runCommand(adapter.getItem(position));
            }
        });
        // Fills the list as soon as the adapter exists.
        refreshCommands();
        super.onViewCreated(view, savedInstanceState);
    }

    private void runCommand(Command command) {
        try {
            int result = command.invoke(getActivity());
            // Skipped when invoke throws, so the listener only hears of commands that ran.
            if (getActivity() instanceof CommandResultListener) {
                ((CommandResultListener) getActivity()).onCommandResult(command.descriptor.type, result);
            }
        } catch (CommandException e) {
            // For instance "navigation kernel not loaded" when no kernel exists.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshCommands() {
        // The adapter is null before onViewCreated, so an earlier call does nothing.
        if (adapter != null) {
            adapter.clear();
            // Rebuilds the whole list, which picks up changed titles, icons and enabled flags.
            adapter.addAll(getShownCommands());
        }
    }
}
