package com.rentatec.navigator_select.util.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the postal address of a contact that another app asked to navigate to. The subclass for the
 * device's contacts API is loaded by name (ViewContactAccessorNewApi, ViewContactAccessorOldApi).
 */
public abstract class ViewContactAccessor {

    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the contact's address as a geo URI "geo:0,0?q=<address>", or a geo URI without a
     * query when the contact has no address.
     */
    public Uri getAdressFromPublicIntent(Uri contactUri) {
        String address = null;
        Cursor cursor = queryAddress(contactUri);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    address = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return Uri.parse(address == null ? "geo:0,0" : "geo:0,0?q=" + Uri.encode(address));
    }

    /** A cursor whose first column is the formatted postal address of the contact. */
    protected abstract Cursor queryAddress(Uri contactUri);
}
