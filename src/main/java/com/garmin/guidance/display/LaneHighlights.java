/*
 * Fills the lane-assist fields from the active row of a lane grid: laneCount counts the non-null
 * lanes and activeLanes lists the positions of those flagged as on route. A null grid leaves both
 * fields as inherited.
 */
package com.garmin.guidance.display;

import com.garmin.bluetooth.api.LaneAssistCommand;
import com.rentatec.nk.iface.NK_ILane;
import com.rentatec.nk.iface.NK_ILaneInfo;

import java.util.ArrayList;

public class LaneHighlights extends LaneAssistCommand {
    public LaneHighlights() {}
    
    public LaneHighlights(NK_ILaneInfo highlights) {
        if (highlights != null) {
            activeLanes = new ArrayList<Integer>();
            int cols = highlights.getColumnCount();
            int row = highlights.getActiveRow();
            int nonNull = 0;
            for (int col = 0; col < cols; col++) {
                NK_ILane lane = highlights.getLane(row, col);
                if (lane != null) {
                    if (lane.getRouteFlag()) {
                        // Positions count only non-null lanes, so columns [null, route, plain,
                        // route] give activeLanes [0, 2] and laneCount 3.
                        activeLanes.add(nonNull);
                    }
                    nonNull++;
                }
            }
            laneCount = nonNull;
        }
    }
    
}
