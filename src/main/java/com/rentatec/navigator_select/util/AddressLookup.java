package com.rentatec.navigator_select.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rentatec.navigator_select.provider.NaviContract;

/**
 * Looks up the stored home (slot 1) and work (slot 2) addresses in the favourites table, the same
 * rows that NaviApp.getHomeLocationById reads.
 */
public class AddressLookup {

    /** The stored home or work address becomes a plain favourite, so that a new one can take the slot. */
    public static void reset(Context context, int slot) {
        ContentValues values = new ContentValues();
        values.put("home", 0);
        context.getContentResolver().update(NaviContract.Favourites.CONTENT_URI, values, "home = ?",
                new String[] { String.valueOf(slot) });
    }

    public static boolean isAddressSet(Context context, int slot) {
        final Cursor cursor = context.getContentResolver().query(NaviContract.Favourites.CONTENT_URI,
                new String[] { "geo_item" }, "home = ?", new String[] { String.valueOf(slot) }, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
