/*
 * Runs a venue search off the main thread and, when places come back, shows a check-in dialog
 * listing them. doInBackground takes coordinates either from the navigation location source or
 * from the first passed Location. It builds a search URL, downloads the reply and parses the
 * "venues" array inside "response" into places. onPostExecute passes the list to showResults on
 * the UI thread. The context, app, location source and flag given to the constructor are reused
 * when the dialog is built.
 */
package com.rentatec.navigator_select.hmi.foursquare;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.foursquare.exception.FoursquareHttpException;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ILocation;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FoursquareSearchTask extends AsyncTask<Location, Void, List<Place>>{
	private Context context;
	private NaviApp app;
	private NK_ILocation locationSource;
	private boolean useCurrentLocation;


	public FoursquareSearchTask(Context context, NaviApp app, NK_ILocation locationSource, boolean useCurrentLocation) {
		this.context = context;
		this.app = app;
		this.locationSource = locationSource;
		this.useCurrentLocation = useCurrentLocation;
	}

	@Override
	protected List<Place> doInBackground(Location... params) {		
		List<Place> locations = null;
		// With no Location argument the task returns null even when useCurrentLocation is set, so
		// callers must always pass one.
		if (params == null || params.length <= 0) { return null; }
		NK_Coordinates coordinates;
		if (useCurrentLocation) {
			coordinates = new NK_Coordinates(locationSource.getCoordinates().getLongitude(), locationSource.getCoordinates().getLatitude());
		} else {
			// Location gives doubles, which are narrowed to float here for NK_Coordinates.
			coordinates = new NK_Coordinates((float)params[0].getLongitude(), (float)params[0].getLatitude());	
		}
		String response = null;
		JSONObject object;
		String url = FoursquareClient.buildSearchUrl(context, coordinates, null);
		try {
			response = FoursquareClient.download(url);
			JSONTokener tokener = new JSONTokener(response);
			object = (JSONObject) tokener.nextValue();
			object = object.getJSONObject("response");
			locations = FoursquareClient.parsePlaces(context, object.getJSONArray("venues"));
		} catch (FoursquareHttpException e1) {
			// Errors leave the result null.
		} catch (IOException e1) {
			// Errors leave the result null.
		} catch (JSONException e) {
			// Errors leave the result null.
		} 
		// Any download, HTTP or JSON failure returns null, which showResults treats like an empty
		// list: no dialog appears.
		return locations; 
	}

	@Override
	protected void onPostExecute(List<Place> result) {
		showResults(result);
	}

	protected void showResults(List<Place> result) {
		super.onPostExecute(result);
		if (result != null && result.size() > 0) {
			if (context instanceof FragmentActivity) {
				// The dialog appears only when the context is a FragmentActivity that is not
				// finishing, so a result arriving after the activity closes is dropped.
				if (!((FragmentActivity)context).isFinishing()) {
					FoursquareCheckin fourSquare = new FoursquareCheckin(context, app, result, locationSource, useCurrentLocation);
					fourSquare.show();
				} 
			}
		}
	}

}
