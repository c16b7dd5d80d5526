/*
 * Translates a junction schematic into the inherited type code and two exit bit masks,
 * availableExits and exits. The constructor picks the type from the schematic kind; for general
 * and roundabout kinds, describeBranches writes the masks from rounded branch angles through
 * LaneBitmaps.angleBits and may raise type from 1 to 2. Destination and exit kinds set fixed bits
 * instead. When a logger exists, an angle trace is built and logged.
 */
package com.garmin.guidance.display;

import com.garmin.bluetooth.api.HudLibrary;
import com.garmin.bluetooth.api.LaneBitmaps;
import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.api.SchematicCommand;
import com.garmin.firmware.ByteUtils;
import com.rentatec.nk.iface.NK_IBranch;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISchematicView;

/**
 * Adapter for NK_ISchematicView
 *
 */
public class SchematicView extends SchematicCommand {
    /**
     * Fetched from the HudLibrary client at construction; every use checks for null, and a null
     * logger also stops the angle text from being built.
     */
    protected Logger log = HudLibrary.getClient().getLogger();
    
    public SchematicView() {}

    public SchematicView(NK_ISchematicView schematic) {
        if (schematic != null) {
            String angles = "";
            boolean logAngles = (log != null);

            switch(schematic.getType()) {
            case SCHEMATIC_GENERAL:
                type = 1;
                angles = describeBranches(schematic.getBranches(), logAngles);
                break;
            case SCHEMATIC_ROUNDABOUT_LEFT:
                type = 4;
                angles = describeBranches(schematic.getBranches(), logAngles);
                // Must run after describeBranches, so that the target bit it stored in
                // availableExits is also added to exits for roundabouts.
                exits |= availableExits;
                break;
            case SCHEMATIC_ROUNDABOUT_RIGHT:
                type = 8;
                angles = describeBranches(schematic.getBranches(), logAngles);
                exits |= availableExits;
                break;
            case SCHEMATIC_UTURN_LEFT:
                type = 16;
                break;
            case SCHEMATIC_UTURN_RIGHT:
                type = 32;
                break;
            case SCHEMATIC_DESTINATION_AHEAD:
                type = 64;
                availableExits |= 0x10;
                break;
            case SCHEMATIC_DESTINATION_LEFT:
                type = 64;
                availableExits |= 0x40;
                break;
            case SCHEMATIC_DESTINATION_RIGHT:
                type = 64;
                availableExits |= 4;
                break;
            // Both exit kinds share type 2 and bit 0x10 in exits, and differ only in their
            // availableExits bit.
            case SCHEMATIC_EXIT_LEFT:
                type = 2;
                availableExits |= 0x20;
                exits |= 0x10;
                break;
            case SCHEMATIC_EXIT_RIGHT:
                type = 2;
                availableExits |= 8;
                exits |= 0x10;
                break;
            }

            // Both masks pass through ByteUtils.swapShort before binary formatting; a null
            // schematic skips all of this and leaves the inherited fields untouched.
            if (log != null) {
                log.debug("NK_SchematicAdapter: type[" +
                                    Integer.toHexString(type) +
                                    "] activeExits[" +
                                    Integer.toBinaryString(ByteUtils.swapShort((short) availableExits)) +
                                    "] availableExits[" +
                                    Integer.toBinaryString(ByteUtils.swapShort((short) exits)) +
                                    "] angles{" +
                                    angles +
                                    "}");
            }
        }
    }

    /**
     * Returns the trace text, which stays empty when logAngles is false. Each branch angle is
     * rounded once: the target branch replaces availableExits, allowed branches OR their bits into
     * exits, and forbidden branches only appear in the trace.
     */
    private String describeBranches(NK_IObjectArray<NK_IBranch> branches,
                                    boolean logAngles) {
        String angles = "";
        int count = branches.getCount();
        for (int i = 0; i < count; i++) {
            NK_IBranch branch = branches.getArrayObject(i);
            int rounded = roundAngle(branch.getAngle());

            if (logAngles) {
                angles += "[" + branch.getAngle() + " -> " + rounded;
            }

            switch (branch.getType()) {
            case BRANCH_TARGET:
                if (logAngles) {
                    angles += "; T";
                }
                availableExits = (byte) LaneBitmaps.angleBits.get(rounded).intValue();
                break;
            case BRANCH_ALLOWED:
                if (logAngles) {
                    angles += "; A";
                }
                // An allowed angle missing from the table is warned about and skipped. The first
                // mapped allowed branch turns a general schematic (type 1) into type 2, while
                // roundabout types 4 and 8 stay as they are.
                if (LaneBitmaps.angleBits.containsKey(rounded)) {
                    exits |= LaneBitmaps.angleBits.get(rounded).intValue();
                    if (type == 1) {
                        type = 2;
                    }
                } else {
                    if (log != null) {
                        log.warning("Invalid rounded angle from current branch: " + Integer.toString(rounded));
                    }
                }
                break;
            case BRANCH_FORBIDDEN:
                if (logAngles) {
                    angles += "; F";
                }
                break;
            }

            if (logAngles) {
                angles += "]";
            }
        }
        return angles;
    }

    /**
     * Snaps a degree angle to the nearest multiple of 45 between -180 and 180, after folding
     * values above 180 into negatives. The loop stops at the first multiple above the magnitude,
     * and the closer of the two neighbouring multiples wins. Example: 100 stops at step 3 (135);
     * 135-100=35 exceeds 100-90=10, so the result is 90. An input of 300 becomes -60, stops at
     * step 2 and rounds to -45.
     */
    private int roundAngle(float f) {
        if (f > 180f) {
            f -= 360f;
        }

        int step = 0;
        for (step = 0; step <= 4; ++step) {
            if (Math.abs(f) < step * 45) {
                break;
            }
        }

        int rounded = 0;
        if (step * 45 - (int) Math.abs(f) > (int) (Math.abs(f) - (step - 1) * 45)) {
            if (f < 0f) {
                rounded = (step - 1) * -1 * 45;
            } else {
                rounded = (step - 1) * 45;
            }
        } else {
            if (f < 0f) {
                rounded = step * -1 * 45;
            } else {
                rounded = step * 45;
            }
        }

        return rounded;
    }
}
