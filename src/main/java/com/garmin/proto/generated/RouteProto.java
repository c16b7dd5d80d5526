/*
 * Declares the message types of one route reply and one route request, with how each is written to
 * and read from the protobuf wire format. A reply route nests legs, each leg a Style step and
 * paths, and each path holds points and step entries; extras group provider entries, and a request
 * carries endpoints, options and waypoints. Every type repeats one pattern: clear resets fields
 * and the cached size, writeTo and computeSerializedSize visit the same fields in ascending field
 * number, and mergeFrom dispatches on each tag. Singular nested messages are merged into, repeated
 * ones appended to, and repeated fields start as shared zero-length arrays.
 */
package com.garmin.proto.generated;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Protobuf-nano generated form. Only the fields that the route code reads or writes are
 * declared here; their field numbers are this project's own. Absent fields read as null, the
 * plain int fields (resultType and the colour channels) as 0.
 *
 * RouteProtoRequest asks for a route; RouteProtoInfo is one route of the reply, made of legs
 * (an optional step, as Style, and its paths).
 */
public interface RouteProto {

    /**
     * Reply route. Its legs and proximity points are repeated fields, extras a single nested
     * message; because mergeFrom appends to the arrays, a reused instance needs clear before it
     * parses another route.
     */
    public static final class RouteProtoInfo extends MessageNano {
        /**
         * Zero-length array shared by every caller; volatile so a thread that reads it non-null
         * also sees it fully built.
         */
        private static volatile RouteProtoInfo[] _emptyArray;
        /**
         * Double-checked lazy creation: the unlocked check keeps later calls lock-free, and the
         * recheck under the lock stops two racing threads from each building one. Sharing is
         * harmless because a zero-length array has no slot to change.
         */
        public static RouteProtoInfo[] emptyArray() {
            if (_emptyArray == null) {
                // Locks on the library's common lazy-init lock, the same lock every emptyArray in
                // this interface uses, not on this class.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) _emptyArray = new RouteProtoInfo[0];
                }
            }
            return _emptyArray;
        }
        /**
         * Step of a leg: a flat set of optional strings, boxed numbers, one nested point and one
         * nested colour, on fields 1 to 33.
         */
        public static final class Style extends MessageNano {
            /**
             * Three int channels; a channel equal to 0 is never written, so on the wire 0 and
             * unset look the same.
             */
            public static final class ProtoColor extends MessageNano {
                public int red;
                public int green;
                public int blue;
                public ProtoColor() {
                    clear();
                }
                public ProtoColor clear() {
                    red = 0;
                    green = 0;
                    blue = 0;
                    cachedSize = -1;
                    return this;
                }
                @Override
                public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                    // Example: red 255 with green and blue 0 writes only field 1, as tag 8 and a
                    // two-byte varint, three bytes in all; an all-zero colour writes nothing.
                    if (this.red != 0) output.writeInt32(1, this.red);
                    if (this.green != 0) output.writeInt32(2, this.green);
                    if (this.blue != 0) output.writeInt32(3, this.blue);
                    super.writeTo(output);
                }
                /**
                 * Must test exactly the conditions writeTo tests; a mismatch makes an enclosing
                 * message write a length prefix that disagrees with the bytes that follow.
                 */
                @Override
                protected int computeSerializedSize() {
                    int size = super.computeSerializedSize();
                    if (this.red != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.red);
                    if (this.green != 0) size += CodedOutputByteBufferNano.computeInt32Size(2, this.green);
                    if (this.blue != 0) size += CodedOutputByteBufferNano.computeInt32Size(3, this.blue);
                    return size;
                }
                @Override
                public ProtoColor mergeFrom(CodedInputByteBufferNano input) throws IOException {
                    // Runs until readTag returns 0, which happens at the end of the buffer or at
                    // the limit an enclosing readMessage set for this message.
                    while (true) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                return this;
                            default:
                                if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                                break;
                            // A tag is the field number shifted left three bits plus the wire
                            // type, so 8, 16 and 24 are fields 1 to 3 as varints; a channel sent
                            // twice keeps its last value.
                            case 8: this.red = input.readInt32(); break;
                            case 16: this.green = input.readInt32(); break;
                            case 24: this.blue = input.readInt32(); break;
                        }
                    }
                }
            }
            /**
             * Optional strings on fields 1 to 9; each non-null one is written as UTF-8 bytes
             * behind a length prefix, and null means the field is absent.
             */
            public String fullName;
            public String shortName;
            public String longName;
            public String streetName;
            public String signText;
            public String roadName;
            public String exitSign;
            public String sign;
            public String destination;
            /**
             * Boxed so null can mean absent; unlike the plain int channels of ProtoColor, a
             * present 0 here is still written.
             */
            public Integer lane;
            public Integer speedLimit;
            public Integer distanceToNext;
            public Integer flags;
            public Integer order;
            /**
             * Nested point message on field 15; reading merges into an instance already set here
             * instead of replacing it.
             */
            public DataTypesProto.ScPoint point;
            public String extra;
            public Integer tollCost;
            public Integer lanes;
            public Integer stopCount;
            public Integer levelCount;
            public Integer level;
            public Integer count;
            /**
             * 64-bit varints on fields 23 and 24: a value up to 127 takes one byte after the tag,
             * a negative one takes ten.
             */
            public Long timestamp;
            public Long duration;
            public String primaryText;
            public String secondaryText;
            public String tertiaryText;
            public String landmark;
            public String exitName;
            public String note;
            public Integer marker;
            public String label;
            /**
             * Written even when all three channels are 0, as a field of zero length, so reading it
             * back yields a non-null ProtoColor of zeros.
             */
            public ProtoColor attribute;
            public Style() {
                clear();
            }
            /**
             * Drops every reference, point and attribute included, so nothing parsed earlier leaks
             * into the next merge.
             */
            public Style clear() {
                fullName = null;
                shortName = null;
                longName = null;
                streetName = null;
                signText = null;
                roadName = null;
                exitSign = null;
                sign = null;
                destination = null;
                lane = null;
                speedLimit = null;
                distanceToNext = null;
                flags = null;
                order = null;
                point = null;
                extra = null;
                tollCost = null;
                lanes = null;
                stopCount = null;
                levelCount = null;
                level = null;
                count = null;
                timestamp = null;
                duration = null;
                primaryText = null;
                secondaryText = null;
                tertiaryText = null;
                landmark = null;
                exitName = null;
                note = null;
                marker = null;
                label = null;
                attribute = null;
                cachedSize = -1;
                return this;
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Ascending field number, matching computeSerializedSize line for line; a new
                // field has to be added to clear, writeTo, computeSerializedSize and mergeFrom
                // together.
                if (this.fullName != null) output.writeString(1, this.fullName);
                if (this.shortName != null) output.writeString(2, this.shortName);
                if (this.longName != null) output.writeString(3, this.longName);
                if (this.streetName != null) output.writeString(4, this.streetName);
                if (this.signText != null) output.writeString(5, this.signText);
                if (this.roadName != null) output.writeString(6, this.roadName);
                if (this.exitSign != null) output.writeString(7, this.exitSign);
                if (this.sign != null) output.writeString(8, this.sign);
                if (this.destination != null) output.writeString(9, this.destination);
                // Each null test comes before the call because writeInt32 takes a primitive, and
                // unboxing a null Integer would throw.
                if (this.lane != null) output.writeInt32(10, this.lane);
                if (this.speedLimit != null) output.writeInt32(11, this.speedLimit);
                if (this.distanceToNext != null) output.writeInt32(12, this.distanceToNext);
                if (this.flags != null) output.writeInt32(13, this.flags);
                if (this.order != null) output.writeInt32(14, this.order);
                if (this.point != null) output.writeMessage(15, this.point);
                // From field 16 on, the tag needs two varint bytes: extra uses tag 130, that is 16
                // shifted left three bits plus wire type 2.
                if (this.extra != null) output.writeString(16, this.extra);
                if (this.tollCost != null) output.writeInt32(17, this.tollCost);
                if (this.lanes != null) output.writeInt32(18, this.lanes);
                if (this.stopCount != null) output.writeInt32(19, this.stopCount);
                if (this.levelCount != null) output.writeInt32(20, this.levelCount);
                if (this.level != null) output.writeInt32(21, this.level);
                if (this.count != null) output.writeInt32(22, this.count);
                if (this.timestamp != null) output.writeInt64(23, this.timestamp);
                if (this.duration != null) output.writeInt64(24, this.duration);
                if (this.primaryText != null) output.writeString(25, this.primaryText);
                if (this.secondaryText != null) output.writeString(26, this.secondaryText);
                if (this.tertiaryText != null) output.writeString(27, this.tertiaryText);
                if (this.landmark != null) output.writeString(28, this.landmark);
                if (this.exitName != null) output.writeString(29, this.exitName);
                if (this.note != null) output.writeString(30, this.note);
                if (this.marker != null) output.writeInt32(31, this.marker);
                if (this.label != null) output.writeString(32, this.label);
                // ProtoColor goes out as tag, length and its own bytes: with only red 255 set that
                // is 2 + 1 + 3 = 6 bytes for this field.
                if (this.attribute != null) output.writeMessage(33, this.attribute);
                // For a plain MessageNano the base writeTo adds nothing, so the message ends after
                // field 33.
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                // Starts from the base size, which is 0 for a plain MessageNano, and adds each
                // present field's tag, any length prefix and payload.
                int size = super.computeSerializedSize();
                // A string's size is its tag, a varint length and the UTF-8 bytes: fullName "abc"
                // costs 1 + 1 + 3 = 5 bytes.
                if (this.fullName != null) size += CodedOutputByteBufferNano.computeStringSize(1, this.fullName);
                if (this.shortName != null) size += CodedOutputByteBufferNano.computeStringSize(2, this.shortName);
                if (this.longName != null) size += CodedOutputByteBufferNano.computeStringSize(3, this.longName);
                if (this.streetName != null) size += CodedOutputByteBufferNano.computeStringSize(4, this.streetName);
                if (this.signText != null) size += CodedOutputByteBufferNano.computeStringSize(5, this.signText);
                if (this.roadName != null) size += CodedOutputByteBufferNano.computeStringSize(6, this.roadName);
                if (this.exitSign != null) size += CodedOutputByteBufferNano.computeStringSize(7, this.exitSign);
                if (this.sign != null) size += CodedOutputByteBufferNano.computeStringSize(8, this.sign);
                if (this.destination != null) size += CodedOutputByteBufferNano.computeStringSize(9, this.destination);
                if (this.lane != null) size += CodedOutputByteBufferNano.computeInt32Size(10, this.lane);
                if (this.speedLimit != null) size += CodedOutputByteBufferNano.computeInt32Size(11, this.speedLimit);
                if (this.distanceToNext != null) size += CodedOutputByteBufferNano.computeInt32Size(12, this.distanceToNext);
                if (this.flags != null) size += CodedOutputByteBufferNano.computeInt32Size(13, this.flags);
                if (this.order != null) size += CodedOutputByteBufferNano.computeInt32Size(14, this.order);
                // computeMessageSize asks the nested message for its own size and adds the tag and
                // length prefix, so nested sizes are recomputed on each call.
                if (this.point != null) size += CodedOutputByteBufferNano.computeMessageSize(15, this.point);
                if (this.extra != null) size += CodedOutputByteBufferNano.computeStringSize(16, this.extra);
                if (this.tollCost != null) size += CodedOutputByteBufferNano.computeInt32Size(17, this.tollCost);
                if (this.lanes != null) size += CodedOutputByteBufferNano.computeInt32Size(18, this.lanes);
                if (this.stopCount != null) size += CodedOutputByteBufferNano.computeInt32Size(19, this.stopCount);
                if (this.levelCount != null) size += CodedOutputByteBufferNano.computeInt32Size(20, this.levelCount);
                if (this.level != null) size += CodedOutputByteBufferNano.computeInt32Size(21, this.level);
                if (this.count != null) size += CodedOutputByteBufferNano.computeInt32Size(22, this.count);
                if (this.timestamp != null) size += CodedOutputByteBufferNano.computeInt64Size(23, this.timestamp);
                if (this.duration != null) size += CodedOutputByteBufferNano.computeInt64Size(24, this.duration);
                if (this.primaryText != null) size += CodedOutputByteBufferNano.computeStringSize(25, this.primaryText);
                if (this.secondaryText != null) size += CodedOutputByteBufferNano.computeStringSize(26, this.secondaryText);
                if (this.tertiaryText != null) size += CodedOutputByteBufferNano.computeStringSize(27, this.tertiaryText);
                if (this.landmark != null) size += CodedOutputByteBufferNano.computeStringSize(28, this.landmark);
                if (this.exitName != null) size += CodedOutputByteBufferNano.computeStringSize(29, this.exitName);
                if (this.note != null) size += CodedOutputByteBufferNano.computeStringSize(30, this.note);
                if (this.marker != null) size += CodedOutputByteBufferNano.computeInt32Size(31, this.marker);
                if (this.label != null) size += CodedOutputByteBufferNano.computeStringSize(32, this.label);
                if (this.attribute != null) size += CodedOutputByteBufferNano.computeMessageSize(33, this.attribute);
                return size;
            }
            @Override
            public Style mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            // Unlisted fields are skipped and discarded rather than kept for later
                            // writing; false is returned only for a group end tag.
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                        // Tag 10 is field 1 with wire type 2, length-delimited; each string case
                        // reads the length and then that many UTF-8 bytes.
                        case 10: this.fullName = input.readString(); break;
                        case 18: this.shortName = input.readString(); break;
                        case 26: this.longName = input.readString(); break;
                        case 34: this.streetName = input.readString(); break;
                        case 42: this.signText = input.readString(); break;
                        case 50: this.roadName = input.readString(); break;
                        case 58: this.exitSign = input.readString(); break;
                        case 66: this.sign = input.readString(); break;
                        case 74: this.destination = input.readString(); break;
                        // Tag 80 is field 10 as a varint; a repeated occurrence overwrites the
                        // earlier value rather than adding to it.
                        case 80: this.lane = input.readInt32(); break;
                        case 88: this.speedLimit = input.readInt32(); break;
                        case 96: this.distanceToNext = input.readInt32(); break;
                        case 104: this.flags = input.readInt32(); break;
                        case 112: this.order = input.readInt32(); break;
                        case 122: {
                            // Creates point only when absent, so two field-15 entries are merged
                            // field by field into one instance.
                            if (this.point == null) this.point = new DataTypesProto.ScPoint();
                            input.readMessage(this.point);
                            break;
                        }
                        // Tag 130 is 16 shifted left three bits plus 2, the first two-byte tag in
                        // this switch.
                        case 130: this.extra = input.readString(); break;
                        case 136: this.tollCost = input.readInt32(); break;
                        case 144: this.lanes = input.readInt32(); break;
                        case 152: this.stopCount = input.readInt32(); break;
                        case 160: this.levelCount = input.readInt32(); break;
                        case 168: this.level = input.readInt32(); break;
                        case 176: this.count = input.readInt32(); break;
                        // 184 and 192 are fields 23 and 24 shifted left three bits, read as 64-bit
                        // varints into the Long fields.
                        case 184: this.timestamp = input.readInt64(); break;
                        case 192: this.duration = input.readInt64(); break;
                        case 202: this.primaryText = input.readString(); break;
                        case 210: this.secondaryText = input.readString(); break;
                        case 218: this.tertiaryText = input.readString(); break;
                        case 226: this.landmark = input.readString(); break;
                        case 234: this.exitName = input.readString(); break;
                        case 242: this.note = input.readString(); break;
                        // 248 is field 31 as a varint; the two cases after it, 258 and 266, are
                        // fields 32 and 33 with wire type 2.
                        case 248: this.marker = input.readInt32(); break;
                        case 258: this.label = input.readString(); break;
                        case 266: {
                            // Merges into an existing colour: a later entry that sets only green
                            // keeps red and blue from the earlier one.
                            if (this.attribute == null) this.attribute = new ProtoColor();
                            input.readMessage(this.attribute);
                            break;
                        }
                    }
                }
            }
        }
        /**
         * One leg: an optional Style step and its paths, which keep the order they had on the
         * wire.
         */
        public static final class RouteLegProto extends MessageNano {
            private static volatile RouteLegProto[] _emptyArray;
            public static RouteLegProto[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new RouteLegProto[0];
                    }
                }
                return _emptyArray;
            }
            /**
             * Field 1 when non-null; parsing merges repeated field-1 entries into one Style.
             */
            public Style step;
            public RoutePathProto[] paths;
            public RouteLegProto() {
                clear();
            }
            public RouteLegProto clear() {
                step = null;
                // Shared empty array, so code can loop over paths right after construction; a
                // caller can still set null, which writeTo, computeSerializedSize and mergeFrom
                // all accept.
                paths = RoutePathProto.emptyArray();
                cachedSize = -1;
                return this;
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.step != null) output.writeMessage(1, this.step);
                // Each non-null path becomes its own field-2 entry; null elements are skipped and
                // left out of the size too, so the two stay equal.
                if (this.paths != null) for (RoutePathProto element : this.paths) {
                    if (element != null) output.writeMessage(2, element);
                }
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.step != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.step);
                if (this.paths != null) for (RoutePathProto element : this.paths) {
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
                return size;
            }
            @Override
            public RouteLegProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                        case 10: {
                            // Creates the step only when absent, so a second field-1 entry merges
                            // into the first.
                            if (this.step == null) this.step = new Style();
                            input.readMessage(this.step);
                            break;
                        }
                        case 18: {
                            // Peeks ahead to count the consecutive field-2 entries starting at the
                            // current one, then returns to where it began; the count is at least 1
                            // because one tag was already read.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                            // Paths already held are kept: when paths arrive in two separated
                            // runs, each run is appended in turn.
                            int i = this.paths == null ? 0 : this.paths.length;
                            // Example: three paths held and a run of two gives length 5; indexes 3
                            // and 4 are filled below.
                            RoutePathProto[] newArray = new RoutePathProto[i + arrayLength];
                            if (i != 0) System.arraycopy(this.paths, 0, newArray, 0, i);
                            // For every element but the last, readTag consumes the next tag, known
                            // to repeat this field, so the next readMessage starts at its payload.
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new RoutePathProto();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without reading the next tag.
                            newArray[i] = new RoutePathProto();
                            input.readMessage(newArray[i]);
                            // Replaces the array rather than writing into it, so the shared empty
                            // array is never touched.
                            this.paths = newArray;
                            break;
                        }
                    }
                }
            }
        }
        /**
         * One path of a leg: boxed totals on fields 1 to 9, an optional summary, ordered point and
         * step lists, and two index values.
         */
        public static final class RoutePathProto extends MessageNano {
            private static volatile RoutePathProto[] _emptyArray;
            public static RoutePathProto[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new RoutePathProto[0];
                    }
                }
                return _emptyArray;
            }
            /**
             * Nine boxed int32 values; each is written only when non-null, and a present 0 still
             * goes out.
             */
            public Integer duration;
            public Integer distance;
            public Integer cost;
            public Integer elevation;
            public Integer ascent;
            public Integer descent;
            public Integer walkTime;
            public Integer transferCount;
            public Integer transitTime;
            public String summary;
            /**
             * Repeated messages, one wire entry per element; each element is read into a fresh
             * instance, never merged with an earlier one.
             */
            public DataTypesProto.ScPoint[] points;
            public RouteStepProto[] steps;
            /**
             * Fields 13 and 14 come after the repeated fields in every method, so the order stays
             * by field number.
             */
            public Integer segmentIndex;
            public Integer pointIndex;
            public RoutePathProto() {
                clear();
            }
            public RoutePathProto clear() {
                duration = null;
                distance = null;
                cost = null;
                elevation = null;
                ascent = null;
                descent = null;
                walkTime = null;
                transferCount = null;
                transitTime = null;
                summary = null;
                // Both lists reset to shared empty arrays rather than null.
                points = DataTypesProto.ScPoint.emptyArray();
                steps = RouteStepProto.emptyArray();
                segmentIndex = null;
                pointIndex = null;
                cachedSize = -1;
                return this;
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.duration != null) output.writeInt32(1, this.duration);
                if (this.distance != null) output.writeInt32(2, this.distance);
                if (this.cost != null) output.writeInt32(3, this.cost);
                if (this.elevation != null) output.writeInt32(4, this.elevation);
                if (this.ascent != null) output.writeInt32(5, this.ascent);
                if (this.descent != null) output.writeInt32(6, this.descent);
                if (this.walkTime != null) output.writeInt32(7, this.walkTime);
                if (this.transferCount != null) output.writeInt32(8, this.transferCount);
                if (this.transitTime != null) output.writeInt32(9, this.transitTime);
                if (this.summary != null) output.writeString(10, this.summary);
                // Points are written before steps because point entries are field 11 and step
                // entries field 12.
                if (this.points != null) for (DataTypesProto.ScPoint element : this.points) {
                    if (element != null) output.writeMessage(11, element);
                }
                if (this.steps != null) for (RouteStepProto element : this.steps) {
                    if (element != null) output.writeMessage(12, element);
                }
                if (this.segmentIndex != null) output.writeInt32(13, this.segmentIndex);
                if (this.pointIndex != null) output.writeInt32(14, this.pointIndex);
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.duration != null) size += CodedOutputByteBufferNano.computeInt32Size(1, this.duration);
                if (this.distance != null) size += CodedOutputByteBufferNano.computeInt32Size(2, this.distance);
                if (this.cost != null) size += CodedOutputByteBufferNano.computeInt32Size(3, this.cost);
                if (this.elevation != null) size += CodedOutputByteBufferNano.computeInt32Size(4, this.elevation);
                if (this.ascent != null) size += CodedOutputByteBufferNano.computeInt32Size(5, this.ascent);
                if (this.descent != null) size += CodedOutputByteBufferNano.computeInt32Size(6, this.descent);
                if (this.walkTime != null) size += CodedOutputByteBufferNano.computeInt32Size(7, this.walkTime);
                if (this.transferCount != null) size += CodedOutputByteBufferNano.computeInt32Size(8, this.transferCount);
                if (this.transitTime != null) size += CodedOutputByteBufferNano.computeInt32Size(9, this.transitTime);
                if (this.summary != null) size += CodedOutputByteBufferNano.computeStringSize(10, this.summary);
                if (this.points != null) for (DataTypesProto.ScPoint element : this.points) {
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(11, element);
                }
                if (this.steps != null) for (RouteStepProto element : this.steps) {
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(12, element);
                }
                if (this.segmentIndex != null) size += CodedOutputByteBufferNano.computeInt32Size(13, this.segmentIndex);
                if (this.pointIndex != null) size += CodedOutputByteBufferNano.computeInt32Size(14, this.pointIndex);
                return size;
            }
            @Override
            public RoutePathProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                        case 8: this.duration = input.readInt32(); break;
                        case 16: this.distance = input.readInt32(); break;
                        case 24: this.cost = input.readInt32(); break;
                        case 32: this.elevation = input.readInt32(); break;
                        case 40: this.ascent = input.readInt32(); break;
                        case 48: this.descent = input.readInt32(); break;
                        case 56: this.walkTime = input.readInt32(); break;
                        case 64: this.transferCount = input.readInt32(); break;
                        case 72: this.transitTime = input.readInt32(); break;
                        case 82: this.summary = input.readString(); break;
                        // 90 is field 11 with wire type 2; points and steps are parsed the same
                        // way, each run appended to what the array already holds.
                        case 90: {
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
                            int i = this.points == null ? 0 : this.points.length;
                            DataTypesProto.ScPoint[] newArray = new DataTypesProto.ScPoint[i + arrayLength];
                            if (i != 0) System.arraycopy(this.points, 0, newArray, 0, i);
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new DataTypesProto.ScPoint();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without reading the next tag.
                            newArray[i] = new DataTypesProto.ScPoint();
                            input.readMessage(newArray[i]);
                            this.points = newArray;
                            break;
                        }
                        // 98 is field 12 with wire type 2; RouteStepProto declares no fields, so
                        // each entry here only consumes its bytes.
                        case 98: {
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                            int i = this.steps == null ? 0 : this.steps.length;
                            RouteStepProto[] newArray = new RouteStepProto[i + arrayLength];
                            if (i != 0) System.arraycopy(this.steps, 0, newArray, 0, i);
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new RouteStepProto();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without reading the next tag.
                            newArray[i] = new RouteStepProto();
                            input.readMessage(newArray[i]);
                            this.steps = newArray;
                            break;
                        }
                        // 104 and 112 are fields 13 and 14 as varints.
                        case 104: this.segmentIndex = input.readInt32(); break;
                        case 112: this.pointIndex = input.readInt32(); break;
                    }
                }
            }
        }
        /**
         * A message with no declared fields: it inherits writeTo and computeSerializedSize from
         * MessageNano, which write nothing and report 0.
         */
        public static final class RouteStepProto extends MessageNano {
            private static volatile RouteStepProto[] _emptyArray;
            public static RouteStepProto[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new RouteStepProto[0];
                    }
                }
                return _emptyArray;
            }
            public RouteStepProto() {
                clear();
            }
            /**
             * With no fields to reset, clearing only invalidates the cached size.
             */
            public RouteStepProto clear() {
                cachedSize = -1;
                return this;
            }
            /**
             * Every tag goes to parseUnknownField and is dropped, so a parsed step keeps no
             * content; writing it back sends an empty message, and only the count of steps
             * survives a round trip.
             */
            @Override
            public RouteStepProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                    }
                }
            }
        }
        /**
         * Also fieldless and handled exactly like RouteStepProto, so each proximity point in a
         * RouteProtoInfo is written back as a two-byte field-11 entry: tag 90 and length 0.
         */
        public static final class ProximityPoint extends MessageNano {
            private static volatile ProximityPoint[] _emptyArray;
            public static ProximityPoint[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new ProximityPoint[0];
                    }
                }
                return _emptyArray;
            }
            public ProximityPoint() {
                clear();
            }
            public ProximityPoint clear() {
                cachedSize = -1;
                return this;
            }
            @Override
            public ProximityPoint mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                    }
                }
            }
        }
        /**
         * Holds a list of RouteExtraProto items on field 1; RouteProtoInfo carries one of these as
         * field 12.
         */
        public static final class RouteExtrasProto extends MessageNano {
            /**
             * A provider string on field 1 and its entries repeated on field 2.
             */
            public static final class RouteExtraProto extends MessageNano {
                private static volatile RouteExtraProto[] _emptyArray;
                public static RouteExtraProto[] emptyArray() {
                    if (_emptyArray == null) {
                        synchronized (InternalNano.LAZY_INIT_LOCK) {
                            if (_emptyArray == null) _emptyArray = new RouteExtraProto[0];
                        }
                    }
                    return _emptyArray;
                }
                /**
                 * A key, link and text triple of optional strings on fields 1 to 3.
                 */
                public static final class RouteExtraEntryProto extends MessageNano {
                    private static volatile RouteExtraEntryProto[] _emptyArray;
                    public static RouteExtraEntryProto[] emptyArray() {
                        if (_emptyArray == null) {
                            synchronized (InternalNano.LAZY_INIT_LOCK) {
                                if (_emptyArray == null) _emptyArray = new RouteExtraEntryProto[0];
                            }
                        }
                        return _emptyArray;
                    }
                    /**
                     * Read on tags 10, 18 and 26; null strings are left out when writing.
                     */
                    public String key;
                    public String link;
                    public String text;
                    public RouteExtraEntryProto() {
                        clear();
                    }
                    public RouteExtraEntryProto clear() {
                        key = null;
                        link = null;
                        text = null;
                        cachedSize = -1;
                        return this;
                    }
                    @Override
                    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                        if (this.key != null) output.writeString(1, this.key);
                        if (this.link != null) output.writeString(2, this.link);
                        if (this.text != null) output.writeString(3, this.text);
                        super.writeTo(output);
                    }
                    @Override
                    protected int computeSerializedSize() {
                        int size = super.computeSerializedSize();
                        // Must test the same null conditions as writeTo so that the entry's length
                        // prefix in RouteExtraProto matches its bytes.
                        if (this.key != null) size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
                        if (this.link != null) size += CodedOutputByteBufferNano.computeStringSize(2, this.link);
                        if (this.text != null) size += CodedOutputByteBufferNano.computeStringSize(3, this.text);
                        return size;
                    }
                    @Override
                    public RouteExtraEntryProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                        while (true) {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    return this;
                                default:
                                    if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                                    break;
                                case 10: this.key = input.readString(); break;
                                case 18: this.link = input.readString(); break;
                                case 26: this.text = input.readString(); break;
                            }
                        }
                    }
                }
                public String provider;
                public RouteExtraEntryProto[] entries;
                public RouteExtraProto() {
                    clear();
                }
                public RouteExtraProto clear() {
                    provider = null;
                    // Shared empty array, never written into, because mergeFrom builds a new array
                    // on each run.
                    entries = RouteExtraEntryProto.emptyArray();
                    cachedSize = -1;
                    return this;
                }
                @Override
                public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                    if (this.provider != null) output.writeString(1, this.provider);
                    // Entries go out in array order, each as its own field-2 entry; null elements
                    // are dropped from both output and size.
                    if (this.entries != null) for (RouteExtraEntryProto element : this.entries) {
                        if (element != null) output.writeMessage(2, element);
                    }
                    super.writeTo(output);
                }
                @Override
                protected int computeSerializedSize() {
                    int size = super.computeSerializedSize();
                    if (this.provider != null) size += CodedOutputByteBufferNano.computeStringSize(1, this.provider);
                    if (this.entries != null) for (RouteExtraEntryProto element : this.entries) {
                        if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                    return size;
                }
                @Override
                public RouteExtraProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                    while (true) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                return this;
                            default:
                                if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                                break;
                            case 10: this.provider = input.readString(); break;
                            case 18: {
                                // Counts the run of field-2 entries, tag 18, starting at the
                                // current one; each run extends entries by that count, after any
                                // entries already held.
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                                int i = this.entries == null ? 0 : this.entries.length;
                                RouteExtraEntryProto[] newArray = new RouteExtraEntryProto[i + arrayLength];
                                if (i != 0) System.arraycopy(this.entries, 0, newArray, 0, i);
                                for (; i < newArray.length - 1; i++) {
                                    newArray[i] = new RouteExtraEntryProto();
                                    input.readMessage(newArray[i]);
                                    input.readTag();
                                }
                                // Last one without reading the next tag.
                                newArray[i] = new RouteExtraEntryProto();
                                input.readMessage(newArray[i]);
                                this.entries = newArray;
                                break;
                            }
                        }
                    }
                }
            }
            /**
             * Items repeat field 1 and keep the order they arrive in.
             */
            public RouteExtraProto[] items;
            public RouteExtrasProto() {
                clear();
            }
            public RouteExtrasProto clear() {
                // Reset to the shared empty array rather than null.
                items = RouteExtraProto.emptyArray();
                cachedSize = -1;
                return this;
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.items != null) for (RouteExtraProto element : this.items) {
                    if (element != null) output.writeMessage(1, element);
                }
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // One field-1 size per non-null item, the same elements writeTo sends.
                if (this.items != null) for (RouteExtraProto element : this.items) {
                    if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
                return size;
            }
            @Override
            public RouteExtrasProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                        // Tag 10 here is a length-delimited repeated item, not a string; items are
                        // appended run by run like the other repeated fields.
                        case 10: {
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                            int i = this.items == null ? 0 : this.items.length;
                            RouteExtraProto[] newArray = new RouteExtraProto[i + arrayLength];
                            if (i != 0) System.arraycopy(this.items, 0, newArray, 0, i);
                            for (; i < newArray.length - 1; i++) {
                                newArray[i] = new RouteExtraProto();
                                input.readMessage(newArray[i]);
                                input.readTag();
                            }
                            // Last one without reading the next tag.
                            newArray[i] = new RouteExtraProto();
                            input.readMessage(newArray[i]);
                            this.items = newArray;
                            break;
                        }
                    }
                }
            }
        }
        /**
         * A plain int: 0 is skipped when writing, so an explicit 0 and an absent value read back
         * the same.
         */
        public int resultType;
        /**
         * Boxed values; a non-null 0 is still written, so presence survives a round trip.
         */
        public Integer mapFamily;
        public Integer mapProduct;
        public Integer totalDistance;
        public Integer totalTime;
        public Integer routeType;
        public Integer transitChanges;
        /**
         * 64-bit values on fields 8 and 9.
         */
        public Long arrivalTime;
        public Long departureTime;
        /**
         * Legs on field 10 and proximity points on field 11, each element its own entry.
         */
        public RouteLegProto[] routeLegs;
        public ProximityPoint[] proximityPoints;
        /**
         * Singular nested message; repeated field-12 entries are merged into one RouteExtrasProto,
         * and since its mergeFrom appends, their items end up concatenated.
         */
        public RouteExtrasProto extras;
        public RouteProtoInfo() {
            clear();
        }
        /**
         * Resets arrays to shared empty ones and extras to null; nested data parsed earlier is
         * released, not cleared in place.
         */
        public RouteProtoInfo clear() {
            resultType = 0;
            mapFamily = null;
            mapProduct = null;
            totalDistance = null;
            totalTime = null;
            routeType = null;
            transitChanges = null;
            arrivalTime = null;
            departureTime = null;
            routeLegs = RouteLegProto.emptyArray();
            proximityPoints = ProximityPoint.emptyArray();
            extras = null;
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // resultType is tested against 0 rather than null because it is a primitive.
            if (this.resultType != 0) output.writeInt32(1, this.resultType);
            if (this.mapFamily != null) output.writeInt32(2, this.mapFamily);
            if (this.mapProduct != null) output.writeInt32(3, this.mapProduct);
            if (this.totalDistance != null) output.writeInt32(4, this.totalDistance);
            if (this.totalTime != null) output.writeInt32(5, this.totalTime);
            if (this.routeType != null) output.writeInt32(6, this.routeType);
            if (this.transitChanges != null) output.writeInt32(7, this.transitChanges);
            if (this.arrivalTime != null) output.writeInt64(8, this.arrivalTime);
            if (this.departureTime != null) output.writeInt64(9, this.departureTime);
            // Legs are written in array order and read back in the same order.
            if (this.routeLegs != null) for (RouteLegProto element : this.routeLegs) {
                if (element != null) output.writeMessage(10, element);
            }
            if (this.proximityPoints != null) for (ProximityPoint element : this.proximityPoints) {
                if (element != null) output.writeMessage(11, element);
            }
            if (this.extras != null) output.writeMessage(12, this.extras);
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            // Same fields and conditions as writeTo: a response's length prefix for route and for
            // each alternate comes from this sum.
            int size = super.computeSerializedSize();
            if (this.resultType != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, this.resultType);
            if (this.mapFamily != null) size += CodedOutputByteBufferNano.computeInt32Size(2, this.mapFamily);
            if (this.mapProduct != null) size += CodedOutputByteBufferNano.computeInt32Size(3, this.mapProduct);
            if (this.totalDistance != null) size += CodedOutputByteBufferNano.computeInt32Size(4, this.totalDistance);
            if (this.totalTime != null) size += CodedOutputByteBufferNano.computeInt32Size(5, this.totalTime);
            if (this.routeType != null) size += CodedOutputByteBufferNano.computeInt32Size(6, this.routeType);
            if (this.transitChanges != null) size += CodedOutputByteBufferNano.computeInt32Size(7, this.transitChanges);
            if (this.arrivalTime != null) size += CodedOutputByteBufferNano.computeInt64Size(8, this.arrivalTime);
            if (this.departureTime != null) size += CodedOutputByteBufferNano.computeInt64Size(9, this.departureTime);
            if (this.routeLegs != null) for (RouteLegProto element : this.routeLegs) {
                if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(10, element);
            }
            if (this.proximityPoints != null) for (ProximityPoint element : this.proximityPoints) {
                if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(11, element);
            }
            if (this.extras != null) size += CodedOutputByteBufferNano.computeMessageSize(12, this.extras);
            return size;
        }
        @Override
        public RouteProtoInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                    // Tag 8 stores resultType straight into the int.
                    case 8: this.resultType = input.readInt32(); break;
                    case 16: this.mapFamily = input.readInt32(); break;
                    case 24: this.mapProduct = input.readInt32(); break;
                    case 32: this.totalDistance = input.readInt32(); break;
                    case 40: this.totalTime = input.readInt32(); break;
                    case 48: this.routeType = input.readInt32(); break;
                    case 56: this.transitChanges = input.readInt32(); break;
                    case 64: this.arrivalTime = input.readInt64(); break;
                    case 72: this.departureTime = input.readInt64(); break;
                    // 82 is field 10 with wire type 2: legs arrive as a run, the legs already held
                    // are copied and the run appended.
                    case 82: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                        int i = this.routeLegs == null ? 0 : this.routeLegs.length;
                        RouteLegProto[] newArray = new RouteLegProto[i + arrayLength];
                        if (i != 0) System.arraycopy(this.routeLegs, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RouteLegProto();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without reading the next tag.
                        newArray[i] = new RouteLegProto();
                        input.readMessage(newArray[i]);
                        this.routeLegs = newArray;
                        break;
                    }
                    // 90 is field 11 with wire type 2; proximity points are parsed into fieldless
                    // instances, so their contents are skipped.
                    case 90: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
                        int i = this.proximityPoints == null ? 0 : this.proximityPoints.length;
                        ProximityPoint[] newArray = new ProximityPoint[i + arrayLength];
                        if (i != 0) System.arraycopy(this.proximityPoints, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ProximityPoint();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without reading the next tag.
                        newArray[i] = new ProximityPoint();
                        input.readMessage(newArray[i]);
                        this.proximityPoints = newArray;
                        break;
                    }
                    case 98: {
                        // Merges into an existing extras, so a second field-12 entry adds its
                        // items after those of the first.
                        if (this.extras == null) this.extras = new RouteExtrasProto();
                        input.readMessage(this.extras);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A route request: origin and destination points, numeric and boolean options, strings, and an
     * ordered waypoint list, on fields 1 to 22. Only non-null fields reach the wire.
     */
    public static final class RouteProtoRequest extends MessageNano {
        /**
         * One waypoint: a label, a detail string and a point, on fields 1 to 3.
         */
        public static final class RouteStopProto extends MessageNano {
            private static volatile RouteStopProto[] _emptyArray;
            public static RouteStopProto[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) _emptyArray = new RouteStopProto[0];
                    }
                }
                return _emptyArray;
            }
            public String label;
            public String detail;
            /**
             * Nested point on field 3, merged into an existing instance when the field repeats.
             */
            public DataTypesProto.ScPoint point;
            public RouteStopProto() {
                clear();
            }
            public RouteStopProto clear() {
                label = null;
                detail = null;
                point = null;
                cachedSize = -1;
                return this;
            }
            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.label != null) output.writeString(1, this.label);
                if (this.detail != null) output.writeString(2, this.detail);
                if (this.point != null) output.writeMessage(3, this.point);
                super.writeTo(output);
            }
            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.label != null) size += CodedOutputByteBufferNano.computeStringSize(1, this.label);
                if (this.detail != null) size += CodedOutputByteBufferNano.computeStringSize(2, this.detail);
                if (this.point != null) size += CodedOutputByteBufferNano.computeMessageSize(3, this.point);
                return size;
            }
            @Override
            public RouteStopProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default:
                            if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                            break;
                        case 10: this.label = input.readString(); break;
                        case 18: this.detail = input.readString(); break;
                        case 26: {
                            // 26 is field 3 with wire type 2; creating the point only when absent
                            // is what lets two entries merge.
                            if (this.point == null) this.point = new DataTypesProto.ScPoint();
                            input.readMessage(this.point);
                            break;
                        }
                    }
                }
            }
        }
        /**
         * Both endpoints are ScPoint messages, on fields 1 and 2.
         */
        public DataTypesProto.ScPoint origin;
        public DataTypesProto.ScPoint destination;
        public Integer heading;
        public Integer travelMode;
        public Integer walkingLimit;
        public Integer transitTypes;
        /**
         * Boxed so null, false and true are three states; a false is still written as one value
         * byte.
         */
        public Boolean preferShortest;
        public Boolean includeTraffic;
        public String via;
        public Boolean useTraffic;
        public String destinationLabel;
        public String destinationDetail;
        /**
         * Waypoints keep wire order; mergeFrom appends, so parsing twice without clear doubles the
         * list.
         */
        public RouteStopProto[] waypoints;
        public Integer localeId;
        public Integer maxSegmentLength;
        public Integer options;
        public Integer bearing;
        public Long timestamp;
        public Integer timeLimit;
        public String label;
        public Integer routeType;
        public Long departureTime;
        public RouteProtoRequest() {
            clear();
        }
        /**
         * Every scalar and message field returns to null and waypoints to the shared empty array,
         * so a reused request sends only what is set after this call.
         */
        public RouteProtoRequest clear() {
            origin = null;
            destination = null;
            heading = null;
            travelMode = null;
            walkingLimit = null;
            transitTypes = null;
            preferShortest = null;
            includeTraffic = null;
            via = null;
            useTraffic = null;
            destinationLabel = null;
            destinationDetail = null;
            waypoints = RouteStopProto.emptyArray();
            localeId = null;
            maxSegmentLength = null;
            options = null;
            bearing = null;
            timestamp = null;
            timeLimit = null;
            label = null;
            routeType = null;
            departureTime = null;
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Ascending field numbers, with waypoints as field 13 between field 12 and field 14.
            if (this.origin != null) output.writeMessage(1, this.origin);
            if (this.destination != null) output.writeMessage(2, this.destination);
            if (this.heading != null) output.writeInt32(3, this.heading);
            if (this.travelMode != null) output.writeInt32(4, this.travelMode);
            if (this.walkingLimit != null) output.writeInt32(5, this.walkingLimit);
            if (this.transitTypes != null) output.writeInt32(6, this.transitTypes);
            // A present Boolean costs 2 bytes: a one-byte tag and a varint value of 1 or 0.
            if (this.preferShortest != null) output.writeBool(7, this.preferShortest);
            if (this.includeTraffic != null) output.writeBool(8, this.includeTraffic);
            if (this.via != null) output.writeString(9, this.via);
            if (this.useTraffic != null) output.writeBool(10, this.useTraffic);
            if (this.destinationLabel != null) output.writeString(11, this.destinationLabel);
            if (this.destinationDetail != null) output.writeString(12, this.destinationDetail);
            // Each waypoint is one field-13 entry in array order; null elements are not sent.
            if (this.waypoints != null) for (RouteStopProto element : this.waypoints) {
                if (element != null) output.writeMessage(13, element);
            }
            if (this.localeId != null) output.writeInt32(14, this.localeId);
            if (this.maxSegmentLength != null) output.writeInt32(15, this.maxSegmentLength);
            // From field 16 on the tag takes two bytes: options uses tag 128, so a value of 5
            // costs 3 bytes.
            if (this.options != null) output.writeInt32(16, this.options);
            if (this.bearing != null) output.writeInt32(17, this.bearing);
            // timestamp and departureTime, fields 18 and 22, are int64; the other numbers here are
            // int32.
            if (this.timestamp != null) output.writeInt64(18, this.timestamp);
            if (this.timeLimit != null) output.writeInt32(19, this.timeLimit);
            if (this.label != null) output.writeString(20, this.label);
            if (this.routeType != null) output.writeInt32(21, this.routeType);
            if (this.departureTime != null) output.writeInt64(22, this.departureTime);
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo; when this request sits inside a RequestProto, this sum becomes its
            // length prefix.
            int size = super.computeSerializedSize();
            if (this.origin != null) size += CodedOutputByteBufferNano.computeMessageSize(1, this.origin);
            if (this.destination != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.destination);
            if (this.heading != null) size += CodedOutputByteBufferNano.computeInt32Size(3, this.heading);
            if (this.travelMode != null) size += CodedOutputByteBufferNano.computeInt32Size(4, this.travelMode);
            if (this.walkingLimit != null) size += CodedOutputByteBufferNano.computeInt32Size(5, this.walkingLimit);
            if (this.transitTypes != null) size += CodedOutputByteBufferNano.computeInt32Size(6, this.transitTypes);
            if (this.preferShortest != null) size += CodedOutputByteBufferNano.computeBoolSize(7, this.preferShortest);
            if (this.includeTraffic != null) size += CodedOutputByteBufferNano.computeBoolSize(8, this.includeTraffic);
            if (this.via != null) size += CodedOutputByteBufferNano.computeStringSize(9, this.via);
            if (this.useTraffic != null) size += CodedOutputByteBufferNano.computeBoolSize(10, this.useTraffic);
            if (this.destinationLabel != null) size += CodedOutputByteBufferNano.computeStringSize(11, this.destinationLabel);
            if (this.destinationDetail != null) size += CodedOutputByteBufferNano.computeStringSize(12, this.destinationDetail);
            if (this.waypoints != null) for (RouteStopProto element : this.waypoints) {
                if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(13, element);
            }
            if (this.localeId != null) size += CodedOutputByteBufferNano.computeInt32Size(14, this.localeId);
            if (this.maxSegmentLength != null) size += CodedOutputByteBufferNano.computeInt32Size(15, this.maxSegmentLength);
            if (this.options != null) size += CodedOutputByteBufferNano.computeInt32Size(16, this.options);
            if (this.bearing != null) size += CodedOutputByteBufferNano.computeInt32Size(17, this.bearing);
            if (this.timestamp != null) size += CodedOutputByteBufferNano.computeInt64Size(18, this.timestamp);
            if (this.timeLimit != null) size += CodedOutputByteBufferNano.computeInt32Size(19, this.timeLimit);
            if (this.label != null) size += CodedOutputByteBufferNano.computeStringSize(20, this.label);
            if (this.routeType != null) size += CodedOutputByteBufferNano.computeInt32Size(21, this.routeType);
            if (this.departureTime != null) size += CodedOutputByteBufferNano.computeInt64Size(22, this.departureTime);
            return size;
        }
        @Override
        public RouteProtoRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                    case 10: {
                        // Origin and destination merge into existing instances, so a repeated
                        // endpoint field combines with the earlier one.
                        if (this.origin == null) this.origin = new DataTypesProto.ScPoint();
                        input.readMessage(this.origin);
                        break;
                    }
                    case 18: {
                        if (this.destination == null) this.destination = new DataTypesProto.ScPoint();
                        input.readMessage(this.destination);
                        break;
                    }
                    case 24: this.heading = input.readInt32(); break;
                    case 32: this.travelMode = input.readInt32(); break;
                    case 40: this.walkingLimit = input.readInt32(); break;
                    case 48: this.transitTypes = input.readInt32(); break;
                    // readBool turns any non-zero varint into true.
                    case 56: this.preferShortest = input.readBool(); break;
                    case 64: this.includeTraffic = input.readBool(); break;
                    case 74: this.via = input.readString(); break;
                    case 80: this.useTraffic = input.readBool(); break;
                    case 90: this.destinationLabel = input.readString(); break;
                    case 98: this.destinationDetail = input.readString(); break;
                    case 106: {
                        // 106 is field 13 with wire type 2; the run of waypoint entries is
                        // counted, then appended after any waypoints already held.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
                        int i = this.waypoints == null ? 0 : this.waypoints.length;
                        RouteStopProto[] newArray = new RouteStopProto[i + arrayLength];
                        if (i != 0) System.arraycopy(this.waypoints, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RouteStopProto();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Last one without reading the next tag.
                        newArray[i] = new RouteStopProto();
                        input.readMessage(newArray[i]);
                        this.waypoints = newArray;
                        break;
                    }
                    case 112: this.localeId = input.readInt32(); break;
                    case 120: this.maxSegmentLength = input.readInt32(); break;
                    // 128 is field 16 as a varint, the first two-byte tag in this switch; every
                    // tag after it needs two bytes as well.
                    case 128: this.options = input.readInt32(); break;
                    case 136: this.bearing = input.readInt32(); break;
                    case 144: this.timestamp = input.readInt64(); break;
                    case 152: this.timeLimit = input.readInt32(); break;
                    case 162: this.label = input.readString(); break;
                    case 168: this.routeType = input.readInt32(); break;
                    // 176 is field 22 as a varint: departureTime, read as a 64-bit value.
                    case 176: this.departureTime = input.readInt64(); break;
                }
            }
        }
    }
}
