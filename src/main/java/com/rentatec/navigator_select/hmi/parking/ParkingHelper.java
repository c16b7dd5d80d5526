package com.rentatec.navigator_select.hmi.parking;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.ParcelableResultItem;
import com.rentatec.navigator_select.util.fragments.ParkingDetailsFragment;

import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * Opens the parking list over the current screen: the parkings around a search result, or the
 * empty list when there is no place to search around.
 */
public class ParkingHelper {

	public static void showParking(NaviApp app, FragmentActivity activity, NK_ISearchResultItem parent,
			NK_ILocation location) {
		Bundle bundle = new Bundle();
		if (parent != null && location != null) {
			bundle.putInt("parking_started_from", 0);
			bundle.putParcelable("result_item", new ParcelableResultItem(parent));
		} else {
			bundle.putBoolean("no_parkings", true);
		}
		ParkingDetailsFragment fragment = new ParkingDetailsFragment();
		fragment.setBundle(bundle);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
				.addToBackStack(null).commit();
	}
}
