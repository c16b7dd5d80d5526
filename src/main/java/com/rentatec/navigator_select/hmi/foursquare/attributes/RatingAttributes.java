/*
 * Reads and writes rating values in a Place's attribute Bundle under fixed keys. The getters
 * return 0 when the place, its bundle or the key is missing, because Bundle.getFloat and getInt
 * default to 0. Only hasRating can tell a missing rating from a stored 0. The setter and hasRating
 * use the bundle without null checks, so they need a non-null place.
 */
package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.os.Bundle;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

public class RatingAttributes {
	private static final String ATTR_RATING = "android.location.Rating";
	
	/**
	 * This key is public but has no setter in this class, so the star count is written elsewhere.
	 */
	public static final String ATTR_RATING_STARS = "android.location.Rating.Stars";
	
	public static float getRating(Place place) {
        Bundle attributes;
        float rating = 0.0f;
        if (place != null) {
            attributes = place.getAttributes();
            if (attributes != null) {
                rating = attributes.getFloat(ATTR_RATING);
            }
        }
        
        return rating;
    }
    
    public static void setRating(Place place, float rating) {
        place.getAttributes().putFloat(ATTR_RATING, rating);
    }
    
    public static boolean hasRating(Place place) {
        return place.getAttributes().containsKey(ATTR_RATING);
    }
    
    public static int getRatingStars(Place place) {
        Bundle attributes;
        int ratingStars = 0;
        if (place != null) {
            attributes = place.getAttributes();
            if (attributes != null) {
                ratingStars = attributes.getInt(ATTR_RATING_STARS);
            }
        }
        
        return ratingStars;
    }
}
