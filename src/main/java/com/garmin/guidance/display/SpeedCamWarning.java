package com.garmin.guidance.display;

import com.garmin.bluetooth.api.SpeedcamWarnerCommand;
import com.rentatec.nk.iface.NK_ISpeedCamera;

/**
 * Adapter for NK_ISpeedCamera: a detected camera switches the warner on, the default constructor
 * switches it off.
 */
public class SpeedCamWarning extends SpeedcamWarnerCommand {
    public SpeedCamWarning() {}

    public SpeedCamWarning(NK_ISpeedCamera speedCamera) {
        active = speedCamera != null;
    }
}
