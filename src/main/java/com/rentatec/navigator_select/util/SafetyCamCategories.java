package com.rentatec.navigator_select.util;

import android.content.ContentResolver;
import android.database.Cursor;

import com.rentatec.navigator_select.provider.NaviContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The kernel's safety camera (POI warner) categories, collected from the POI catalog, and the ones
 * the app hid on the map.
 */
public class SafetyCamCategories {

    public static final List<Integer> SAFETY_CAM_CATEGORIES = new ArrayList<Integer>();

    /** The POI selection leaves the safety camera categories alone: their own setting shows them. */
    public static final List<Integer> EXCLUDED_CATEGORIES = SAFETY_CAM_CATEGORIES;

    public static final List<Integer> hiddenCategoryIds = new ArrayList<Integer>();

    public static void markHidden(int categoryId) {
        if (!hiddenCategoryIds.contains(categoryId)) {
            hiddenCategoryIds.add(categoryId);
        }
    }

    /** The direct-access POI categories the user keeps (table direct_access). */
    public static Cursor queryDirectAccess(ContentResolver resolver) {
        return resolver.query(NaviContract.DirectAccess.CONTENT_URI, null, null, null, null);
    }
}
