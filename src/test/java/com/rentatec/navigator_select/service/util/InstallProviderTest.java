/*
 * Exercises InstallProvider through an Android ContentResolver under Robolectric, using rows of
 * file name, checksum and download flag. Rows are inserted and read back through the row URI that
 * insert returns, then updated and deleted by selection. A URI with an unknown table path is
 * rejected.
 */
package com.rentatec.navigator_select.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallProviderTest {

    private static final Uri CONTENT_LIST = Uri.parse("content://com.rentatec.cruiser.provider.install_provider/contentlist");

    @Test
    public void storesAndSelectsInstalledItemsById() {
        // The provider must be registered under this authority before the resolver can route
        // CONTENT_LIST requests to it.
        Robolectric.setupContentProvider(InstallProvider.class, "com.rentatec.cruiser.provider.install_provider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues germany = new ContentValues();
        germany.put("file_name", "germany.map");
        germany.put("md5_sum", "0cc175b9c0f1b6a831c399e269772661");
        resolver.insert(CONTENT_LIST, germany);
        ContentValues france = new ContentValues();
        france.put("file_name", "france.map");
        // insert returns the URI of the new row, which later narrows query and delete to that row.
        Uri franceUri = resolver.insert(CONTENT_LIST, france);

        Cursor one = resolver.query(franceUri, new String[] { "file_name", "downloaded" }, null, null, null);
        assertEquals(1, one.getCount());
        one.moveToFirst();
        assertEquals("france.map", one.getString(0));
        // downloaded was never set for france, so it reads back as 0.
        assertEquals(0, one.getInt(1));
        one.close();

        ContentValues done = new ContentValues();
        done.put("downloaded", 1);
        assertEquals(1, resolver.update(CONTENT_LIST, done, "file_name = ?", new String[] { "germany.map" }));
        // Only france can match here, because germany was just marked downloaded.
        assertEquals(1, resolver.delete(franceUri, "downloaded = ?", new String[] { "0" }));
        // Only germany should be left with downloaded = 1.
        Cursor rest = resolver.query(CONTENT_LIST, null, "downloaded = ?", new String[] { "1" }, null);
        assertEquals(1, rest.getCount());
        rest.close();

        try {
            // A path other than contentlist makes the provider throw
            // UnsupportedOperationException.
            resolver.query(Uri.parse("content://com.rentatec.cruiser.provider.install_provider/other"), null, null, null, null);
            fail("unknown table");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
