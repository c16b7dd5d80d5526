package com.rentatec.navigator_select.hmi.parking;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.route.geo.Point2;
import com.rentatec.navigator_select.util.CoordinateConverter;

public class ParkingPosition extends Point2 implements Parcelable {

	private int id;

	/**
	 * Instantiates a new Parking position.
	 *
	 * @param lat int in "internal unit"
	 * @param lon int in "internal unit"
	 */
	public ParkingPosition(int id, int lat, int lon) {
		super(lat, lon);
		this.id = id;
	}

    /**
     * Instantiates a new Parking position.
     *
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public ParkingPosition(float latitude, float longitude) {
        super(CoordinateConverter.toIntCoordinate(latitude), CoordinateConverter.toIntCoordinate(longitude));
    }

	protected ParkingPosition(Parcel in) {
		this(in.readInt(), in.readInt(), in.readInt()); // id, lat, lon
	}

	public static final Parcelable.Creator<ParkingPosition> CREATOR = new Parcelable.Creator<ParkingPosition>() {
		@Override
		public ParkingPosition createFromParcel(Parcel source) {
			return new ParkingPosition(source);
		}

		@Override
		public ParkingPosition[] newArray(int size) {
			return new ParkingPosition[size];
		}
	};

	public int getUniqueID() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(lat);
		dest.writeInt(lon);
	}
}
