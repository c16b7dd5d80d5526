/*
 * Resolves a contact URI to a cursor of formatted postal addresses, either by querying a postal
 * row directly or by looking up the contact and querying all its postal rows by contact id.
 */
package com.rentatec.navigator_select.util.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/**
 * Contact addresses through ContactsContract (Android 2.0 and later). The URI is a postal address
 * row, a contact or a contact lookup URI.
 */
public class ViewContactAccessorNewApi extends ViewContactAccessor {

    @Override
    protected Cursor queryAddress(Uri contactUri) {
        String[] projection = { StructuredPostal.FORMATTED_ADDRESS };
        // getType tells a single postal address row apart from contact and lookup URIs.
        if (StructuredPostal.CONTENT_ITEM_TYPE.equals(activity.getContentResolver().getType(contactUri))) {
            return activity.getContentResolver().query(contactUri, projection, null, null, null);
        }
        Uri contact = ContactsContract.Contacts.lookupContact(activity.getContentResolver(), contactUri);
        // When lookupContact can't resolve the URI, the null result becomes a geo URI without a
        // query in the base class.
        if (contact == null) {
            return null;
        }
        return activity.getContentResolver().query(StructuredPostal.CONTENT_URI, projection,
                StructuredPostal.CONTACT_ID + "=?",
                new String[] { Long.toString(android.content.ContentUris.parseId(contact)) }, null);
    }
}
