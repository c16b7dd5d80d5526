package com.rentatec.navigator_select.hmi.compression;

import java.io.ByteArrayOutputStream;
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
        ByteArrayOutputStream packedData = new ByteArrayOutputStream();
        byte[] buffer = new byte[encodedLength(string.getBytes()) + 64];
        while (!deflater.finished()) {
            packedData.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return packedData.toByteArray();
    }

    // length of the bytes written out as decimal numbers, used (with room for the header) as the size of each deflated chunk
    private static int encodedLength(byte[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            stringBuilder.append(array[i]);
        }

        return stringBuilder.length();
    }
}
