package com.rentatec.navigator_select.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentatec.nk.iface.NK_ISearchResultItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a kernel search result to another screen of this process in an intent extra. Kernel objects
 * cannot be flattened, so the parcel carries a key under which the result is kept.
 */
public class ParcelableResultItem implements Parcelable {

	private static final Map<Integer, NK_ISearchResultItem> items = new HashMap<Integer, NK_ISearchResultItem>();
	private static int nextKey;

	private final NK_ISearchResultItem resultItem;

	public ParcelableResultItem(NK_ISearchResultItem resultItem) {
		this.resultItem = resultItem;
	}

	public NK_ISearchResultItem getResultItem() {
		return resultItem;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		synchronized (items) {
			items.put(++nextKey, resultItem);
			dest.writeInt(nextKey);
		}
	}

	public static final Parcelable.Creator<ParcelableResultItem> CREATOR = new Parcelable.Creator<ParcelableResultItem>() {
		@Override
		public ParcelableResultItem createFromParcel(Parcel source) {
			synchronized (items) {
				return new ParcelableResultItem(items.get(source.readInt()));
			}
		}

		@Override
		public ParcelableResultItem[] newArray(int size) {
			return new ParcelableResultItem[size];
		}
	};
}
