/*
 * Lists destinations from search results passed as parcelables in the "items" extra. For the three
 * nearby-search actions, a tap returns the chosen result item and an index in the result intent.
 * For any other action, a tap opens DestinationOverviewActivity with the chosen location, and a
 * RESULT_OK or -10 from there is passed back to this activity's caller. With the
 * "MULTIPLE_LOCATIONS" extra every row is a location of the first result; otherwise each row is
 * the first location of its own result.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.ParcelableResultItem;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * This Activity allows the user to choose a destination from a list
 * of search results which have been collected previously.
 * For nearby searches the selected item is returned in the extras of the
 * result Intent; otherwise the destination overview is opened.
 *
 */
public class ChooseDestinationActivity extends NavigatorBaseListActivity {
	
	private NaviApp app;

	/**
	 * array which contains all search results 
	 */
	private NK_ISearchResultItem[] searchResults;
	private String action;

	private boolean multipleLocations;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        app = ((NaviApp)getApplication());
        
        // Without a ready kernel the activity closes before the layout or the result array is set
        // up.
        if (!app.isKernelReady()) {
        	
  			finish();
        	
  		} else {
	  		
	        setContentView(R.layout.choose_destination);
			setToolbarTitle(R.string.TXT_SUBAREA);	
			
			Parcelable[] parcelables = getIntent().getParcelableArrayExtra("items");
			// Any non-null string value for this extra turns the multiple-locations mode on.
			multipleLocations = null != getIntent().getStringExtra("MULTIPLE_LOCATIONS");
			searchResults = new NK_ISearchResultItem[parcelables.length];
			// In multiple-locations mode only the first parcelable is converted and the other
			// slots stay null, yet the array keeps the full parcelable length, which the adapter
			// uses as its row count.
			if (multipleLocations){
				ParcelableResultItem parcelableResultItem = (ParcelableResultItem) parcelables[0];
				searchResults[0] = parcelableResultItem.getResultItem();
			} else {
				for (int i = 0; i < parcelables.length; i++) {
					ParcelableResultItem parcelableResultItem = (ParcelableResultItem) parcelables[i];
					searchResults[i] = parcelableResultItem.getResultItem();
				}
			}
  
			// create the adapter for the list which holds the items 
			setListAdapter(new DestinationAdapter());
			this.action = getIntent().getAction();
		
		    getListView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
  		}
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		Intent intent = new Intent(this, DestinationOverviewActivity.class);
		
		if ("android.intent.action.rentatec.ACTION_SEARCH_NEARBY_LOCATION".equals(getIntent().getAction()) || 
				"android.intent.action.rentatec.ACTION_SEARCH_NEARBY_LOCATION_ROUTE".equals(getIntent().getAction()) || 
				"android.intent.action.rentatec.ACTION_SEARCH_NEARBY_LOCATION_INTERIM".equals(getIntent().getAction())) {
			
			Intent resultIntent = new Intent();

			int result_item_index = position;
			
			ParcelableResultItem item;
			// Multiple-locations mode returns the first result with the tapped row as the location
			// index, e.g. row 3 gives index 3; otherwise the tapped result is returned with index
			// 0.
			if (multipleLocations){
				item = new ParcelableResultItem(searchResults[0]);
			} else {
				item = new ParcelableResultItem(searchResults[position]);
				result_item_index = 0;
			}
			
			resultIntent.putExtra("result_item_index", result_item_index);
			resultIntent.putExtra("result_item", item);
			resultIntent.setAction(action);
			setResult(RESULT_OK, resultIntent);
			finish();
			
		} else {
			// Chooses the result and location index the same way the adapter's getView does, so
			// the location sent matches the row the user saw.
			intent.putExtra("location",	multipleLocations ? app.targetBytesFor(searchResults[0].getLocations().getArrayObject(position)) : app.targetBytesFor(searchResults[position].getLocations().getArrayObject(0)));
			intent.setAction(action);
			startActivityForResult(intent, 0);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Request code 2 finishes with RESULT_OK whatever the result code; the overview screen is
    	// launched with request code 0, so for it only the result-code checks below apply.
    	if (requestCode == 2) {
    		setResult(RESULT_OK);
    		finish();
    	}
    	
    	if (resultCode == RESULT_OK) {
    		setResult(RESULT_OK);
    		finish();
    	}
    	// A -10 from the overview screen is passed on unchanged to this activity's caller.
    	if (resultCode == -10) {
    		setResult(-10);
    		finish();
    	}
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // Tracking is started whenever it is not already running.
        if(!GpsNmeaProvider.tracking) {
	        app.getGpsProvider().startTracking();
	    }
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // Tracking stops only when the app reports it should track and tracking is currently
        // running.
        if (app.shouldStartTracking() && GpsNmeaProvider.tracking) {
            app.getGpsProvider().stopTracking();
       }
    }
    
    /**
     * this adapter shows one row per search result, or per location
     * of the first search result when there are multiple locations
     *
     */
    class DestinationAdapter extends BaseAdapter
    {
		@Override
		public int getCount() {
			// The row count is the number of parcelables in both modes.
			return searchResults.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position; getView reads searchResults directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// inflate the view
			View view = LayoutInflater.from(ChooseDestinationActivity.this).inflate(R.layout.choose_destination_two_line_list_item, null);
					
			NK_ILocation searchLocation = multipleLocations ? searchResults[0].getLocations().getArrayObject(position) : searchResults[position].getLocations().getArrayObject(0);
					
			String numberOfCounty = searchLocation.getDistrictName();
			String city = searchLocation.getCityName();
			String cityDistrict = searchLocation.getCityDistrictName();
			String postalCode = searchLocation.getPostCode();
			String street = searchLocation.getStreetName();
			String housenumber = searchLocation.getHouseNumber();
			String poiName = searchLocation.getPoiName();
			
			// TextView field to display primary information:
			// -Poi name
			// -PostCode before the city name, with the city district if available
			TextView text1 = (TextView)view.findViewById(android.R.id.text1);

			// TextView field to display secondary information:
			// -District name or street name
			// -Streetname with housenumbers
			// -PostCode before the city name
			TextView text2 = (TextView)view.findViewById(android.R.id.text2);

			// Without a POI name, the first line is "postcode city" plus " | district" when a city
			// district exists, e.g. 12345, Town and North give "12345 Town | North". The second
			// line shows the district name if present and the street otherwise.
			if (TextUtils.isEmpty(poiName)) 
			{
				if (TextUtils.isEmpty(cityDistrict)) {
					text1.setText(postalCode + " " +  city);
	            } else {
	            	text1.setText(postalCode + " " +  city + " | " + cityDistrict);	
            	}	
  
				if (TextUtils.isEmpty(numberOfCounty)) {
					text2.setText(street);
				} else {
					text2.setText(numberOfCounty);	
				}
				
			} else {
		
				text1.setText(poiName);
	
				// With a POI name, the second line falls back to "postcode city" only when both
				// street and house number are empty; if either is present, both are joined with a
				// space.
				if (TextUtils.isEmpty(street) && TextUtils.isEmpty(housenumber)) {
					text2.setText(postalCode + " " +  city);
				} else {
					text2.setText(street + " " +  housenumber);
				}
			}
			
			return view;
		}
    }
    

}
