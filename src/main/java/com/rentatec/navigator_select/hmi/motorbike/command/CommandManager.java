/*
 * Builds one Command per CommandType, once, in the constructor of a lazily created singleton. The
 * commands are keyed in an EnumMap, so lists come out in enum declaration order. Most commands act
 * directly on the kernel's route guidance, preferences, Glympse or the trip log. Three hand their
 * work to NavigationActivity through a "command" extra. getKernel and getGuidance throw
 * CommandException while no kernel is loaded; command pages show that message as a toast. Every
 * command returns 0, except that BLOCK_ROUTE returns 1 when the kernel refuses.
 */
package com.rentatec.navigator_select.hmi.motorbike.command;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.DestinationStore;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigationActivity;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;
import com.rentatec.navigator_select.hmi.tripLog.TripLogRecorder;
import com.rentatec.navigator_select.util.sound.SoundSettings;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IRouteGuidance;
import com.rentatec.nk.iface.NK_MeasurementUnit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the quick commands of the motorbike pages, one per type.
 */
public class CommandManager {

    /**
     * The declaration order here is the order getCommands returns and the pages show.
     */
    public enum CommandType {
        QUIT_NAVIGATION, ADD_INTERIM_DESTINATION, GLYMPSE, BLOCK_ROUTE, SHOW_ENTIRE_ROUTE, SKIP_INTERIM_DESTINATION, PAUSE_NAVIGATION, VOICE_OUTPUT, START_STOP_TRIPLOG, PAUSE_RESUME_TRIPLOG
    }

    /** Length of the route section that BLOCK_ROUTE blocks ahead, in meters. */
    private static final float BLOCKED_SECTION_METERS = 1000f;

    /**
     * Created on the first getInstance call.
     */
    private static CommandManager instance;

    /**
     * EnumMap iterates in enum order, and a second put for the same type replaces the first.
     */
    private final Map<CommandType, Command> commands = new EnumMap<CommandType, Command>(CommandType.class);

