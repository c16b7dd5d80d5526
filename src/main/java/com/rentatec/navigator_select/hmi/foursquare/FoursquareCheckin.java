package com.rentatec.navigator_select.hmi.foursquare;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.foursquare.attributes.SocialAttributes;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.nk.iface.NK_ILocation;

import java.util.List;

/**
 * The Foursquare check-in offered on arrival: checkin searches the venues around the destination
 * (once per trip, not on a demo route, only with a Foursquare login), and the venues found are
 * listed in a dialog; the one picked is checked in at.
 */
public class FoursquareCheckin {

    private static boolean offered;
    private static FoursquareSearchTask search;
    private static AlertDialog dialog;

    private final Context context;
    private final List<Place> places;

    public FoursquareCheckin(Context context, NaviApp app, List<Place> places, NK_ILocation locationSource,
            boolean useCurrentLocation) {
        this.context = context;
        this.places = places;
    }

    /** Starts the venue search around location; its results open the check-in dialog. */
    public static void checkin(Context context, NaviApp app, NK_ILocation location, boolean demo) {
        if (offered || demo || location == null || !FoursquareClient.hasAccessToken(context)) {
            return;
        }
        offered = true;
        Location position = new Location("navigation");
        position.setLatitude(location.getCoordinates().getLatitude());
        position.setLongitude(location.getCoordinates().getLongitude());
        search = new FoursquareSearchTask(context, app, location, true);
        search.execute(position);
    }

    /** A new trip may offer the check-in again. */
    public static void reset() {
        release();
        offered = false;
    }

    /** Stops a running search and closes the dialog (the screen showing it goes away). */
    public static void release() {
        if (search != null) {
            search.cancel(true);
            search = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        String[] names = new String[places.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = places.get(i).getName();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.TXT_FOURSQUARE_CHECKIN)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        new CheckinTask(context.getApplicationContext(), places.get(which)).execute();
                    }
                })
                .setNegativeButton(R.string.TXT_BTN_CANCEL, null)
                .show();
    }

    /** Sends the check-in at one venue; a toast tells whether it went through. */
    static class CheckinTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final Place place;

        CheckinTask(Context context, Place place) {
            this.context = context;
            this.place = place;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                FoursquareClient.addCheckin(context, SocialAttributes.getSocialNetworkId(place), null, place, null,
                        "public");
                return true;
            } catch (Exception e) {
                Log.d("FoursquareCheckin", "check-in failed: " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            Toast.makeText(context, done ? R.string.TXT_FOURSQUARE_CHECKIN_DONE : R.string.TXT_FOURSQUARE_CHECKIN_FAILED,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
