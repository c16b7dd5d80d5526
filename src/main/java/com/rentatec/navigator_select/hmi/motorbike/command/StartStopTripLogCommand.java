package com.rentatec.navigator_select.hmi.motorbike.command;

import android.content.Context;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.tripLog.TripLogRecorder;

/**
 * Starts a manual trip log or stops the running one. Its button shows the action that a tap
 * carries out.
 */
public class StartStopTripLogCommand extends Command {

    private static StartStopTripLogCommand instance;

    private StartStopTripLogCommand() {
        super(CommandManager.CommandType.START_STOP_TRIPLOG, R.string.TXT_CMD_START_TRIPLOG, R.drawable.icon_cmd_start_triplog);
    }

    public static synchronized StartStopTripLogCommand getInstance() {
        if (instance == null) {
            instance = new StartStopTripLogCommand();
        }
        return instance;
    }

    /**
     * Sets title and icon from the recorder's state: stop while a trip is recorded, else start.
     */
    public void setupButton() {
        boolean recording = TripLogRecorder.getInstance().isStarted();
        descriptor.titleRes = recording ? R.string.TXT_CMD_STOP_TRIPLOG : R.string.TXT_CMD_START_TRIPLOG;
        descriptor.iconRes = recording ? R.drawable.icon_cmd_stop_triplog : R.drawable.icon_cmd_start_triplog;
    }

    @Override
    public int invoke(Context context) {
        TripLogRecorder recorder = TripLogRecorder.getInstance();
        if (recorder.isStarted()) {
            recorder.stopTrip();
        } else {
            recorder.startManualTrip(context);
        }
        setupButton();
        return 0;
    }
}
