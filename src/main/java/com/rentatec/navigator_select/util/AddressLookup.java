package com.rentatec.navigator_select.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;

import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_Coordinates;

import java.io.IOException;
import java.util.List;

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

    /**
     * The name of the place at the coordinates from the system geocoder (a feature such as a
     * building or park, else the town); null when there is none or the geocoder is unavailable.
     */
    public static String getPlaceName(Activity activity, NK_Coordinates coordinates) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(activity).getFromLocation(coordinates.getLatitude(),
                    coordinates.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            return address.getFeatureName() != null ? address.getFeatureName() : address.getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
