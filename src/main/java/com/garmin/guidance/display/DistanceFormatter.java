/*
 * Converts a navigation distance into the inherited distance value and numeric unit code, choosing
 * a small unit or a larger one. The two-argument constructor does all the work through
 * formatDistance; the no-argument one leaves the inherited fields unset.
 */
package com.garmin.guidance.display;

import com.garmin.bluetooth.api.ManeuverDistanceCommand;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_MeasurementUnit;

/**
 * Adapter for NK_Distance
 *
 */
public class DistanceFormatter extends ManeuverDistanceCommand {
    public DistanceFormatter() {}

    public DistanceFormatter(NK_Distance distance, boolean preferMiles) {
        formatDistance(distance, preferMiles);
    }
    
    /**
     * distance must be non-null, and units other than metres, feet and yards leave the inherited
     * fields unchanged. Example: 800 m with preferMiles false stays 800 with code 1, while 1500 m
     * becomes 1.5 with code 3.
     */
    private void formatDistance(NK_Distance distance, boolean preferMiles) {
        float value = distance.getValue();
        NK_MeasurementUnit unit = distance.getUnit();
        
        switch(unit) {
            case UNIT_METER:
                if (value < 1000 && !preferMiles) {
                    this.distance = value;
                    this.unit = 1;
                } else {
                    this.distance = value / 1000f;
                    this.unit = 3;
                }
                break;
                
            case UNIT_FOOT:
                if (value < 5280 && !preferMiles) {
                    this.distance = value;
                    this.unit = 8;
                } else {
                    // Feet and yards both become miles (5280 feet or 1760 yards each) under the
                    // same code 5; 2640 ft gives 0.5.
                    this.distance = value / 5280;
                    this.unit = 5;
                }
                break;
                
            case UNIT_YARD:
                if (value < 1760 && !preferMiles) {
                    this.distance = value;
                    this.unit = 16;
                } else {
                    this.distance = value / 1760;
                    this.unit = 5;
                }
                break;
        }
    }
}
