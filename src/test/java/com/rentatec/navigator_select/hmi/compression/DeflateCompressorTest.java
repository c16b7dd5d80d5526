/*
 * Checks that DeflateCompressor.compress yields a complete deflate stream. Each test inflates its
 * output with java.util.zip.Inflater and requires the stream to be finished and to decode, as
 * UTF-8, to the input text.
 */
package com.rentatec.navigator_select.hmi.compression;

import static org.junit.Assert.assertEquals;

import java.util.zip.Inflater;

import org.junit.Test;

public class DeflateCompressorTest {

    @Test
    public void compressedStringInflatesBackToTheSameText() throws Exception {
        String text = "{\"route\":\"Berlin - Hamburg\",\"via\":[\"Potsdam\",\"Wittenberge\"],\"km\":289}";

        byte[] packed = DeflateCompressor.compress(text);

        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        byte[] out = new byte[1024];
        int length = inflater.inflate(out);
        // finished() is true only once the end-of-stream marker has been read, so a stream that
        // was merely flushed would fail here.
        assertEquals(true, inflater.finished());
        assertEquals(text, new String(out, 0, length, "UTF-8"));
    }

    @Test
    public void shortAndEmptyTextsAreWhole() throws Exception {
        // The empty string must still give a finished stream, one that inflates to zero bytes.
        for (String text : new String[] { "A7", "" }) {
            Inflater inflater = new Inflater();
            inflater.setInput(DeflateCompressor.compress(text));
            byte[] out = new byte[64];
            int length = inflater.inflate(out);
            assertEquals(text, true, inflater.finished());
            assertEquals(text, new String(out, 0, length, "UTF-8"));
        }
    }
}
