/*
 * Fetches venues around the app's last coordinates through FoursquareClient on a background
 * SearchTask and lists them through VenueAdapter. A search runs when the activity is created and
 * again whenever the search text changes, and each new search cancels the one still running. The
 * places field is shared by the task result, the adapter rows and list clicks, and getPlaces
 * exposes it. SearchTask stores icons under iconFile paths, and the adapter reads them back from
 * the same paths.
 */
package com.rentatec.navigator_select.hmi.foursquare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.foursquare.attributes.SocialAttributes;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.navigator_select.util.IoUtils;
import com.rentatec.navigator_select.util.images.BitmapCache;
import com.rentatec.nk.iface.NK_Coordinates;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One Foursquare tab's list of venues around the current position. The argument
 * "foursquare.search.mode" picks the request: 0 check-in search, 1 explore, 2 trending, 3 explore
 * for specials. Venue icons are downloaded into the Foursquare cache folder; once a list is in,
 * the handler (if any) gets message 1 so that the map shows the venues.
 */
public class FoursquareSearchListFragment extends SocialFragmentActivity.SocialSearchListFragment {

    private static final String LOG_TAG = "FoursquareSearchList";

    private int mode;
    private String query;
    private List<Place> places;
    private Handler handler;
    private SearchTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mode is 0, the check-in search; any value other than 1, 2 or 3
        // also takes the default branch in buildUrl.
        mode = getArguments() != null ? getArguments().getInt("foursquare.search.mode") : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.TXT_NO_RESULTS));
        // If this fragment instance has already loaded places, that list is shown again instead of
        // sending a new request.
        if (places == null) {
            search();
        } else {
            showPlaces();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute from running, so a late result cannot touch the destroyed
        // fragment.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSearchTextChanged(String text) {
        // The query goes into the search and explore URLs; trending (mode 2) does not use it.
        query = text;
        search();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public List<Place> getPlaces() {
        return places;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), AdvancedLocationDetailsActivity.class);
        intent.setAction(getActivity().getIntent().getAction());
        // The row position indexes places directly, because the adapter was built on this same
        // list object.
        intent.putExtra(Place.EXTRA_PLACE, places.get(position));
        // Started from the activity, so the result under request code 19 arrives in the activity's
        // onActivityResult.
        getActivity().startActivityForResult(intent, 19);
    }

    private void search() {
        // A cancelled task never reaches onPostExecute, so an older response cannot overwrite the
        // newer one.
        if (task != null) {
            task.cancel(true);
        }
        NK_Coordinates position = ((NaviApp) getActivity().getApplication()).getLastCoordinates();
        // Without a position no request is sent: the empty list shows the empty text, and the
        // handler still gets message 1.
        if (position == null) {
            places = new ArrayList<Place>();
            showPlaces();
            return;
        }
        // Hides the list behind the progress view until onPostExecute calls showPlaces.
        setListShown(false);
        // The application context lets the task run without holding the activity.
        task = new SearchTask(getActivity().getApplicationContext(), buildUrl(position));
        task.execute();
    }

    private String buildUrl(NK_Coordinates position) {
        Context context = getActivity();
        switch (mode) {
        case 1:
            return FoursquareClient.buildExploreUrl(context, position, query, false);
        case 2:
            return FoursquareClient.buildTrendingUrl(context, position);
        case 3:
            return FoursquareClient.buildExploreUrl(context, position, query, true);
        default:
            return FoursquareClient.buildSearchUrl(context, position, query);
        }
    }

    private void showPlaces() {
        // A task can finish after the fragment is detached; then nothing is shown and the handler
        // is not notified.
        if (getActivity() == null) {
            return;
        }
        setListAdapter(new VenueAdapter(getActivity(), places));
        setListShown(true);
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /** The venues of a response: explore answers in groups of items that hold the venue. */
    static JSONArray venuesOf(JSONObject response) throws org.json.JSONException {
        // A response without groups must hold a venues array, or a JSONException ends the search
        // with an empty list.
        if (!response.has("groups")) {
            return response.getJSONArray("venues");
        }
        JSONArray venues = new JSONArray();
        JSONArray groups = response.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            // Groups without items are skipped. For example, groups
            // [{items:[{venue:A},{venue:B}]},{items:[{venue:C}]}] give [A, B, C].
            JSONArray items = groups.getJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                venues.put(items.getJSONObject(j).getJSONObject("venue"));
            }
        }
        return venues;
    }

    private static File iconFile(Context context, String url) {
        // The same name scheme is used when icons are downloaded and when they are loaded, so both
        // sides agree on the path.
        return new File(FoursquareClient.getCacheDir(context), FoursquareClient.makeCacheName(url));
    }

    /** Asks Foursquare, parses the venues and caches their icons; any failure gives an empty list. */
    private class SearchTask extends AsyncTask<Void, Void, List<Place>> {
        private final Context context;
        private final String url;

        SearchTask(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected List<Place> doInBackground(Void... params) {
            try {
                // Any failure, whether in the download, the JSON or the parsing, is caught below
                // and gives an empty list rather than an error.
                JSONObject response = new JSONObject(FoursquareClient.download(url)).getJSONObject("response");
                List<Place> result = FoursquareClient.parsePlaces(context, venuesOf(response));
                for (Place place : result) {
                    String iconUrl = SocialAttributes.getSocialIconUrl(place);
                    // After a cancel, no further icons are downloaded; the parsed list is still
                    // returned but is never shown.
                    if (iconUrl != null && !isCancelled()) {
                        cacheIcon(iconUrl);
                    }
                }
                return result;
            } catch (Exception e) {
                Log.d(LOG_TAG, "Foursquare search failed: " + e);
                return new ArrayList<Place>();
            }
        }

        private void cacheIcon(String iconUrl) {
            File file = iconFile(context, iconUrl);
            // An icon already in the cache is not downloaded again.
            if (file.exists()) {
                return;
            }
            // The download goes to a .part file and is renamed only after it is complete, so the
            // final name never holds a half-written icon; on failure the part file is deleted.
            File part = new File(file.getPath() + ".part");
            try {
                try (InputStream in = new URL(iconUrl).openStream();
                     OutputStream out = new FileOutputStream(part)) {
                    IoUtils.copy(in, out);
                }
                part.renameTo(file);
            } catch (Exception e) {
                part.delete();
                Log.d(LOG_TAG, "icon not loaded: " + e);
            }
        }

        @Override
        protected void onPostExecute(List<Place> result) {
            // Runs on the main thread. Clearing task marks that no search is running.
            places = result;
            task = null;
            showPlaces();
        }
    }

    /** Rows with the venue's icon, name, category, the special or tip, and the distance. */
    private class VenueAdapter extends PlaceListAdapter<Place> {
        private final List<Place> items;

        VenueAdapter(Context context, List<Place> items) {
            super(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Place getItem(int position) {
            return items.get(position);
        }

        @Override
        protected String getTitle(Place place) {
            return place.getName();
        }

        @Override
        protected String getSubtitle(Place place) {
            return SocialAttributes.getSocialCategory(place);
        }

        @Override
        protected String getDetail(Place place) {
            // The specials mode shows the venue's special message; every other mode shows the tip.
            String detail = mode == 3 ? SocialAttributes.getSocialSpecialMessage(place) : SocialAttributes.getSocialTip(place);
            // An empty detail is returned as null, the same as a missing one.
            return detail == null || detail.length() == 0 ? null : detail;
        }

        @Override
        protected Bitmap getImage(Place place) {
            String iconUrl = SocialAttributes.getSocialIconUrl(place);
            // Without an icon URL there is no bitmap; otherwise loadBitmap receives the shared
            // cache and the file path that SearchTask wrote to.
            return iconUrl == null ? null
                    : FoursquareClient.loadBitmap(context, BitmapCache.getInstance(), iconUrl, iconFile(context, iconUrl).getPath());
        }

        @Override
        protected Drawable getImageDrawable(Place place) {
            // Every venue gets the same default place drawable.
            return context.getResources().getDrawable(R.drawable.foursqaure_default_place);
        }

        @Override
        protected Place getPlace(Place place) {
            return place;
        }
    }
}
