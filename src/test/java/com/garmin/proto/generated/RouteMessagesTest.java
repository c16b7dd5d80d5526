/*
 * Round-trips nano protobuf messages from RouteMessages through bytes and checks which values
 * survive. In the response test, repeated fields keep their order, a null array entry is not
 * written, and a negative int and a 64-bit total come back intact. The request test shows mode 1
 * surviving while mode 2 reads back as null, with the other fields of the same message still
 * parsed.
 */
package com.garmin.proto.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class RouteMessagesTest {

    @Test
    public void responseKeepsItsItemsPlacesAndPrices() throws Exception {
        RouteMessages.ResponseMessage response = new RouteMessages.ResponseMessage();
        response.statusCode = 0;
        RouteMessages.ResponseMessage.ResponseItem first = new RouteMessages.ResponseMessage.ResponseItem();
        first.label = "first";
        RouteMessages.ResponseMessage.ResponseItem second = new RouteMessages.ResponseMessage.ResponseItem();
        second.number = -2;
        // The null element is not written, so the read array has two entries and second moves up
        // to index 1.
        response.items = new RouteMessages.ResponseMessage.ResponseItem[] {first, null, second};
        RouteMessages.ResponseMessage.PlaceRecord place = new RouteMessages.ResponseMessage.PlaceRecord();
        place.name = "Station";
        RouteMessages.ResponseMessage.PlaceRecord.CurrencyAmount price = new RouteMessages.ResponseMessage.PlaceRecord.CurrencyAmount();
        // 5000000000 is above the int range, so reading it back unchanged shows the total is
        // carried as a 64-bit value.
        price.total = 5000000000L;
        // The same price object listed twice is written twice and read back as two separate
        // entries.
        place.prices = new RouteMessages.ResponseMessage.PlaceRecord.CurrencyAmount[] {price, price};
        response.places = new RouteMessages.ResponseMessage.PlaceRecord[] {place};

        RouteMessages.ResponseMessage read = RouteMessages.ResponseMessage.parseFrom(MessageNano.toByteArray(response));
        assertEquals(0, (int) read.statusCode);
        assertEquals(2, read.items.length);
        assertEquals("first", read.items[0].label);
        assertEquals(-2, (int) read.items[1].number);
        assertEquals("Station", read.places[0].name);
        assertEquals(2, read.places[0].prices.length);
        assertEquals(5000000000L, (long) read.places[0].prices[1].total);
    }

    @Test
    public void requestDropsAModeOtherThanZeroOrOne() throws Exception {
        RouteMessages.RequestEnvelope envelope = new RouteMessages.RequestEnvelope();
        envelope.request = new RouteMessages.RequestMessage();
        envelope.request.query = "bus";
        envelope.request.enabled = true;
        envelope.request.mode = 1;
        // mergeFrom into a fresh envelope reads the bytes back without touching the original
        // message.
        RouteMessages.RequestEnvelope read = MessageNano.mergeFrom(new RouteMessages.RequestEnvelope(), MessageNano.toByteArray(envelope));
        assertEquals(1, (int) read.request.mode);
        assertEquals("bus", read.request.query);

        envelope.request.mode = 2;
        read = MessageNano.mergeFrom(new RouteMessages.RequestEnvelope(), MessageNano.toByteArray(envelope));
        // Mode 2 reads back as null, unset, yet enabled is still true, so only that one field is
        // lost and the rest of the request is read.
        assertNull(read.request.mode);
        assertEquals(true, read.request.enabled);
    }
}
