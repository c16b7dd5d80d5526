package com.rentatec.navigator_select.hmi.foursquare.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rentatec.navigator_select.hmi.foursquare.attributes.PlaceContactHelper;

import java.util.Locale;

/**
 * A place of a social network (a Foursquare venue): its position in degrees, its name, and the
 * network's further facts in an attribute bundle that the *Attributes helpers read and write. It
 * travels to other screens in an intent extra or argument under EXTRA_PLACE.
 */
public class Place implements Parcelable {

    public enum PlaceType {
        FOURSQUARE, FACEBOOK
    }

    public static final String EXTRA_PLACE = "com.garmin.android.location.Place";

    private final PlaceType type;
    private final double lat;
    private final double lon;
    private String name;
    private final Bundle attributes;

    public Place(PlaceType type, double lat, double lon) {
        this(type, lat, lon, null, new Bundle());
    }

    private Place(PlaceType type, double lat, double lon, String name, Bundle attributes) {
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        this.attributes = attributes;
    }

    public static boolean hasPlaceAttached(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_PLACE);
    }

    public static Place getFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public PlaceType getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /** The latitude as a decimal number with a point, for requests. */
    public String getDecimalLat() {
        return String.format(Locale.US, "%.6f", lat);
    }

    public String getDecimalLon() {
        return String.format(Locale.US, "%.6f", lon);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bundle getAttributes() {
        return attributes;
    }

    /** The address lines of the contact address: street, then post code and city, then country. */
    public String getDisplayString(Context context) {
        Address address = PlaceContactHelper.getPhoneInfo(this);
        if (address == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        appendLine(text, address.getThoroughfare());
        appendLine(text, join(address.getPostalCode(), address.getLocality()));
        appendLine(text, address.getCountryName());
        return text.toString();
    }

    /** The phone number as the network formats it for display, else as the contact gives it. */
    public String getDisplayPhone() {
        String formatted = PlaceContactHelper.getFormattedPhone(this);
        if (!TextUtils.isEmpty(formatted)) {
            return formatted;
        }
        Address address = PlaceContactHelper.getPhoneInfo(this);
        return address != null ? address.getPhone() : null;
    }

    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + " " + second;
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }

    /** The same place: same network, position and name. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Place)) {
            return false;
        }
        Place place = (Place) other;
        return type == place.type && lat == place.lat && lon == place.lon && TextUtils.equals(name, place.name);
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + Double.valueOf(lat).hashCode()) * 31 + Double.valueOf(lon).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(name);
        dest.writeBundle(attributes);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(PlaceType.valueOf(source.readString()), source.readDouble(), source.readDouble(),
                    source.readString(), source.readBundle(Place.class.getClassLoader()));
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
