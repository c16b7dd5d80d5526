package com.garmin.guidance.display;

import com.garmin.bluetooth.api.TrafficEtaCommand;
import com.rentatec.nk.iface.NK_Time;

/**
 * Adapter for the target time: the hour and minute go out in the two digit pairs, shown as the
 * arrival time or, with isTimeToTarget, as the time left. The default constructor blanks them.
 */
public class TargetTime extends TrafficEtaCommand {
    public TargetTime() {}

    /**
     * time must be non-null.
     */
    public TargetTime(boolean trafficBoxPresent, NK_Time time, boolean isTimeToTarget) {
        trafficActive = trafficBoxPresent;
        startPercent = (short) time.getHour();
        endPercent = (short) time.getMinute();
        etaShown = true;
        etaEnabled = !isTimeToTarget;
    }
}
