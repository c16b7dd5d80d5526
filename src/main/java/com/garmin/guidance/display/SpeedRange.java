/*
 * Copies speed values into the inherited speed-info fields: speedLimit from the current speed,
 * warningDistance from the optional warning speed, and warnerActive from the flag.
 */
package com.garmin.guidance.display;

import com.garmin.bluetooth.api.SpeedInfoCommand;
import com.rentatec.nk.iface.NK_Speed;

/**
 * Adapter for NK_Speed
 *
 */
public class SpeedRange extends SpeedInfoCommand {
    private double unitTable[][] = {
            {  1.0,    1.09361,   3.28084, 0.000621371 },
            {  0.9144, 1.0,       3.0,     0.000568182 },
            {  0.3048, 0.333333,  1.0,     0.000189394 },
            {  1609.34, 1760.0, 5280.0,    1.0         },
    };

    public SpeedRange() {}

    public SpeedRange(NK_Speed current, NK_Speed warning, boolean warnerEnabled) {
        // current must be non-null; both values are narrowed to short, and a null warning leaves
        // warningDistance as inherited.
        speedLimit = (short)current.getValue();

        if (warning != null) {
            warningDistance = (short)warning.getValue();
        }

        warnerActive = warnerEnabled;
    }
}
