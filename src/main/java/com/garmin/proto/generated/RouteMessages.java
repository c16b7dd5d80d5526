/*
 * Defines protocol buffer nano message classes for a request (a point, zoom level, flags, query,
 * language, record data and route line) and for its response (status, record data, items, currency
 * and places with prices), each encoding and decoding the protobuf wire format by hand. A
 * RequestMessage travels inside a RequestEnvelope as field 11. A ResponseMessage is decoded from
 * bytes through parseFrom and holds repeated ResponseItem and PlaceRecord entries, and each
 * PlaceRecord holds repeated CurrencyAmount entries. In every class, clear() resets all fields to
 * absent, writeTo and computeSerializedSize must cover exactly the same fields, and readFrom loops
 * over tags until end of input, merging into whatever the instance already holds.
 */
package com.garmin.proto.generated;

import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Acts only as a namespace for the nested message classes and declares no methods of its own.
 */
public interface RouteMessages {
	
	/**
	 * Wraps a single RequestMessage at field 11; any other field found while reading is kept as
	 * unknown field data and written back out unchanged.
	 */
	public static final class RequestEnvelope extends com.google.protobuf.nano.ExtendableMessageNano<RequestEnvelope> {

	    // Field 11
	    public RequestMessage request = null;

	    /**
	     * Delegates to readFrom so the library's generic parse entry points reach the same tag
	     * loop; fields already set stay in place unless the input overwrites or merges into them,
	     * so call clear() first to start fresh.
	     */
	    @Override
	    public MessageNano mergeFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws IOException {
	        return readFrom(input);
	    }

	    public RequestEnvelope() {
	        // Starts every new instance with all fields absent and the cached size marked stale.
	        clear();
	    }

	    public RequestEnvelope clear() {
	        request = null;
	        unknownFieldData = null;
	        // -1 marks the cached size as not yet computed, so the next size query runs
	        // computeSerializedSize again instead of reusing an old value.
	        cachedSize = -1;
	        return this;
	    }

	    @Override
	    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
	            throws IOException {
	        if (request != null) {
	            output.writeMessage(11, request);
	        }
	        // The base class writes stored unknown fields and extensions after the known fields,
	        // which keeps data this class does not understand on a round trip.
	        super.writeTo(output);
	    }

	    @Override
	    protected int computeSerializedSize() {
	        // Must count exactly what writeTo emits; the base part covers the unknown fields, and
	        // a field added to one method without the other gives a wrong length prefix when this
	        // message is nested.
	        int size = super.computeSerializedSize();
	        if (request != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano
	                    .computeMessageSize(11, request);
	        }
	        return size;
	    }

	    public RequestEnvelope readFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws IOException {
	        // Each pass reads one tag and dispatches on it until the input runs out or a field
	        // cannot be handled.
	        while (true) {
	            final int tag = input.readTag();
	            switch (tag) {
	            	// readTag returns 0 at the end of the input or of the current length limit,
	            	// which ends this message.
	            	case 0:
	            		return this;
	            	default:
	            		// Unrecognized tags are saved through storeUnknownField so writeTo can
	            		// emit them again; a false return stops reading this message.
	            		if (!storeUnknownField(input, tag)) {
	            			return this;
	            		}
	            		break;
	            	// 90 is field 11 with wire type 2 (length-delimited): 11 << 3 | 2 = 88 + 2 =
	            	// 90.
	            	case 90:
	            		// Reusing an existing request means a second occurrence of field 11 is
	            		// merged into the first message rather than replacing it.
	            		if (this.request == null) {
	            			this.request = new RequestMessage();
	            		}
	            		input.readMessage(this.request);
	            		break;
	            }
	        }
	    }
	}
	
	/**
	 * Every field is a boxed or object type, so null means absent and only non-null fields are
	 * written; a field set to 0 or false is still sent.
	 */
	public static final class RequestMessage extends com.google.protobuf.nano.ExtendableMessageNano<RequestMessage>
	{

	    public DataTypesProto.ScPoint center = null;

	    public Integer zoomLevel = null;

	    public Boolean enabled = null;

	    // Only the values 0 and 1 are accepted when reading
	    public Integer mode = null;

	    public DataTypesProto.RequestRecordData recordData = null;

	    public Integer maxResults = null;

	    public String query = null;

	    public DataTypesProto.Language language = null;

	    public Boolean includeTraffic = null;

