package com.rentatec.navigator_select.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentatec.nk.iface.NK_IPosition;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a kernel position to another screen of this process in an intent extra. Kernel objects
 * cannot be flattened, so the parcel carries a key under which the position is kept.
 */
public class ParcelableResult implements Parcelable {

	private static final Map<Integer, NK_IPosition> positions = new HashMap<Integer, NK_IPosition>();
	private static int nextKey;

	private final NK_IPosition position;

	public ParcelableResult(NK_IPosition position) {
		this.position = position;
	}

	public NK_IPosition getPosition() {
		return position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		synchronized (positions) {
			positions.put(++nextKey, position);
			dest.writeInt(nextKey);
		}
	}

	public static final Parcelable.Creator<ParcelableResult> CREATOR = new Parcelable.Creator<ParcelableResult>() {
		@Override
		public ParcelableResult createFromParcel(Parcel source) {
			synchronized (positions) {
				return new ParcelableResult(positions.get(source.readInt()));
			}
		}

		@Override
		public ParcelableResult[] newArray(int size) {
			return new ParcelableResult[size];
		}
	};
}
