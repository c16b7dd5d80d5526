package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.os.Bundle;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

import java.util.ArrayList;

/**
 * Static helpers that keep Foursquare venue data in a Place's attribute Bundle under "social."
 * keys. Getters accept a null place or null attributes and fall back to a default. Setters and the
 * has checks call getAttributes() directly, so the place must be non-null and must have
 * attributes.
 */
public class SocialAttributes {
	// Fields
    /** The social description associated with the place. */
    static final String ATTR_SOCIAL_DESC = "social.description";
    /** The social Url associated with the place. */
    static final String ATTR_SOCIAL_URL = "social.url";
    /** The social link associated with the place. */
    static final String ATTR_SOCIAL_LINK = "social.link";
    /** The social network Id associated with the place. */
    static final String ATTR_SOCIAL_NETWORK_ID = "social.networkId";
    /** The social number of checkins associated with the place. */
    static final String ATTR_SOCIAL_CHECKINS = "social.checkins";
    /** The social number of users associated with the place. */
    static final String ATTR_SOCIAL_USERS = "social.users";
    /** The social number of likes associated with the place. */
    static final String ATTR_SOCIAL_LIKES = "social.likes";
    /** The social number of patrons here now associated with the place */
    static final String ATTR_SOCIAL_HERE_NOW = "social.herenow";
    /** The social number of friends here now associated with the place. */
    static final String ATTR_SOCIAL_FRIENDS_HERE = "social.friendsHere";
    /** The social list of users here now associated with the place. */
    static final String ATTR_SOCIAL_USERS_HERE_NOW = "social.usersHereNow";
    /** The category associated with the place. */
    static final String ATTR_SOCIAL_CATEGORY = "social.category";
    /** The iconUrl associated with the place. */
    static final String ATTR_SOCIAL_ICON_URL = "social.iconUrl";
    /** The twitter handle associated with the place. */
    static final String ATTR_SOCIAL_TWITTER = "social.twitter";
    /** The "special" message associated with the place. */
    static final String ATTR_SOCIAL_SPECIAL_MSG = "social.special_message";
    /** The "special" title associated with the place. */
    static final String ATTR_SOCIAL_SPECIAL_TITLE = "social.special_title";
    /** The "recommendation" associated with the place. */
    static final String ATTR_SOCIAL_RECOMMENDATION = "social.recommendation";
    /** The menu Url associated with the place. */
    static final String ATTR_SOCIAL_MENU_URL = "social.menuUrl";
    /** The been here count associated with the place. */
    static final String ATTR_SOCIAL_BEEN_HERE = "social.beenHere";
    /** The mayor information associated with the place. */
    static final String ATTR_SOCIAL_MAYOR = "social.mayor";
    /** The tip associated with the place. */
    static final String ATTR_SOCIAL_TIP = "social.tip";
    
