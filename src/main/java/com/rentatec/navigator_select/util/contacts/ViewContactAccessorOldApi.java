package com.rentatec.navigator_select.util.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

/**
 * Contact addresses through the Contacts provider of Android 1.x. The URI is a contact method row.
 */
@SuppressWarnings("deprecation")
public class ViewContactAccessorOldApi extends ViewContactAccessor {

    @Override
    protected Cursor queryAddress(Uri contactUri) {
        return activity.getContentResolver().query(contactUri,
                new String[] { Contacts.ContactMethods.DATA },
                Contacts.ContactMethods.KIND + "=?",
                new String[] { Integer.toString(Contacts.KIND_POSTAL) }, null);
    }
}
