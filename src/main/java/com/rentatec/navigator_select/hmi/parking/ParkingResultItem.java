/*
 * Holds one parking search result (an id, an hourly price, an availability level and a list of
 * geometry points) and passes it between components as a Parcelable. Only the id, price,
 * availability and geometry go into the parcel, in that fixed order. The UI element id and the
 * visibility flag stay with the local instance.
 */
package com.rentatec.navigator_select.hmi.parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.route.geo.Point2;

import java.util.ArrayList;
import java.util.List;

public class ParkingResultItem implements Parcelable {

	private int uniqueID;
	private float pricePerHour;
	private int availability;
	/**
	 * The availability field is meant to take one of these three levels, from low to high, but no
	 * setter checks the value.
	 */
	public static final int AVAILABILITY_LOW = 1;
	public static final int AVAILABILITY_MEDIUM = 2;
	public static final int AVAILABILITY_HIGH = 3;
	private List<Point2> geometry = new ArrayList<Point2>();
	/**
	 * -1 marks an item with no UI element yet; because this field is not parcelled, an unparcelled
	 * item starts at -1 and visible again.
	 */
	private int uiElementID = -1;
	private boolean isVisible = true;

	public ParkingResultItem() {
		// Nothing here
	}

	private ParkingResultItem(Parcel in) {
		uniqueID = in.readInt();
		pricePerHour = in.readFloat();
		availability = in.readInt();
		// Reads must follow writeToParcel's order exactly (int, float, int, then the list), and
		// the points are added to the preinitialised list.
		in.readList(geometry, getClass().getClassLoader());
	}

	public static final Parcelable.Creator<ParkingResultItem> CREATOR = new Parcelable.Creator<ParkingResultItem>() {
		@Override
		public ParkingResultItem createFromParcel(Parcel source) {
			return new ParkingResultItem(source);
		}

		@Override
		public ParkingResultItem[] newArray(int size) {
			return new ParkingResultItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uniqueID);
		dest.writeFloat(pricePerHour);
		dest.writeInt(availability);
		dest.writeList(geometry);
	}

	public int getUniqueID() {
		return uniqueID;
	}

	public float getPricePerHour() {
		return pricePerHour;
	}

	public int getAvailability() {
		return availability;
	}

	public List<Point2> getGeometry() {
		return geometry;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}

	public void setPricePerHour(float pricePerHour) {
		this.pricePerHour = pricePerHour;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public void setGeometry(List<Point2> geometry) {
		this.geometry = geometry;
	}

	public int getUiElementID() {
		return uiElementID;
	}

	public void setUiElementID(int uiElementID) {
		this.uiElementID = uiElementID;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisibility(boolean visible) {
		this.isVisible = visible;
	}
}
