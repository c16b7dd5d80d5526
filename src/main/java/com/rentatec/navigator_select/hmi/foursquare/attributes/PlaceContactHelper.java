package com.rentatec.navigator_select.hmi.foursquare.attributes;

import android.location.Address;
import android.text.TextUtils;

import com.rentatec.navigator_select.hmi.foursquare.location.Place;

/**
 * The contact facts of a place in its attribute bundle: the contact address (with the phone number)
 * and the phone number as the network formats it.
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
}
