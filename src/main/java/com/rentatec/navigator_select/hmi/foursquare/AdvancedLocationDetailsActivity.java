/*
 * Shows the details of a place passed in the launching intent and lets the user go there or save
 * it. onCreate finishes at once when no place is attached; otherwise it adds a social or an
 * advanced details fragment. Both the Go button and the options menu need a kernel location. The
 * first time, startPointSearch runs a point search at the place's coordinates and pendingRequest
 * records which action to resume; searchFinished caches the first location found and resumes that
 * action. The destination overview is started for result, and its result can close this activity
 * too.
 */
package com.rentatec.navigator_select.hmi.foursquare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.SaveDestinationActivity;
import com.rentatec.navigator_select.hmi.VehicleProfile;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

public class AdvancedLocationDetailsActivity extends com.rentatec.navigator_select.hmi.NavigatorBaseActivity implements View.OnClickListener, NK_ISearchListener {
	
    private static final String LOG_TAG = "LocationDetails";

    /**
     * Set from the intent in onCreate and cleared on back press; the click and menu handlers do
     * nothing while it is null.
     */
    private Place location;

    private boolean pickMode;

    private NaviApp naviApp;

    /**
     * Cached result of the point search, so later Go or save requests skip the search. It stays
     * null when a search finds nothing, and then the next request searches again.
     */
    private NK_ILocation foundLocation;

