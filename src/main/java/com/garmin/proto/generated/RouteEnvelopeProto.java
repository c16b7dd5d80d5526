/*
 * Packs a map-set number and a route request into one outgoing message, and unpacks a reply into a
 * status, a main route and a list of alternate routes, all built from RouteProto types. Both
 * classes follow one cycle: the constructor calls clear, writeTo and computeSerializedSize visit
 * the same fields under the same null tests, and mergeFrom reads tags until the input ends.
 * Reading merges into the current instance, so a reused object needs clear before it parses a new
 * message.
 */
package com.garmin.proto.generated;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Protobuf-nano generated form. Only the fields that the route code reads or writes are
 * declared here; their field numbers are this project's own. Absent fields read as null.
 *
 * The envelopes sent to and received from the routing service.
 */
public interface RouteEnvelopeProto {

    /**
     * Outgoing request; a null field is left off the wire entirely.
     */
    public static final class RequestProto extends MessageNano {
        public Integer mapSet;
        public RouteProto.RouteProtoRequest routeRequest;
        public RequestProto() {
            clear();
        }
        public RequestProto clear() {
            mapSet = null;
            routeRequest = null;
            // -1 marks the serialized size as not yet computed, so a size cached before clearing
            // is never reused.
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Field 1 as a varint: mapSet 5 costs 2 bytes (tag 8, then 5), while a negative value
            // costs 11 because int32 negatives are sign-extended to ten bytes.
            if (this.mapSet != null) output.writeInt32(1, this.mapSet);
            if (this.routeRequest != null) output.writeMessage(2, this.routeRequest);
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.mapSet != null) size += CodedOutputByteBufferNano.computeInt32Size(1, this.mapSet);
            if (this.routeRequest != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.routeRequest);
            return size;
        }
        @Override
        public RequestProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        // Unknown tags are skipped and not kept, so writing the message back drops
                        // them; false comes back only for a group end tag.
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                    case 8: this.mapSet = input.readInt32(); break;
                    case 18: {
                        // Merges into an existing routeRequest rather than replacing it, so a
                        // second field-2 entry adds to the first.
                        if (this.routeRequest == null) this.routeRequest = new RouteProto.RouteProtoRequest();
                        input.readMessage(this.routeRequest);
                        break;
                    }
                }
            }
        }
    }

    public static final class ResponseProto extends MessageNano {
        public Integer status;
        public RouteProto.RouteProtoInfo route;
        public RouteProto.RouteProtoInfo[] alternateRoutes;
        public ResponseProto() {
            clear();
        }
        public ResponseProto clear() {
            status = null;
            route = null;
            // A shared zero-length array, so callers can loop over alternates without a null
            // check.
            alternateRoutes = RouteProto.RouteProtoInfo.emptyArray();
            cachedSize = -1;
            return this;
        }
        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.status != null) output.writeInt32(1, this.status);
            if (this.route != null) output.writeMessage(2, this.route);
            // Each alternate is its own field-3 entry; null elements are skipped here and in
            // computeSerializedSize alike, which keeps the two in step.
            if (this.alternateRoutes != null) for (RouteProto.RouteProtoInfo element : this.alternateRoutes) {
                if (element != null) output.writeMessage(3, element);
            }
            super.writeTo(output);
        }
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.status != null) size += CodedOutputByteBufferNano.computeInt32Size(1, this.status);
            if (this.route != null) size += CodedOutputByteBufferNano.computeMessageSize(2, this.route);
            if (this.alternateRoutes != null) for (RouteProto.RouteProtoInfo element : this.alternateRoutes) {
                if (element != null) size += CodedOutputByteBufferNano.computeMessageSize(3, element);
            }
            return size;
        }
        @Override
        public ResponseProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                    case 8: this.status = input.readInt32(); break;
                    case 18: {
                        if (this.route == null) this.route = new RouteProto.RouteProtoInfo();
                        input.readMessage(this.route);
                        break;
                    }
                    case 26: {
                        // Counts the field-3 entries that follow back to back, starting with the
                        // one whose tag was just read. Example: two alternates held and a run of
                        // three gives a new array of five, with indexes 2 to 4 read from input.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // A caller may have set the field to null, which counts as zero entries
                        // held.
                        int i = this.alternateRoutes == null ? 0 : this.alternateRoutes.length;
                        RouteProto.RouteProtoInfo[] newArray = new RouteProto.RouteProtoInfo[i + arrayLength];
                        if (i != 0) System.arraycopy(this.alternateRoutes, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new RouteProto.RouteProtoInfo();
                            input.readMessage(newArray[i]);
                            // Consumes the tag of the next run member, so the next readMessage
                            // starts at its payload.
                            input.readTag();
                        }
                        // Last one without reading the next tag.
                        newArray[i] = new RouteProto.RouteProtoInfo();
                        input.readMessage(newArray[i]);
                        this.alternateRoutes = newArray;
                        break;
                    }
                }
            }
        }
    }
}