	    public DataTypesProto.RouteLine routeLine = null;

	    @Override
	    public MessageNano mergeFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws IOException {
	        return readFrom(input);
	    }

	    public RequestMessage() {
	        clear();
	    }

	    public RequestMessage clear() {
	        center = null;
	        zoomLevel = null;
	        enabled = null;
	        mode = null;
	        recordData = null;
	        maxResults = null;
	        query = null;
	        language = null;
	        includeTraffic = null;
	        routeLine = null;
	        unknownFieldData = null;
	        cachedSize = -1;
	        return this;
	    }

	    @Override
	    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
	            throws IOException {
	        // Fields are written in field-number order, and each null check also guards the
	        // auto-unboxing in the write call below it.
	        if (center != null) {
	            output.writeMessage(1, center);
	        }
	        if (zoomLevel != null) {
	            // A zoomLevel of 0 still costs 2 bytes (tag 16, then value 0), because presence
	            // depends on null rather than on the value; a negative int32 takes 10 varint bytes
	            // plus the tag.
	            output.writeInt32(2, zoomLevel);
	        }
	        if (enabled != null) {
	            output.writeBool(3, enabled);
	        }
	        if (mode != null) {
	            // Any int held in mode is written as an enum varint, but readFrom keeps only the
	            // accepted values, so a value such as 2 is written out yet dropped when read back.
	            output.writeEnum(4, mode);
	        }
	        if (recordData != null) {
	            output.writeMessage(5, recordData);
	        }
	        if (maxResults != null) {
	            output.writeInt32(6, maxResults);
	        }
	        if (query != null) {
	            output.writeString(7, query);
	        }
	        if (language != null) {
	            output.writeMessage(8, language);
	        }
	        if (includeTraffic != null) {
	            output.writeBool(9, includeTraffic);
	        }
	        if (routeLine != null) {
	            output.writeMessage(10, routeLine);
	        }
	        super.writeTo(output);
	    }