    /**
     * Action to resume after a search: 0 for Go and 1 for save, -1 until a search is requested.
     * searchFinished treats any value other than 1 as Go.
     */
    private int pendingRequest = -1;

    
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.location_details_go:
            if (location != null) {
                if (this.foundLocation == null) {
                    pendingRequest = 0;
                    startPointSearch();
                } else {
                    openDestinationOverview();
                }   
            }
            break;
        default:
            break;
        }
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.loc_details_menu, menu);
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item the base class does not handle starts the save path, whatever its id, and false
        // is still returned in that case.
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled && location != null) {
        	if (foundLocation == null) {
        	    pendingRequest = 1;
        	    startPointSearch();
        	} else {
        		saveFoundLocation();
        	}
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_item_loc_details_save).setVisible(true);
        return true;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes first to the fragment in R.id.content, then to the base class.
        Fragment detailsFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        detailsFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // 19 is the request code used in openDestinationOverview. RESULT_OK or -10 from it is
        // passed on to this activity's caller and closes this screen; other codes leave it open.
        if (requestCode == 19) {
            if (resultCode == -10 || resultCode == RESULT_OK) {
                setResult(resultCode);
                finish();
            }
        }
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        naviApp = (NaviApp) getApplication();
        setContentView(R.layout.location_details_adv_base);
        
        Intent intent = getIntent();
        // Pick mode is set only for ACTION_PICK, and it changes only the Go button label.
        if (intent != null && intent.getAction() != null)
            pickMode = intent.getAction().equals(Intent.ACTION_PICK);
        
        if (!Place.hasPlaceAttached(intent)) {
            Log.e(LOG_TAG, "No location given");
            finish();
            return;
        }
        
        location = Place.getFromIntent(intent);
        Button goButton = (Button)findViewById(R.id.location_details_go);
        goButton.setOnClickListener(this);
        if (pickMode)
            goButton.setText(R.string.TXT_SELECT);
                
        setToolbarTitle(location.getName());
        
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only when none is present, which avoids stacking a second copy.
        Fragment rootFragment = fm.findFragmentById(R.id.content);
        //Display the detail fragment if its not there already.
        if (rootFragment == null) {
            // Show the default location details card
            Place.PlaceType type = location.getType();
            if (type == Place.PlaceType.FOURSQUARE || type == Place.PlaceType.FACEBOOK) {
                //See if we need to show the social details page with the location
                rootFragment = new SocialCheckinDetailFragment();
            } else {
                rootFragment = new AdvancedLocationDetailsFragment();
            }
            Bundle args = new Bundle();
            // AdvancedLocationDetailsFragment reads the place back under this same key, so the two
            // must match.
            args.putParcelable("com.garmin.android.location.Place", location);
            rootFragment.setArguments(args);
            fm.beginTransaction().add(R.id.content, rootFragment).commit();         
        } 
   }
    
    private void saveFoundLocation() {
        byte[] locByteArray = naviApp.targetBytesFor(foundLocation);
        Intent saveLocIntent = new Intent();
        saveLocIntent.setClass(this, SaveDestinationActivity.class);
        saveLocIntent.putExtra("location", locByteArray);
        startActivity(saveLocIntent);
    }
    
    private void showErrorMessage(final int errorMessage) {
        // Show error message
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(
                        AdvancedLocationDetailsActivity.this);
                alertBuilder.setMessage(errorMessage);
                alertBuilder.setPositiveButton(R.string.TXT_BTN_OK, null);
                alertBuilder.show();
            }
        });
    }
    
    private void openDestinationOverview() {
    	// Open the destination overview
        byte[] locByteArray = naviApp.targetBytesFor(foundLocation);
        Intent destIntent = new Intent(this, DestinationOverviewActivity.class);
        destIntent.putExtra("location", locByteArray);
        final String intentAction = getIntent().getAction();
        // Forwards the incoming pass-through action, if any, so the overview receives it too.
        if (VehicleProfile.isPassThroughAction(intentAction) || VehicleProfile.isAlternatePassThroughAction(intentAction))
            destIntent.setAction(intentAction);
        this.startActivityForResult(destIntent, 19);
    }
   
    private class SearchCleanupTask implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread. It detaches this listener, drops the search node so the next
            // search creates a fresh one, and closes the progress dialog opened in
            // startPointSearch.
            pointSearch.detachListener(AdvancedLocationDetailsActivity.this);
            pointSearch = null;
            DialogFragmentUtil.dismissProgressDialog(AdvancedLocationDetailsActivity.this.getSupportFragmentManager());
        }
    }

     NK_ISearchNode pointSearch;
    
    private void startPointSearch() {
        // The constructor receives longitude first, then latitude, in degrees narrowed to float.
        NK_Coordinates point = new NK_Coordinates((float) this.location.getLon(), (float) this.location.getLat());
        Log.d("AdvLocDetailsActivity", "Searching for a location for coordinates: " + point.getLatitude() + "," + point.getLongitude());
        
        this.pointSearch = this.naviApp.getKernel().getLocationSearchFactory().createPointSearch(point);
        // The listener is attached before search is called so that searchFinished gets the result;
        // the progress dialog stays until SearchCleanupTask dismisses it.
        this.pointSearch.attachListener(this);
        DialogFragmentUtil.showProgressDialog(this, getSupportFragmentManager());
        pointSearch.search(1);
    }
    
    
    @Override
    public void searchFinished(NK_ISearchResult result) {
        // Cleanup is posted to the UI thread first and the result is then read here;
        // showErrorMessage also posts its dialog to the UI thread.
        runOnUiThread(new SearchCleanupTask());
        NK_IObjectArray items = result.getItems();
        if (items.getCount() == 0) {
            showErrorMessage(R.string.TXT_NO_RESULTS);
        } else {            
            // Only the first location of the first item is used. For example, with pendingRequest
            // 1 the location is saved; with 0 or -1 the destination overview opens.
            foundLocation = ((NK_ISearchResultItem) items.getArrayObject(0)).getLocations().getArrayObject(0);
            if (this.foundLocation == null) {
                showErrorMessage(R.string.TXT_NO_RESULTS);
            } else {
	            if (this.pendingRequest == 1) {
	                saveFoundLocation();
                } else {
        	        openDestinationOverview();
                }
            }
        }
    }
    
    @Override
    public void searchStarted() {
    }
    
    @Override
    public boolean synchronize(int ccr) {
        return false;
    }
    
    @Override
    public void itemFound(NK_ISearchResultItem searchResultItem) {
    }
    
    @Override
    public void nextValidCharactersUpdated(NK_ICharacterSet characterSet) {
        // Unused
    }
    
    @Override
    public void onBackPressed() {
        // Reports a cancel with an empty intent and clears location, so a click or menu action
        // that arrives afterwards does nothing.
        setResult(RESULT_CANCELED, new Intent());
        location = null;
        super.onBackPressed();
    }
}
