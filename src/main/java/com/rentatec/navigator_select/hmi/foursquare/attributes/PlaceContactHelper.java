package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.location.Address;
import android.text.TextUtils;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

/**
 * The contact facts of a place in its attribute bundle: the contact address (with the phone number)
 * and the phone number as the network formats it, e-mail, opening hours, web site and info page.
 */
public class PlaceContactHelper {
	private static final String ATTR_CONTACT_ADDRESS = "android.location.Contact.Address";
	private static final String ATTR_FORMATTED_PHONE = "android.location.Contact.FormattedPhone";

	public static void setContactAddress(Place location, Address address) {
		location.getAttributes().putParcelable(ATTR_CONTACT_ADDRESS, address);
	}

	/** The contact address, which also carries the phone number; null when there is none. */
	public static Address getPhoneInfo(Place location) {
		return location.getAttributes().getParcelable(ATTR_CONTACT_ADDRESS);
	}

	public static boolean hasPhone(Place location) {
		Address address = getPhoneInfo(location);
		return address != null && !TextUtils.isEmpty(address.getPhone());
	}

	public static void setFormattedPhone(Place location, String phone) {
		location.getAttributes().putString(ATTR_FORMATTED_PHONE, phone);
	}

	public static String getFormattedPhone(Place location) {
		return location.getAttributes().getString(ATTR_FORMATTED_PHONE);
	}

	// The members that were PlaceContactHelper2's: e-mail, opening hours, web site and info page
	private static final String ATTR_EMAIL = "android.location.Contact.Email";
	private static final String ATTR_HOURS = "android.location.Contact.Hours";
	private static final String ATTR_URL = "android.location.Contact.Url";
	private static final String ATTR_INFO_URL = "android.location.Contact.InfoUrl";

	public static boolean hasEmail(Place location) {
		return !TextUtils.isEmpty(getEmail(location));
	}

	public static String getEmail(Place location) {
		return location.getAttributes().getString(ATTR_EMAIL);
	}

	public static boolean hasHours(Place location) {
		return !TextUtils.isEmpty(getHours(location));
	}

	public static String getHours(Place location) {
		return location.getAttributes().getString(ATTR_HOURS);
	}

	public static boolean hasUrl(Place location) {
		return !TextUtils.isEmpty(getUrl(location));
	}

	public static String getUrl(Place location) {
		return location.getAttributes().getString(ATTR_URL);
	}

	public static String getInfoUrl(Place location) {
		return location.getAttributes().getString(ATTR_INFO_URL);
	}
}
