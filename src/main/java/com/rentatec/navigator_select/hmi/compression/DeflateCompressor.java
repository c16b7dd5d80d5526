package com.rentatec.navigator_select.hmi.compression;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Compresses a string with java.util.zip.Deflater, producing zlib-wrapped deflate output.
 */
public class DeflateCompressor {

    public static byte[] compress(String string) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setStrategy(Deflater.DEFAULT_STRATEGY);
        deflater.setLevel(Deflater.DEFAULT_COMPRESSION);
        deflater.setInput(string.getBytes("UTF-8"));
        deflater.finish();
        // Worked example: the bytes {104, -5} give "104-5", so the buffer is 5 bytes.
        byte[] packedData = new byte[encodedLength(string.getBytes())];
        int deflatedLength = deflater.deflate(packedData);
        deflater.end();
        // Only one deflate call is made, and the result is trimmed to the bytes that call wrote.
        byte[] returnable = new byte[deflatedLength];
        System.arraycopy(packedData, 0, returnable, 0, deflatedLength);
        return returnable;
    }

    // length of the bytes written out as decimal numbers, used as the buffer size
    private static int encodedLength(byte[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            stringBuilder.append(array[i]);
        }

        return stringBuilder.length();
    }
}