    /**
     * Return the description field of this location.
     *
     * @return The description field of this location, or null.
     */
    public static String getSocialDescription(Place location) {
        Bundle attributes;
        // String getters return null when the place, its attributes or the key is missing. They
        // also return null when the key holds a value of another type, since Bundle getters return
        // the default on a type mismatch.
        String description = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
                description = attributes.getString(ATTR_SOCIAL_DESC);
            }
        }
        
        return description;
    }
    
    /**
     * Set the description field of this location.
     */
    public static void setSocialDescription(Place location, String description) {
        // Storing null keeps the key present, but getSocialDescription then returns null and
        // hasSocialDescription reports false.
        location.getAttributes().putString(ATTR_SOCIAL_DESC, description);
    }
    
    /**
     * Return true if this location has a social description field.
     *
     * @return true if this has a social description field.
     */
    public static boolean hasSocialDescription(Place location) {
        // An empty string counts as no description, so this can be false while the key exists.
        // DescriptionAttributes.hasDescription, by contrast, only checks for the key. A null place
        // gives false.
        boolean hasSocialDesc = false;
        
        if (location != null) {
            String desc = location.getAttributes().getString(ATTR_SOCIAL_DESC);
            if (desc != null && desc.length() > 0) {
            	hasSocialDesc = true;
            }
        }
        
        return hasSocialDesc;
    }
    
    /**
     * Return the socialUrl field of this location.
     *
     * @return The socialUrl field of this location, or null.
     */
    public static String getSocialUrl(Place location) {
    	Bundle attributes;
    	String socialUrl = null;
    	if (location != null) {
    		attributes = location.getAttributes();
    		if (attributes != null) {
    			socialUrl = attributes.getString(ATTR_SOCIAL_URL);
    		}
    	}
    	
    	return socialUrl;
    }
    
    /**
     * Set the socialUrl field of this location.
     */
    public static void setSocialUrl(Place location, String socialUrl) {
    	location.getAttributes().putString(ATTR_SOCIAL_URL, socialUrl);
    }
    
    /**
     * Return true if this location has a social url field.
     *
     * @return true if this has a social url field.
     */
    public static boolean hasSocialUrl(Place location) {
    	// Same rule as hasSocialDescription: a null place, a missing key, or a null or empty
    	// string all give false.
    	boolean hasSocialDesc = false;
    	
    	if (location != null) {
    		String url = location.getAttributes().getString(ATTR_SOCIAL_URL);
    		if (url != null && url.length() > 0) {
    			hasSocialDesc = true;
    		}
    	}
    	
    	return hasSocialDesc;
    }
    
    /**
     * Set the socialLink field of this location.
     */
    public static void setSocialLink(Place location, String socialLink) {
        location.getAttributes().putString(ATTR_SOCIAL_LINK, socialLink);
    }
    
    /**
     * Return the network Id field of this location.
     *
     * @return The networkId field of this location, or null.
     */
    public static String getSocialNetworkId(Place location) {
        Bundle attributes;
        String networkId = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
                networkId = attributes.getString(ATTR_SOCIAL_NETWORK_ID);
            }
        }
        
        return networkId;
    }
    
    /**
     * Set the network Id field of this location.
     */
    public static void setSocialNetworkId(Place location, String networkId) {
        location.getAttributes().putString(ATTR_SOCIAL_NETWORK_ID, networkId);
    }
    
    /**
     * Return true if this location has a social network id.
     *
     * @return true if this has a network id.
     */
    public static boolean hasSocialNetworkId(Place location) {
        // True only for a non-empty id; an empty string is treated as no id.
        boolean hasNetworkId = false;
        
        if (location != null) {
            String networkId = location.getAttributes().getString(ATTR_SOCIAL_NETWORK_ID);
            if (networkId != null && networkId.length() > 0) {
            	hasNetworkId = true;
            }
        }
        
        return hasNetworkId;
    }
    
    /**
     * Returns true if this location has a network id.
     */
    public static boolean hasNetworkId(Place location) {
        // Gives exactly the result of hasSocialNetworkId.
        return hasSocialNetworkId(location);
    }
    
    /**
     * Return the number of checkins at this place.
     *
     * @return The number of checkins at this place.
     */
    public static int getSocialCheckins(Place location) {
        Bundle attributes;
        // -1 marks an unknown count. The containsKey check is needed because Bundle.getInt returns
        // 0 for a missing key, which would make no data look like zero checkins.
        int checkins = -1;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	if (attributes.containsKey(ATTR_SOCIAL_CHECKINS)) {
            		checkins = attributes.getInt(ATTR_SOCIAL_CHECKINS);	
            	}
            }
        }
        
        return checkins;
    }
    
    /**
     * Set the number of checkins at this place.
     */
    public static void setSocialCheckins(Place location, int checkins) {
        // A stored value of -1 reads back the same as no value at all.
        location.getAttributes().putInt(ATTR_SOCIAL_CHECKINS, checkins);
    }
    
    /**
     * Return the number of users at this place.
     *
     * @return The number of users at this place.
     */
    public static int getSocialUsers(Place location) {
        Bundle attributes;
        // Same -1 default as getSocialCheckins; a stored 0 still reads back as 0.
        int users = -1;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	if (attributes.containsKey(ATTR_SOCIAL_USERS)) {
            		users = attributes.getInt(ATTR_SOCIAL_USERS);   	
            	}
            }
        }
        
        return users;
    }
    
    /**
     * Set the number of users at this place.
     */
    public static void setSocialUsers(Place location, int users) {
        // Setting -1 makes getSocialUsers report the count as unknown.
        location.getAttributes().putInt(ATTR_SOCIAL_USERS, users);
    }
    
    /**
     * Return the number of likes at this place.
     *
     * @return The number of likes at this place.
     */
    public static int getSocialLikes(Place location) {
        Bundle attributes;
        // -1 when the like count is missing.
        int likes = -1;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	if (attributes.containsKey(ATTR_SOCIAL_LIKES)) {
            		likes = attributes.getInt(ATTR_SOCIAL_LIKES);
            	}
            }
        }
        
        return likes;
    }
    
    /**
     * Return the number of people at this place now.
     *
     * @return The number of people at this place now.
     */
    public static int getSocialHereNow(Place location) {
        Bundle attributes;
        // Defaults to 0, not -1 like the other counts, so a missing here-now value and a stored 0
        // both read as 0. The containsKey check does not change that.
        int hereNow = 0;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	if (attributes.containsKey(ATTR_SOCIAL_HERE_NOW)) {
            		hereNow = attributes.getInt(ATTR_SOCIAL_HERE_NOW);	
            	}
            }
        }
        
        return hereNow;
    }
    
    /**
     * Set the number of people at this place now.
     */
    public static void setSocialHereNow(Place location, int hereNow) {
        // A stored 0 cannot be told apart from no value by getSocialHereNow.
        location.getAttributes().putInt(ATTR_SOCIAL_HERE_NOW, hereNow);
    }
    
    /**
     * Return the number of friends at this place now.
     *
     * @return The number of friends at this place now.
     */
    public static int getSocialFriendsHere(Place location) {
        Bundle attributes;
        // -1 when missing, so an unknown friend count differs from zero friends.
        int friendsHere = -1;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	if (attributes.containsKey(ATTR_SOCIAL_FRIENDS_HERE)) {
            		friendsHere = attributes.getInt(ATTR_SOCIAL_FRIENDS_HERE);
            	}
            }
        }
        
        return friendsHere;
    }
    
    /**
     * Set the number of friends at this place now.
     */
    public static void setSocialFriendsHere(Place location, int friendsHere) {
        location.getAttributes().putInt(ATTR_SOCIAL_FRIENDS_HERE, friendsHere);
    }
    
    /**
     * Return the list of people at this place.
     *
     * @return The list of people at this place.
     */
    public static ArrayList<Bundle> getUsersHereNow(Place location) {
        Bundle attributes;
        ArrayList<Bundle> users = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
                // Null when no list is stored under the key.
                users = attributes.getParcelableArrayList(ATTR_SOCIAL_USERS_HERE_NOW);
            }
        }
        
        return users;
    }
    
    /**
     * Sets the list of people at this place.
     */
    public static void setUsersHereNow(Place location, ArrayList<Bundle> users) {
        // A null list is stored as is; getUsersHereNow then returns null.
        location.getAttributes().putParcelableArrayList(ATTR_SOCIAL_USERS_HERE_NOW, users);
    }
    
    /**
     * Return the main category for this place.
     *
     * @return The main category for this place.
     */
    public static String getSocialCategory(Place location) {
        Bundle attributes;
        String category = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	category = attributes.getString(ATTR_SOCIAL_CATEGORY);
            }
        }
        
        return category;
    }
    
    /**
     * Set the main category for this place.
     */
    public static void setSocialCategory(Place location, String category) {
        location.getAttributes().putString(ATTR_SOCIAL_CATEGORY, category);
    }
    
    /**
     * Return the icon url for this place category.
     *
     * @return The icon url for this place category.
     */
    public static String getSocialIconUrl(Place location) {
        Bundle attributes;
        String url = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	url = attributes.getString(ATTR_SOCIAL_ICON_URL);
            }
        }
        
        return url;
    }
    
    /**
     * Set the icon url for this place category.
     */
    public static void setSocialIconUrl(Place location, String url) {
        location.getAttributes().putString(ATTR_SOCIAL_ICON_URL, url);
    }
    
    /**
     * Sets the twitter handle for this place.
     */
    public static void setSocialTwitter(Place location, String twitter) {
        location.getAttributes().putString(ATTR_SOCIAL_TWITTER, twitter);
    }
    
    /**
     * Return the special message for this place. (Foursquare)
     *
     * @return The special message for this place. (Foursquare)
     */
    public static String getSocialSpecialMessage(Place location) {
        Bundle attributes;
        String message = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	message = attributes.getString(ATTR_SOCIAL_SPECIAL_MSG);
            }
        }
        
        return message;
    }
    
    /**
     * Set the special message for this place. (Foursquare)
     */
    public static void setSocialSpecialMessage(Place location, String message) {
        location.getAttributes().putString(ATTR_SOCIAL_SPECIAL_MSG, message);
    }
    
    /**
     * Return true if this location has a special message. (Foursquare)
     *
     * @return true if this has a special message. (Foursquare)
     */
    public static boolean hasSocialSpecialMessage(Place location) {
        boolean hasSpecialMessage = false;
        
        if (location != null) {
            String message = location.getAttributes().getString(ATTR_SOCIAL_SPECIAL_MSG);
            // An empty message counts as none.
            if (message != null && message.length() > 0) {
            	hasSpecialMessage = true;
            }
        }
        
        return hasSpecialMessage;
    }
    
    /**
     * Return the special title for this place. (Foursquare)
     *
     * @return The special title for this place. (Foursquare)
     */
    public static String getSocialSpecialTitle(Place location) {
        Bundle attributes;
        String title = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	title = attributes.getString(ATTR_SOCIAL_SPECIAL_TITLE);
            }
        }
        
        return title;
    }
    
    /**
     * Set the special title for this place. (Foursquare)
     */
    public static void setSocialSpecialTitle(Place location, String title) {
        location.getAttributes().putString(ATTR_SOCIAL_SPECIAL_TITLE, title);
    }
    
    /**
     * Return the recommendation for this place. (Foursquare)
     *
     * @return The recommendation for this place. (Foursquare)
     */
    public static String getSocialRecommendation(Place location) {
        Bundle attributes;
        String recommendation = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	recommendation = attributes.getString(ATTR_SOCIAL_RECOMMENDATION);
            }
        }
        
        return recommendation;
    }
    
    /**
     * Set the recommendation for this place. (Foursquare)
     */
    public static void setSocialRecommendation(Place location, String recommendation) {
        location.getAttributes().putString(ATTR_SOCIAL_RECOMMENDATION, recommendation);
    }
    
    /**
     * Return the menu url for this place. (Foursquare)
     *
     * @return The menu url for this place. (Foursquare)
     */
    public static String getSocialMenuUrl(Place location) {
        Bundle attributes;
        String menuUrl = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	menuUrl = attributes.getString(ATTR_SOCIAL_MENU_URL);
            }
        }
        
        return menuUrl;
    }
    
    /**
     * Set the menu url for this place. (Foursquare)
     */
    public static void setSocialMenuUrl(Place location, String menuUrl) {
        location.getAttributes().putString(ATTR_SOCIAL_MENU_URL, menuUrl);
    }
    
    /**
     * Set the been here count for this location. (Foursquare)
     */
    public static void setSocialBeenHere(Place location, int beenHereCount) {
        location.getAttributes().putInt(ATTR_SOCIAL_BEEN_HERE, beenHereCount);
    }
    
    /**
     * Return the mayor information for this place. (Foursquare)
     *
     * @return The mayor information for this place. (Foursquare)
     */
    public static Bundle getSocialMayor(Place location) {
        Bundle attributes;
        Bundle mayor = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	// Null when setSocialMayorName last wrote this key, because both share
            	// ATTR_SOCIAL_MAYOR and a String is not a Bundle.
            	mayor = attributes.getBundle(ATTR_SOCIAL_MAYOR);
            }
        }
        
        return mayor;
    }
    
    /**
     * Set the mayor information for this place. (Foursquare)
     */
    public static void setSocialMayor(Place location, Bundle mayor) {
        // Replaces any mayor name written by setSocialMayorName under the same key.
        location.getAttributes().putBundle(ATTR_SOCIAL_MAYOR, mayor);
    }
    
    /**
     * Set the mayor name for this location. (Foursquare)
     */
    public static void setSocialMayorName(Place location, String mayorName) {
        // Shares ATTR_SOCIAL_MAYOR with setSocialMayor, so whichever runs last replaces the
        // other's value. After this call only a String is stored and getSocialMayor yields null.
        location.getAttributes().putString(ATTR_SOCIAL_MAYOR, mayorName);
    }
    
    /**
     * Return the tip for this place. (Foursquare)
     *
     * @return The tip for this place. (Foursquare)
     */
    public static String getSocialTip(Place location) {
        Bundle attributes;
        String tip = null;
        if (location != null) {
            attributes = location.getAttributes();
            if (attributes != null) {
            	tip = attributes.getString(ATTR_SOCIAL_TIP);
            }
        }
        
        return tip;
    }
    
    /**
     * Set the tip for this place. (Foursquare)
     */
    public static void setSocialTip(Place location, String tip) {
        location.getAttributes().putString(ATTR_SOCIAL_TIP, tip);
    }
}
