/*
 * Stores a place's thumbnail Bitmap in its attribute Bundle under one key. getThumbnail returns
 * null when the key is absent, and both methods need a non-null place.
 */
package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.graphics.Bitmap;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

public class ThumbnailAttributes {
    // Thumbnail
    public static final String ATTR_THUMB_NAIL = "com.garmin.android.locatoin.attributes.Thumbnail";
    
    public static Bitmap getThumbnail(Place location) {
        return (Bitmap) location.getAttributes().getParcelable(ATTR_THUMB_NAIL);
    }
    
    public static boolean hasThumbnail(Place location) {
        return location.getAttributes().containsKey(ATTR_THUMB_NAIL);
    }
}
