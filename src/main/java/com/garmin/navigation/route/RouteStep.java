/*
 * Copies one route style message from the protobuf layer into a step, turning each null numeric
 * field into 0 and keeping strings, possibly null, as given. The constructor also decodes the
 * flags into a maneuver code and, for one maneuver type, keeps the message's extra text. Route
 * reads the count, level, note, street, exit and primary text to name and describe a step, and
 * ManeuverType turns that count into a maneuver kind.
 */
package com.garmin.navigation.route;

import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.RouteProto;
import com.garmin.route.geo.Point2;

public class RouteStep {

    final String fullName;
    final String shortName;
    final String longName;
    final String exitSign;
    final String sign;
    final String destination;
    final int speedLimit;
    final int distanceToNext;
    final int order;
    final int sequence;
    final int levelCount;
    final int level;
    final int count;
    final long timestamp;
    final long duration;
    final String primaryText;
    final String secondaryText;
    final String tertiaryText;
    final String landmark;
    final String exitName;
    final String note;
    final Integer marker;
    final String label;
    final RouteProto.RouteProtoInfo.Style.ProtoColor attribute;
    /**
     * These are the only non-final fields, and the constructor leaves them at 0.
     */
    int segmentIndex;
    int pointIndex;
    private final int maneuver;
    private final String instruction;
    private final Point2 location;
    private final String streetName;
    private final String signText;
    private final String roadName;
    private final int maneuverFlags;

    private final String extra;

    private final int tollCost;
    private final int lanes;
    private final int stopCount;
    private final int lane;

    /**
     * proto.point must be non-null, since its lat and lon are read directly; a missing lat or lon
     * becomes 0.
     */
    RouteStep(RouteProto.RouteProtoInfo.Style proto, int sequence) {
        this.fullName = proto.fullName;
        this.shortName = proto.shortName;
        this.longName = proto.longName;
        this.streetName = proto.streetName;
        this.signText = proto.signText;
        this.roadName = proto.roadName;
        this.exitSign = proto.exitSign;
        this.sign = proto.sign;
        this.destination = proto.destination;
        this.instruction = proto.roadName;
        this.lane = proto.lane == null ? 0 : proto.lane;
        this.speedLimit = proto.speedLimit == null ? 0 : proto.speedLimit;
        this.distanceToNext = proto.distanceToNext == null ? 0 : proto.distanceToNext;
        this.maneuverFlags = proto.flags == null ? 0 : proto.flags;
        this.order = proto.order == null ? 0 : proto.order;
        DataTypesProto.ScPoint point = proto.point;
        this.location = new Point2(point.lat == null ? 0 : point.lat, point.lon == null ? 0 : point.lon);
        this.sequence = sequence;
        // Maneuver extracted from the flags: low five bits are the type, bit 0x20 selects the alternate variant
        int noteInt = proto.flags == null ? 0 : proto.flags;
        // For example, flags 0x23 give type 3 with the 0x20 bit set, which maps to 0x0C below.
        int maneuver = noteInt & 0x1F;
        boolean left = (noteInt & 0x0020) != 0;
        int finalManeuver = 0;
        String extra = null;
        // Types 1–7 map to themselves, or to type + 9 (0x0A–0x10) when bit 0x20 is set. Types 8
        // and 9 ignore that bit, 0 stays 0, and every type from 10 to 31 becomes 0x11.
        switch(maneuver) {
            case 0x0000:
                break;
            case 0x0001:
                finalManeuver = left ? 0x000A : 0x0001;
                break;
            case 0x0002:
                finalManeuver = left ? 0x000B : 0x0002;
                break;
            case 0x0003:
                finalManeuver = left ? 0x000C : 0x0003;
                break;
            case 0x0004:
                finalManeuver = left ? 0x000D : 0x0004;
                break;
            case 0x0005:
                finalManeuver = left ? 0x000E : 0x0005;
                break;
            case 0x0006:
                finalManeuver = left ? 0x000F : 0x0006;
                break;
            case 0x0007:
                finalManeuver = left ? 0x0010 : 0x0007;
                // Bit 0x80 lies outside the five type bits, so it is tested on the full flags;
                // extra stays null for every other type.
                extra = (noteInt & 0x0080) != 0 ? (proto.extra) : null;
                break;
            case 0x0008:
                finalManeuver = 0x0008;
                break;
            case 0x0009:
                finalManeuver = 0x0009;
                break;
            default:
                finalManeuver = 0x0011;
                break;
        }
        this.maneuver = finalManeuver;
        this.extra = extra;
        this.tollCost = proto.tollCost == null ? 0 : proto.tollCost;
        this.lanes = proto.lanes == null ? 0 : proto.lanes;
        this.stopCount = proto.stopCount == null ? 0 : proto.stopCount;
        this.levelCount = proto.levelCount == null ? 0 : proto.levelCount;
        this.level = proto.level == null ? 0 : proto.level;
        this.count = proto.count == null ? 0 : proto.count;
        this.timestamp = proto.timestamp == null ? 0 : proto.timestamp;
        this.duration = proto.duration == null ? 0 : proto.duration;
        this.primaryText = proto.primaryText;
        this.secondaryText = proto.secondaryText;
        this.tertiaryText = proto.tertiaryText;
        this.landmark = proto.landmark;
        this.exitName = proto.exitName;
        this.note = proto.note;
        // marker is an Integer but is never left null, since a missing value becomes 0.
        this.marker = proto.marker == null ? 0 : proto.marker;
        this.label = proto.label;
        this.attribute = proto.attribute == null ? null : proto.attribute;
    }

    public int getManeuver() {
        return maneuver;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the lane value, or 0 when the message had none.
     */
    public int getIndex() {
        return lane;
    }

    /**
     * Returns the sequence given to the constructor.
     */
    public int getOrder() {
        return sequence;
    }

    public String getStreetName() {
        return streetName;
    }

    public int getCount() {
        return count;
    }

    public String getNote() {
        return note;
    }

    public int getLevel() {
        return level;
    }

    public Point2 getLocation() {
        return location;
    }

    /**
     * Returns the order value, widened to long.
     */
    public long getDuration() {
        return order;
    }

    public String getExitName() {
        return exitName;
    }

    public RouteProto.RouteProtoInfo.Style.ProtoColor getAttribute() {
        return attribute;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getTertiaryText() {
        return tertiaryText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    /**
     * Returns levelCount.
     */
    public int getStopCount() {
        return levelCount;
    }

    public enum ManeuverType {
        CONTINUE,
        WAIT,
        APPROACH_STOP,
        LEAVE_STOP,
        ENTER_VEHICLE,
        EXIT_VEHICLE,
        CHANGE_VEHICLE,
        CROSS_STREET,
        START_AT_STOP;

        /**
         * Masks the code to its low four bits and indexes values() in declaration order, so 0x13
         * gives 3, LEAVE_STOP. With nine constants, a masked value from 9 to 15 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static ManeuverType fromCode(int code) {
            return ManeuverType.values()[code & 0x000F];
        }
    }

}