    private CommandManager() {
        add(new Command(CommandType.QUIT_NAVIGATION, R.string.TXT_CMD_QUIT_NAVIGATION, R.drawable.icon_cmd_quit_navigation) {
            @Override
            public int invoke(Context context) throws CommandException {
                // Runs first, so without a kernel the exception leaves the saved destinations and
                // the pause flag untouched.
                getGuidance().stop();
                // Clearing these means a later resume through PAUSE_NAVIGATION finds nothing to
                // restore.
                new DestinationStore(context).deleteSavedDestinations();
                HelperPreferences.setNavigationPaused(context, false);
                return 0;
            }
        });
        add(new NavigationScreenCommand(CommandType.ADD_INTERIM_DESTINATION, R.string.TXT_CMD_ADD_INTERIM_DESTINATION, R.drawable.icon_cmd_add_interim_destination));
        add(new Command(CommandType.GLYMPSE, R.string.TXT_CMD_GLYMPSE, R.drawable.icon_cmd_glympse) {
            @Override
            public int invoke(Context context) {
                // Toggles against the current state, so each tap flips sharing.
                if (NaviApp.isGlympseActive()) {
                    NaviApp.stopGlympse();
                } else {
                    NaviApp.startGlympse();
                }
                return 0;
            }
        });
        add(new Command(CommandType.BLOCK_ROUTE, R.string.TXT_CMD_BLOCK_ROUTE, R.drawable.icon_cmd_block_route) {
            @Override
            public int invoke(Context context) throws CommandException {
                // A second tap releases the blocked section again.
                NK_IRouteGuidance guidance = getGuidance();
                // Blocks the next 1000 m; when a block already exists, a tap releases it instead.
                // Returns the kernel's answer.
                boolean done = guidance.blockingExistent() ? guidance.releaseBlocking()
                        : guidance.blockSection(new NK_Distance(BLOCKED_SECTION_METERS, NK_MeasurementUnit.UNIT_METER));
                // 1 tells the CommandResultListener that the kernel refused the block or release.
                return done ? 0 : 1;
            }
        });
        add(new NavigationScreenCommand(CommandType.SHOW_ENTIRE_ROUTE, R.string.TXT_CMD_SHOW_ENTIRE_ROUTE, R.drawable.icon_cmd_show_entire_route));
        add(new NavigationScreenCommand(CommandType.SKIP_INTERIM_DESTINATION, R.string.TXT_CMD_SKIP_INTERIM_DESTINATION, R.drawable.icon_cmd_skip_interim_destination));
        add(new Command(CommandType.PAUSE_NAVIGATION, R.string.TXT_CMD_PAUSE_NAVIGATION, R.drawable.icon_cmd_pause_navigation) {
            @Override
            public int invoke(Context context) throws CommandException {
                // a pause stops the guidance and keeps its targets; resuming guides to them again
                boolean paused = !HelperPreferences.isNavigationPaused(context);
                HelperPreferences.setNavigationPaused(context, paused);
                if (paused) {
                    getGuidance().stop();
                } else if (new DestinationStore(context).hasSavedDestinations()) {
                    context.startActivity(new Intent(context, NavigationActivity.class).putExtra("restore_nav", true)
                            .putExtra("skip_my_routes", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return 0;
            }
        });
        add(new Command(CommandType.VOICE_OUTPUT, R.string.TXT_CMD_VOICE_OUTPUT, R.drawable.icon_cmd_voice_output) {
            @Override
            public int invoke(Context context) throws CommandException {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Flips "mute", which defaults to false, so the first tap mutes; SoundSettings
                // then applies the preferences to the kernel's audio.
                preferences.edit().putBoolean("mute", !preferences.getBoolean("mute", false)).apply();
                SoundSettings.apply(getKernel().getAudioSystem(), preferences, context);
                return 0;
            }
        });
        // The same object that StartStopTripLogCommand.getInstance returns, so its setupButton
        // changes the descriptor the pages show.
        add(StartStopTripLogCommand.getInstance());
        add(new Command(CommandType.PAUSE_RESUME_TRIPLOG, R.string.TXT_CMD_PAUSE_RESUME_TRIPLOG, R.drawable.icon_cmd_pause_resume_triplog) {
            @Override
            public int invoke(Context context) {
                TripLogRecorder recorder = TripLogRecorder.getInstance();
                if (recorder.isPaused()) {
                    recorder.resumeTrip();
                } else {
                    recorder.pauseTrip();
                }
                return 0;
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls build only one manager.
     */
    public static synchronized CommandManager getInstance() {
        if (instance == null) {
            instance = new CommandManager();
        }
        return instance;
    }

    private void add(Command command) {
        commands.put(command.descriptor.type, command);
    }

    /**
     * The constructor registers every type, so only a null type throws here.
     */
    public Command getCommand(CommandType type) throws CommandNotFoundException {
        Command command = commands.get(type);
        if (command == null) {
            throw new CommandNotFoundException(type);
        }
        return command;
    }

    /** All commands in the order of their types. */
    public List<Command> getCommands() {
        // A fresh list in enum order; changing it does not touch the map.
        return new ArrayList<Command>(commands.values());
    }

    /**
     * Sets enabled on the descriptor of every type, so CommandListFragment then shows all ten.
     */
    public void enableAllCommands(Context context) throws CommandException {
        for (CommandType type : CommandType.values()) {
            getCommand(type).descriptor.enabled = true;
        }
    }

    static NK_INaviKernel getKernel() throws CommandException {
        // Null when either the app instance or its kernel is missing.
        NK_INaviKernel kernel = NaviApp.instance() == null ? null : NaviApp.instance().getKernel();
        if (kernel == null) {
            throw new CommandException("navigation kernel not loaded");
        }
        return kernel;
    }

    static NK_IRouteGuidance getGuidance() throws CommandException {
        return getKernel().getRouteGuidance();
    }

    /**
     * A command that acts on the running guidance's target list or view: the navigation screen
     * carries it out, named by the "command" extra.
     */
    private static class NavigationScreenCommand extends Command {

        NavigationScreenCommand(CommandType type, int titleRes, int iconRes) {
            super(type, titleRes, iconRes);
        }

        @Override
        public int invoke(Context context) {
            Intent intent = new Intent(context, NavigationActivity.class);
            // Passes the enum name as a string, for example "SHOW_ENTIRE_ROUTE".
            intent.putExtra("command", descriptor.type.name());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Returns 0 once the screen is started, before it carries out the action.
            return 0;
        }
    }
}
