/*
 * Shows a list dialog of the places found at a map point, optionally headed by an extra entry with
 * its own title and icon. Tapping a place stores it as the app's last search item and opens its
 * destination overview; tapping the extra entry only closes the dialog.
 */
package com.rentatec.navigator_select.hmi.poiClick;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.ParcelableResultItem;
import com.rentatec.nk.iface.NK_ISearchResultItem;

import java.util.ArrayList;

/**
 * The places found at a long-pressed point of the map ("key_list"); an extra first entry
 * ("custom_options_title", "custom_options_image_id") stands for the pressed pin itself. The chosen
 * place becomes the app's last search result, and its destination overview opens.
 */
public class PoiClickDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final ArrayList<ParcelableResultItem> items = args.getParcelableArrayList("key_list");
		final String customTitle = args.getString("custom_options_title");
		// offset shifts list positions when the extra entry comes first. For example, with a title
		// and three places, names has four entries and place i sits at position i+1.
		final int offset = customTitle != null ? 1 : 0;
		String[] names = new String[items.size() + offset];
		if (customTitle != null) {
			names[0] = customTitle;
		}
		for (int i = 0; i < items.size(); i++) {
			names[i + offset] = items.get(i).getResultItem().getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setItems(names,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a title, which 0 is the extra entry and does nothing. Which 2 picks
						// items.get(1).
						if (which >= offset) {
							NaviApp app = (NaviApp) getActivity().getApplication();
							NK_ISearchResultItem item = items.get(which - offset).getResultItem();
							app.setLastSearchItem(item);
							Intent intent = new Intent(getActivity(), DestinationOverviewActivity.class);
							// Only the first of the item's locations is passed, as the bytes that
							// targetBytesFor returns.
							intent.putExtra("location", app.targetBytesFor(item.getLocations().getArrayObject(0)));
							startActivity(intent);
						}
					}
				});
		if (customTitle != null) {
			// The icon is set only together with the extra entry; its id comes from
			// custom_options_image_id, which is 0 when absent.
			builder.setIcon(args.getInt("custom_options_image_id"));
		}
		return builder.create();
	}
}
