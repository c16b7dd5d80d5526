package com.rentatec.navigator_select.util;

import android.content.Context;
import android.database.Cursor;

import com.rentatec.navigator_select.provider.NaviContract;

/**
 * Looks up the stored home (slot 1) and work (slot 2) addresses in the favourites table, the same
 * rows that NaviApp.getHomeLocationById reads.
 */
public class AddressLookup {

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
