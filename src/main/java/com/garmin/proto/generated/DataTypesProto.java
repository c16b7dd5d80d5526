/*
 * Protobuf-nano message classes: ScPoint carries an optional pair of int32 fields, lat as field 1
 * and lon as field 2, and every other class declares no field, so parsing it only consumes its
 * input. Each class is cleared in its constructor and filled by mergeFrom from a
 * CodedInputByteBufferNano. ScPoint is serialized by writeTo, and computeSerializedSize gives the
 * length of that output.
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
 * declared here; their field numbers are this project's own. Absent fields read as null.
 *
 * Plain data types shared by the route messages.
 */
public interface DataTypesProto {

    public static final class ScPoint extends MessageNano {
        /**
         * Shared zero-length array created on first use; the volatile field and the second null
         * check under the library lock stop two threads from each publishing a different array.
         */
        private static volatile ScPoint[] _emptyArray;
        public static ScPoint[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) _emptyArray = new ScPoint[0];
                }
            }
            return _emptyArray;
        }
        /**
         * Null means absent: writeTo and computeSerializedSize skip the field, and a new or
         * cleared message keeps it null when the input has no tag for it.
         */
        public Integer lat;
        public Integer lon;
        public ScPoint() {
            clear();
        }
        public ScPoint clear() {
            lat = null;
            lon = null;
            // -1 marks the cached serialized size as stale, so the next size query recomputes it.
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.lat != null) output.writeInt32(1, this.lat);
            if (this.lon != null) output.writeInt32(2, this.lon);
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each present field costs one tag byte plus its varint: lat = 5 adds 2 bytes, while a
            // negative int32 such as -1 is sign-extended to 10 varint bytes and adds 11.
            if (this.lat != null) size += CodedOutputByteBufferNano.computeInt32Size(1, this.lat);
            if (this.lon != null) size += CodedOutputByteBufferNano.computeInt32Size(2, this.lon);
            return size;
        }
        @Override
        public ScPoint mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag returns 0 at the end of the input, which ends the loop through case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Any tag not listed below reaches this branch, wherever the branch sits in
                    // the switch; parseUnknownField skips that field, and its false result on an
                    // end-group tag stops parsing.
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                    // A tag is the field number shifted left three bits, with the wire type in the
                    // low bits: field 1 as a varint is (1 << 3) | 0 = 8, and field 2 is 16. A
                    // later value overwrites an earlier one, and a field absent from the input
                    // keeps its previous value, so a reused message needs clear first.
                    case 8: this.lat = input.readInt32(); break;
                    case 16: this.lon = input.readInt32(); break;
                }
            }
        }
    }

    /**
     * Declares no fields, so mergeFrom passes every tag to parseUnknownField and keeps nothing;
     * writing uses the methods inherited from MessageNano.
     */
    public static final class RequestRecordData extends MessageNano {
        public RequestRecordData() {
            clear();
        }
        public RequestRecordData clear() {
            cachedSize = -1;
            return this;
        }
        @Override
        public RequestRecordData mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
     * Like RequestRecordData, it stores no field values; mergeFrom only moves the input past each
     * field.
     */
    public static final class Language extends MessageNano {
        public Language() {
            clear();
        }
        public Language clear() {
            cachedSize = -1;
            return this;
        }
        @Override
        public Language mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
     * Any field in the input is skipped whatever its number, so a parsed RouteLine looks the same
     * as a new one.
     */
    public static final class RouteLine extends MessageNano {
        public RouteLine() {
            clear();
        }
        public RouteLine clear() {
            cachedSize = -1;
            return this;
        }
        @Override
        public RouteLine mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
     * With no fields, clear only resets the cached size.
     */
    public static final class ResponseRecordData extends MessageNano {
        public ResponseRecordData() {
            clear();
        }
        public ResponseRecordData clear() {
            cachedSize = -1;
            return this;
        }
        @Override
        public ResponseRecordData mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
     * Parses like the other fieldless classes, ending at tag 0 or at an end-group tag.
     */
    public static final class Currency extends MessageNano {
        public Currency() {
            clear();
        }
        public Currency clear() {
            cachedSize = -1;
            return this;
        }
        @Override
        public Currency mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
     * Fieldless as well; nothing here adds to the size that MessageNano computes.
     */
    public static final class Place extends MessageNano {
        public Place() {
            clear();
        }
        public Place clear() {
            cachedSize = -1;
            return this;
        }
        @Override
        public Place mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
}