	    @Override
	    protected int computeSerializedSize() {
	        // Each branch mirrors the matching branch of writeTo with the same field number and
	        // encoding.
	        int size = super.computeSerializedSize();
	        if (center != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, center);
	        }
	        if (zoomLevel != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano
	                    .computeInt32Size(2, zoomLevel);
	        }
	        if (enabled != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeBoolSize(3, enabled);
	        }
	        if (mode != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeEnumSize(4, mode);
	        }
	        if (recordData != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(5, recordData);
	        }
	        if (maxResults != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano
	                    .computeInt32Size(6, maxResults);
	        }
	        if (query != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, query);
	        }
	        if (language != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(8, language);
	        }
	        if (includeTraffic != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano
	                    .computeBoolSize(9, includeTraffic);
	        }
	        if (routeLine != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(
	                    10, routeLine);
	        }
	        return size;
	    }

	    public RequestMessage readFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws IOException {
	        while (true) {
	            final int tag = input.readTag();
	            // Each tag is field number << 3 | wire type; the position of the default label
	            // does not affect which case matches.
	            switch (tag) {
	            	case 0:
	            		return this;
	            	default:
	            		if (!storeUnknownField(input, tag)) {
	            			return this;
	            		}
	            		break;
	            	// 10 is field 1, length-delimited; like every nested message here it merges
	            	// into an existing instance if one is already set.
	            	case 10:
	            		if (this.center == null) {
	            			this.center = new DataTypesProto.ScPoint();
	            		}
	            		input.readMessage(this.center);
	            		break;
	            	// 16 is field 2 with wire type 0 (varint): 2 << 3 | 0 = 16; scalar fields take
	            	// the last value seen.
	            	case 16:
	            		this.zoomLevel = Integer.valueOf(input.readInt32());
	            		break;
	            	case 24:
	            		this.enabled = Boolean.valueOf(input.readBool());
	            		break;
	            	case 32:
	            		// readEnum consumes the varint whatever its value; an unaccepted value is
	            		// discarded without being saved as unknown data, and any earlier mode
	            		// value stays.
	            		final int value = input.readEnum();
	            		switch (value) {
	            			case 0:
	            			case 1:
	            				this.mode = Integer.valueOf(value);
	            		}
	            		break;
	            	case 42:
	            		if (this.recordData == null) {
	            			this.recordData = new DataTypesProto.RequestRecordData();
	            		}
	            		input.readMessage(this.recordData);
	            		break;
	            	case 48:
	            		this.maxResults = Integer.valueOf(input.readInt32());
	            		break;
	            	// 58 is field 7, length-delimited, decoded as a UTF-8 string that replaces any
	            	// earlier query.
	            	case 58:
	            		this.query = input.readString();
	            		break;
	            	case 66:
	            		if (this.language == null) {
	            			this.language = new DataTypesProto.Language();
	            		}
	            		input.readMessage(this.language);
	            		break;
	            	case 72:
	            		this.includeTraffic = Boolean.valueOf(input.readBool());
	            		break;
	            	// 82 is field 10, length-delimited: 10 << 3 | 2 = 82.
	            	case 82:
	            		if (this.routeLine == null) {
	            			this.routeLine = new DataTypesProto.RouteLine();
	            		}
	            		input.readMessage(this.routeLine);
	            		break;
	            }
	        }
	    }

	}
	
	/**
	 * Repeated fields start as the shared empty arrays rather than null, so clear() does not
	 * allocate and the write and size loops see length 0.
	 */
	public static final class ResponseMessage extends com.google.protobuf.nano.ExtendableMessageNano<ResponseMessage> {

	    public Integer statusCode = null;
	    public DataTypesProto.ResponseRecordData recordData = null;
	    public ResponseItem[] items = ResponseItem.emptyArray();
	    public DataTypesProto.Currency currency = null;
	    public PlaceRecord[] places = PlaceRecord.emptyArray();

	    @Override
	    public MessageNano mergeFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws IOException {
	        return readFrom(input);
	    }

	    public ResponseMessage() {
	        clear();
	    }

	    public ResponseMessage clear() {
	        statusCode = null;
	        recordData = null;
	        items = ResponseItem.emptyArray();
	        currency = null;
	        places = PlaceRecord.emptyArray();
	        unknownFieldData = null;
	        cachedSize = -1;
	        return this;
	    }

	    @Override
	    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
	            throws IOException {
	        if (statusCode != null) {
	            output.writeInt32(1, statusCode);
	        }
	        if (recordData != null) {
	            output.writeMessage(2, recordData);
	        }
	        // Null array slots are skipped here and in computeSerializedSize alike, so both
	        // methods agree on what is emitted.
	        if (items != null && items.length > 0) {
	            for (int i = 0; i < items.length; i++) {
	                final ResponseItem element = items[i];
	                if (element != null) {
	                    output.writeMessage(3, element);
	                }
	            }
	        }
	        if (currency != null) {
	            output.writeMessage(4, currency);
	        }
	        if (places != null && places.length > 0) {
	            for (int i = 0; i < places.length; i++) {
	                final PlaceRecord element = places[i];
	                if (element != null) {
	                    output.writeMessage(5, element);
	                }
	            }
	        }
	        // Unknown fields and extensions go last, after all five known fields.
	        super.writeTo(output);
	    }

	    @Override
	    protected int computeSerializedSize() {
	        int size = super.computeSerializedSize();
	        if (statusCode != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano
	                    .computeInt32Size(1, statusCode);
	        }
	        if (recordData != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2,
	                    recordData);
	        }
	        // Walks the same arrays and skips the same null slots as writeTo, so the computed size
	        // matches the bytes written.
	        if (items != null && items.length > 0) {
	            for (int i = 0; i < items.length; i++) {
	                final ResponseItem element = items[i];
	                if (element != null) {
	                    size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(3, element);
	                }
	            }
	        }
	        if (currency != null) {
	            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(4,
	                    currency);
	        }
	        if (places != null && places.length > 0) {
	            for (int i = 0; i < places.length; i++) {
	                final PlaceRecord element = places[i];
	                if (element != null) {
	                    size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(5,
	                            element);
	                }
	            }
	        }
	        return size;
	    }

	    public ResponseMessage readFrom(
	            com.google.protobuf.nano.CodedInputByteBufferNano input)
	            throws IOException {
	        while (true) {
	            final int tag = input.readTag();
	            // The tags are 8 (field 1 varint), 18, 26, 34 and 42 (fields 2 to 5, all
	            // length-delimited).
	            switch (tag) {
	            	case 0:
	            		return this;
	            	default:
	            		if (!storeUnknownField(input, tag)) {
	            			return this;
	            		}
	            		break;
	            	case 8:
	            		this.statusCode = Integer.valueOf(input.readInt32());
	            		break;
	            	case 18:
	            		if (this.recordData == null) {
	            			this.recordData = new DataTypesProto.ResponseRecordData();
	            		}
	            		input.readMessage(this.recordData);
	            		break;
	            	case 26:
	            		// getRepeatedFieldArrayLength counts the run of consecutive tag-26 entries
	            		// starting with the one just read and leaves the input position where it
	            		// was, so the elements can be read next; the count is at least 1.
	            		final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
	            		int i = this.items == null ? 0 : this.items.length;
	            		// New elements are appended to the existing items: with 2 items held and a
	            		// run of 3, the array has length 5, indices 0 and 1 are copied, the loop
	            		// reads indices 2 and 3, and index 4 is read after it.
	            		final ResponseItem[] newArray0 = new ResponseItem[i
	            				+ arrayLength];
	            		if (i != 0) {
	            			System.arraycopy(this.items, 0, newArray0, 0, i);
	            		}
	            		// All but the last element are read here, each followed by input.readTag(). The
	            		// last element is read alone below, so that call happens only between
	            		// elements.
	            		while (i < newArray0.length - 1) {
	            			newArray0[i] = new ResponseItem();
	            			input.readMessage(newArray0[i]);
	            			input.readTag();
	            			i++;
	            		}
	            		// The final element is read without consuming a following tag, so the
	            		// outer loop's readTag sees whatever comes after the run.
	            		newArray0[i] = new ResponseItem();
	            		input.readMessage(newArray0[i]);
	            		this.items = newArray0;
	            		break;
	            	case 34:
	            		if (this.currency == null) {
	            			this.currency = new DataTypesProto.Currency();
	            		}
	            		input.readMessage(this.currency);
	            		break;
	            	case 42:
	            		// Same append pattern for places at tag 42, field 5 with wire type 2: 5 <<
	            		// 3 | 2 = 42.
	            		final int arrayLength0 = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
	            		int i1 = this.places == null ? 0 : this.places.length;
	            		final PlaceRecord[] newArray = new PlaceRecord[i1
	            				+ arrayLength0];
	            		if (i1 != 0) {
	            			System.arraycopy(this.places, 0, newArray, 0, i1);
	            		}
	            		while (i1 < newArray.length - 1) {
	            			newArray[i1] = new PlaceRecord();
	            			input.readMessage(newArray[i1]);
	            			input.readTag();
	            			i1++;
	            		}
	            		newArray[i1] = new PlaceRecord();
	            		input.readMessage(newArray[i1]);
	            		// Replacing the array reference only after every element is read means a
	            		// failure partway leaves places pointing at the old array.
	            		this.places = newArray;
	            		break;
	            }
	        }
	    }

	    /**
	     * Decodes a whole byte array into a fresh instance; malformed input is reported as
	     * InvalidProtocolBufferNanoException. This is the only byte-array parse entry point among
	     * these classes.
	     */
	    public static ResponseMessage parseFrom(final byte[] data)
	            throws InvalidProtocolBufferNanoException {
	        return MessageNano.mergeFrom(
	                new ResponseMessage(), data);
	    }

	    /**
	     * One entry of the response's items list, holding an optional number and label.
	     */
	    public static final class ResponseItem extends com.google.protobuf.nano.ExtendableMessageNano<ResponseItem>
		{
		    /**
		     * Holds one zero-length array shared by every caller of emptyArray; volatile makes its
		     * value visible across threads once set.
		     */
		    private static volatile ResponseItem[] cachedEmpty;

		    public Integer number = null;
		    public String label = null;

		    @Override
		    public MessageNano mergeFrom(
		            com.google.protobuf.nano.CodedInputByteBufferNano input)
		            throws IOException {
		        return readFrom(input);
		    }

		    /**
		     * Uses double-checked locking: after the first call the volatile read returns without
		     * locking, and the second check inside the lock stops two threads from each creating
		     * an array. The lock is shared across the library.
		     */
		    public static ResponseItem[] emptyArray() {
		        // Lazily initializes the empty array
		        if (cachedEmpty == null) {
		            synchronized (InternalNano.LAZY_INIT_LOCK) {
		                if (cachedEmpty == null) {
		                    cachedEmpty = new ResponseItem[0];
		                }
		            }
		        }
		        return cachedEmpty;
		    }

		    public ResponseItem() {
		        clear();
		    }

		    public ResponseItem clear() {
		        number = null;
		        label = null;
		        unknownFieldData = null;
		        cachedSize = -1;
		        return this;
		    }

		    @Override
		    public void writeTo(
		            com.google.protobuf.nano.CodedOutputByteBufferNano output)
		            throws IOException {
		        // Only the fields that are set are written, number as an int32 varint at field 1
		        // and label as a string at field 2.
		        if (number != null) {
		            output.writeInt32(1, number);
		        }
		        if (label != null) {
		            output.writeString(2, label);
		        }
		        super.writeTo(output);
		    }

		    @Override
		    protected int computeSerializedSize() {
		        int size = super.computeSerializedSize();
		        if (number != null) {
		            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1,
		                    number);
		        }
		        if (label != null) {
		            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, label);
		        }
		        return size;
		    }

		    public ResponseItem readFrom(
		            com.google.protobuf.nano.CodedInputByteBufferNano input)
		            throws IOException {
		        while (true) {
		            final int tag = input.readTag();
		            // 8 is field 1 varint and 18 is field 2 length-delimited.
		            switch (tag) {
			            case 0:
			            	return this;
			            default:
			            	if (!storeUnknownField(input, tag)) {
			            		return this;
			            	}
		            	break;
		            	case 8:
		            		this.number = Integer.valueOf(input.readInt32());
		            		break;
		            	// As the last case, leaving the switch after reading the label has the
		            	// same effect as a break.
		            	case 18:
		            		this.label = input.readString();
		            }
		        }
		    }
		}

		/**
		 * One entry of the response's places list, holding an optional place, a name and a
		 * repeated list of prices.
		 */
		public static final class PlaceRecord extends com.google.protobuf.nano.ExtendableMessageNano<PlaceRecord> {
		    private static volatile PlaceRecord[] cachedEmpty;
		    
		    public DataTypesProto.Place place = null;
		    public String name = null;
		    public CurrencyAmount[] prices = CurrencyAmount.emptyArray();

		    @Override
		    public MessageNano mergeFrom(
		            com.google.protobuf.nano.CodedInputByteBufferNano input)
		            throws IOException {
		        return readFrom(input);
		    }

		    
		    /**
		     * Same lazily created, shared empty array as in ResponseItem, here for PlaceRecord.
		     */
		    public static PlaceRecord[] emptyArray() {
		        // Lazily initializes the empty array
		        if (cachedEmpty == null) {
		            synchronized (InternalNano.LAZY_INIT_LOCK) {
		                if (cachedEmpty == null) {
		                    cachedEmpty = new PlaceRecord[0];
		                }
		            }
		        }
		        return cachedEmpty;
		    }


		    public PlaceRecord() {
		        clear();
		    }

		    public PlaceRecord clear() {
		        place = null;
		        name = null;
		        // Resets prices to the shared empty array so the write and size loops never need a
		        // null check after clear().
		        prices = CurrencyAmount.emptyArray();
		        unknownFieldData = null;
		        cachedSize = -1;
		        return this;
		    }

		    @Override
		    public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
		            throws IOException {
		        if (place != null) {
		            output.writeMessage(1, place);
		        }
		        if (name != null) {
		            output.writeString(2, name);
		        }
		        // Null slots in prices are skipped, matching the same check in
		        // computeSerializedSize.
		        if (prices != null && prices.length > 0) {
		            for (int i = 0; i < prices.length; i++) {
		                final CurrencyAmount element = prices[i];
		                if (element != null) {
		                    output.writeMessage(3, element);
		                }
		            }
		        }
		        super.writeTo(output);
		    }

		    @Override
		    protected int computeSerializedSize() {
		        int size = super.computeSerializedSize();
		        if (place != null) {
		            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, place);
		        }
		        if (name != null) {
		            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, name);
		        }
		        if (prices != null && prices.length > 0) {
		            for (int i = 0; i < prices.length; i++) {
		                final CurrencyAmount element = prices[i];
		                if (element != null) {
		                    size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(3, element);
		                }
		            }
		        }
		        return size;
		    }

		    public PlaceRecord readFrom(
		            com.google.protobuf.nano.CodedInputByteBufferNano input)
		            throws IOException {
		        while (true) {
		            final int tag = input.readTag();
		            // Tags are 10 (field 1, message), 18 (field 2, string) and 26 (field 3,
		            // repeated message).
		            switch (tag) {
		            	case 0:
		            		return this;
		            	default:
		            		if (!storeUnknownField(input, tag)) {
		            			return this;
		            		}
		            		break;
		            	case 10:
		            		if (this.place == null) {
		            			this.place = new DataTypesProto.Place();
		            		}
		            		input.readMessage(this.place);
		            		break;
		            	case 18:
		            		this.name = input.readString();
		            		break;
		            	// Appends a run of consecutive tag-26 prices in the same way
		            	// ResponseMessage appends items, reading the last element without
		            	// consuming a following tag.
		            	case 26:
		            		final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
		            		int i = this.prices == null ? 0 : this.prices.length;
		            		final CurrencyAmount[] newArray0 = new CurrencyAmount[i
		            				+ arrayLength];
		            		if (i != 0) {
		            			System.arraycopy(this.prices, 0, newArray0, 0, i);
		            		}
		            		while (i < newArray0.length - 1) {
		            			newArray0[i] = new CurrencyAmount();
		            			input.readMessage(newArray0[i]);
		            			input.readTag();
		            			i++;
		            		}
		            		newArray0[i] = new CurrencyAmount();
		            		input.readMessage(newArray0[i]);
		            		this.prices = newArray0;
		            }
		        }
		    }

		    /**
		     * A price entry with an optional quantity, currency and total; it is nested inside
		     * PlaceRecord and used only for its prices list.
		     */
		    public static final class CurrencyAmount extends com.google.protobuf.nano.ExtendableMessageNano<CurrencyAmount> {
		        private static volatile CurrencyAmount[] cachedEmpty;
		        
		        public Integer quantity = null;
		        public DataTypesProto.Currency currency = null;
		        public Long total = null;

		        @Override
		        public MessageNano mergeFrom(
		                com.google.protobuf.nano.CodedInputByteBufferNano input)
		                throws IOException {
		            return readFrom(input);
		        }

		        
		        /**
		         * Same lazy, double-checked creation of a shared empty array, used by
		         * PlaceRecord's constructor and clear().
		         */
		        public static CurrencyAmount[] emptyArray() {
		            // Lazily initializes the empty array
		            if (cachedEmpty == null) {
		                synchronized (InternalNano.LAZY_INIT_LOCK) {
		                    if (cachedEmpty == null) {
		                        cachedEmpty = new CurrencyAmount[0];
		                    }
		                }
		            }
		            return cachedEmpty;
		        }
		        public CurrencyAmount() {
		            clear();
		        }

		        public CurrencyAmount clear() {
		            quantity = null;
		            currency = null;
		            total = null;
		            unknownFieldData = null;
		            cachedSize = -1;
		            return this;
		        }

		        @Override
		        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
		                throws IOException {
		            if (quantity != null) {
		                output.writeInt32(1, quantity);
		            }
		            if (currency != null) {
		                output.writeMessage(2, currency);
		            }
		            if (total != null) {
		                // total is written as an int64 varint at field 3, and computeInt64Size in
		                // computeSerializedSize must use the same field number and type.
		                output.writeInt64(3, total);
		            }
		            super.writeTo(output);
		        }

		        @Override
		        protected int computeSerializedSize() {
		            int size = super.computeSerializedSize();
		            if (quantity != null) {
		                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, quantity);
		            }
		            if (currency != null) {
		                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, currency);
		            }
		            if (total != null) {
		                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt64Size(3, total);
		            }
		            return size;
		        }

		        public CurrencyAmount readFrom(
		                com.google.protobuf.nano.CodedInputByteBufferNano input)
		                throws IOException {
		            while (true) {
		                final int tag = input.readTag();
		                // 8 is field 1 varint, 18 is field 2 length-delimited and 24 is field 3
		                // varint: 3 << 3 | 0 = 24.
		                switch (tag) {
		                	case 0:
		                		return this;
		                	default:
		                		if (!storeUnknownField(input, tag)) {
		                			return this;
		                		}
		                		break;
		                	case 8:
		                		this.quantity = Integer.valueOf(input.readInt32());
		                		break;
		                	case 18:
		                		if (this.currency == null) {
		                			this.currency = new DataTypesProto.Currency();
		                		}
		                		input.readMessage(this.currency);
		                		break;
		                	case 24:
		                		// Reads the full 64-bit varint into total; as the last case,
		                		// falling out of the switch acts as a break.
		                		this.total = Long.valueOf(input.readInt64());
		                }
		            }
		        }
		    }
		}
	}
	
}
