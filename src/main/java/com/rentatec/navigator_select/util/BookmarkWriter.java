package com.rentatec.navigator_select.util;

import android.content.ContentValues;
import android.net.Uri;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_ILocation;

/**
 * Stores a location under a name in the favourites table; home 1 marks it as the home address,
 * 2 as the work address, 0 as a plain favourite (the slots AddressLookup reads).
 */
public class BookmarkWriter {

    private final NaviApp app;
    private final NK_ILocation location;
    private final String name;
    private final int home;

    public BookmarkWriter(NaviApp app, NK_ILocation location, String name, int home) {
        this.app = app;
        this.location = location;
        this.name = name;
        this.home = home;
    }

    /** Returns the new row's URI. */
    public Uri save() {
        ContentValues values = new ContentValues();
        values.put("geo_item", app.targetBytesFor(location));
        values.put("name", name);
        values.put("home", home);
        return app.getContentResolver().insert(NaviContract.Favourites.CONTENT_URI, values);
    }
}
