package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.os.Bundle;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

public class DescriptionAttributes {
	private static final String ATTR_DESCRIPTION = "place.description";
	
	/**
	 * Returns null for a null place, null attributes or a missing key.
	 */
	public static String getDescription(Place place) {
        Bundle attributes;
        String description = null;
        if (place != null) {
            attributes = place.getAttributes();
            if (attributes != null) {
                description = attributes.getString(ATTR_DESCRIPTION);
            }
        }
        
        return description;
    }
	
	/**
     * Return true if this location has a description field.
     *
     * @return true if this has a description field.
     */
    public static boolean hasDescription(Place place) {
        // Only the key is checked, so an empty or null stored value still counts. Null attributes
        // are not guarded, unlike getDescription.
        return (place != null) ? place.getAttributes().containsKey(ATTR_DESCRIPTION) : false;
    }
}
