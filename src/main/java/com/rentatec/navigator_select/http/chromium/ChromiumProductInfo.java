/*
 * Fields are filled through setters. The object is then flattened by writeToParcel and rebuilt by
 * CREATOR, which must handle the seven fields in exactly the same order because a Parcel stores
 * values by position only. The fields fall into those the feature list provides and those the
 * store screens use. Any field left unset travels as null, or as false for the subscription flag.
 */
package com.rentatec.navigator_select.http.chromium;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product (licensed feature) of the feature list the content server delivers
 * (feature_list.xml): its key, activation state and expiry date. Store products also carry a name,
 * a description, whether they are a subscription, and the store's price text. Parcelable, so that a
 * product can be handed to its details screen.
 */
public class ChromiumProductInfo implements Parcelable {

    private String key;
    private String activationState;
    private String expirationDate;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getActivationState() {
        return activationState;
    }

    public void setActivationState(String activationState) {
        this.activationState = activationState;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    // Used by the store screens
    private String name;
    private String description;
    private boolean subscription;
    private String displayPrice;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the parcel layout: key, activationState, expirationDate, name,
        // description, subscription, displayPrice. createFromParcel reads them in the same
        // sequence, so a new field must be added at the same spot in both places.
        out.writeString(key);
        out.writeString(activationState);
        out.writeString(expirationDate);
        out.writeString(name);
        out.writeString(description);
        // The flag travels as an int, 1 for true and 0 for false.
        out.writeInt(subscription ? 1 : 0);
        out.writeString(displayPrice);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a
     * ChromiumProductInfo from a Parcel.
     */
    public static final Parcelable.Creator<ChromiumProductInfo> CREATOR = new Parcelable.Creator<ChromiumProductInfo>() {
        @Override
        public ChromiumProductInfo createFromParcel(Parcel in) {
            // Uses the implicit no-argument constructor and assigns the private fields directly,
            // which works because the creator is nested inside the class.
            ChromiumProductInfo info = new ChromiumProductInfo();
            info.key = in.readString();
            info.activationState = in.readString();
            info.expirationDate = in.readString();
            info.name = in.readString();
            info.description = in.readString();
            // Only 1 counts as true, matching the 1 or 0 that writeToParcel writes.
            info.subscription = in.readInt() == 1;
            info.displayPrice = in.readString();
            return info;
        }

        @Override
        public ChromiumProductInfo[] newArray(int size) {
            // Supplies typed arrays for reads that rebuild several products at once, such as
            // Parcel.createTypedArray.
            return new ChromiumProductInfo[size];
        }
    };
}
