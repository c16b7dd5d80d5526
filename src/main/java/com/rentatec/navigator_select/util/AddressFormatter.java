package com.rentatec.navigator_select.util;

import android.text.TextUtils;

import com.rentatec.nk.iface.NK_ILocation;

/**
 * The two text lines that show a location in lists: street and house number, then post code and
 * city; a POI or a given name comes first instead.
 */
public class AddressFormatter {

    public static String[] formatAddress(NK_ILocation location) {
        String street = join(location.getStreetName(), location.getHouseNumber(), " ");
        String city = join(location.getPostCode(), location.getCityName(), " ");
        if (!TextUtils.isEmpty(location.getPoiName())) {
            return new String[] { location.getPoiName(), join(street, city, ", ") };
        }
        return TextUtils.isEmpty(street) ? new String[] { city, "" } : new String[] { street, city };
    }

    public static String[] formatAddressWithName(NK_ILocation location, String name) {
        String[] address = formatAddress(location);
        return new String[] { name, join(address[0], address[1], ", ") };
    }

    private static String join(String first, String second, String separator) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + separator + second;
    }
}
