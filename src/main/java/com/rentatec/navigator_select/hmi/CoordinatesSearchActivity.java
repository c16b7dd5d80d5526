/*
 * Turns the "latitude" and "longitude" extras into kernel coordinates and starts a point search
 * with itself as listener. It answers the caller once, when searchFinished is posted to the main
 * thread. deliver() takes the first location of the first result item and returns it as "location"
 * bytes from NaviApp.targetBytesFor, or RESULT_CANCELED when there is none; both paths finish the
 * activity.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * Finds what lies at the coordinates another app sent (extras "latitude", "longitude") with a
 * kernel point search. The location found goes back as "location" with RESULT_OK; nothing found
 * gives RESULT_CANCELED.
 */
public class CoordinatesSearchActivity extends NavigatorBaseActivity implements NK_ISearchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NaviApp app;
    private NK_ISearchNode searchNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (NaviApp) getApplication();
        // Without a loaded kernel the caller gets RESULT_CANCELED at once and no search node is
        // created, which onDestroy handles through its null check.
        if (app.getKernel() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Longitude goes in as the first argument and latitude as the second; a missing extra
        // reads as 0f, so a caller that sends neither searches at 0,0.
        NK_Coordinates coordinates = new NK_Coordinates(getIntent().getFloatExtra("longitude", 0f),
                getIntent().getFloatExtra("latitude", 0f));
        searchNode = app.getKernel().getLocationSearchFactory().createPointSearch(coordinates);
        searchNode.attachListener(this);
        searchNode.search(-1);
    }

    @Override
    protected void onDestroy() {
        if (searchNode != null) {
            // Detaching keeps a late search result from reaching an activity that is already
            // destroyed.
            searchNode.detachListener(this);
        }
        super.onDestroy();
    }

    private void deliver(NK_ISearchResult searchResult) {
        NK_IObjectArray<NK_ISearchResultItem> items = searchResult.getItems();
        NK_ILocation location = null;
        // A null or empty item list leaves location null, which leads to RESULT_CANCELED.
        if (items != null && items.getCount() > 0) {
            location = items.getArrayObject(0).getLocations().getArrayObject(0);
        }
        if (location != null) {
            setResult(RESULT_OK, new Intent().putExtra("location", app.targetBytesFor(location)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public void searchFinished(final NK_ISearchResult searchResult) {
        // The result is posted to the main handler so setResult and finish run on the UI thread.
        handler.post(new Runnable() {
            public void run() {
                deliver(searchResult);
            }
        });
    }

    public void itemFound(NK_ISearchResultItem item) {
    }

    public void nextValidCharactersUpdated(NK_ICharacterSet characterSet) {
    }

    public void searchStarted() {
    }

    public boolean synchronize(int progress) {
        return false;
    }
}
