/*
 * Checks two file helpers: Base64Decoder turns Base64 bytes into raw bytes, and Md5Calculator
 * hashes a file's contents. Md5Calculator reads from a map that must be installed with setCache
 * before the first computeMd5 call.
 */
package com.rentatec.navigator_select.service.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodesBase64WithPaddingAndSkipsInvalidCharacters() throws Exception {
        // Four characters with no padding decode to three bytes. In the next case the newline is
        // skipped, and one or two '=' end a group early, giving two bytes or one.
        assertArrayEquals("Man".getBytes("US-ASCII"), Base64Decoder.decode("TWFu".getBytes("US-ASCII")));
        assertArrayEquals("Ma".getBytes("US-ASCII"), Base64Decoder.decode("TW\nE=".getBytes("US-ASCII")));
        assertArrayEquals("M".getBytes("US-ASCII"), Base64Decoder.decode("TQ==".getBytes("US-ASCII")));
        // Padding alone yields an empty array rather than an error.
        assertEquals(0, Base64Decoder.decode("====".getBytes("US-ASCII")).length);
    }

    @Test
    public void md5OfAFileIsComputedOnceThenTakenFromTheCache() throws Exception {
        File file = folder.newFile("region.map");
        FileOutputStream out = new FileOutputStream(file);
        out.write("a".getBytes("US-ASCII"));
        out.close();
        HashMap<String, String> cache = new HashMap<String, String>();
        Md5Calculator.setCache(cache);

        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Calculator.computeMd5(file));
        // The cache is keyed by the bare file name, so overwriting that entry changes the answer
        // without touching the file.
        cache.put("region.map", "cached");
        assertEquals("cached", Md5Calculator.computeMd5(file));
        // A file that does not exist yields an empty string instead of an exception.
        assertEquals("", Md5Calculator.computeMd5(new File(folder.getRoot(), "missing.map")));
    }
}
