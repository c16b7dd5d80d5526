/*
 * Each method builds an AsyncTask, starts it with execute and returns it so the caller can cancel
 * it; execute has to be called on the UI thread. The lookup runs in doInBackground, and
 * onPostExecute passes its result, null included, to the callback on the UI thread.
 * resolveLocation searches at the coordinates of an existing location, and resolveCoordinates at
 * coordinates passed as the task's parameter.
 */
package com.rentatec.navigator_select.util;

import android.os.AsyncTask;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_INaviKernel;

/**
 * Finds, in the background, the map location at a position with the kernel's point search
 * (NaviApp.findLocation) and hands it to a LocationCallback. A cancelled task reports nothing.
 */
public class LocationResolver {

    public static AsyncTask<Void, Void, NK_ILocation> resolveLocation(NK_INaviKernel naviKernel,
            final NK_ILocation location, final LocationCallback callback) {
        return new AsyncTask<Void, Void, NK_ILocation>() {
            @Override
            protected NK_ILocation doInBackground(Void... params) {
                // The location must not be null; its coordinates are read on the background thread
                // when the task runs, not when it is created.
                return NaviApp.instance().findLocation(location.getCoordinates());
            }

            @Override
            protected void onPostExecute(NK_ILocation result) {
                callback.onLocationResolved(result);
            }
        }.execute();
    }

    public static AsyncTask<NK_Coordinates, Void, NK_ILocation> resolveCoordinates(NK_INaviKernel naviKernel,
            final LocationCallback callback, NK_Coordinates coordinates) {
        return new AsyncTask<NK_Coordinates, Void, NK_ILocation>() {
            @Override
            protected NK_ILocation doInBackground(NK_Coordinates... params) {
                return NaviApp.instance().findLocation(params[0]);
            }

            @Override
            protected void onPostExecute(NK_ILocation result) {
                callback.onLocationResolved(result);
            }
        }.execute(coordinates);
    }
}
