/*
 * Feeds a list with one trip-summary row followed by one row per itinerary item of the current
 * route. setRoute supplies the route and its itinerary, setExpansions supplies the per-item
 * expanded flags, and setSelection supplies the highlighted item and mode; getView reads all three
 * when it binds rows. List positions are shifted by one against itinerary indices, so position 1
 * shows item 0. Clicking an item row flips its flag in the shared expansions array and animates
 * that row.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;

import java.util.List;

public class ItineraryAdapter extends BaseAdapter implements OnClickListener
{
	enum ViewType {
		TRIP_SUMMARY_VIEW_TYPE,
		ITINERARY_ITEM_VIEW_TYPE
	}
	
	private Route route;
	private List<com.garmin.navigation.route.Route> itinerary;
	/**
	 * One flag per itinerary item, indexed by itinerary index. It must be set, and be at least as
	 * long as the itinerary, before item rows are bound. Clicks write straight into the caller's
	 * array.
	 */
	private boolean[] expansions;
	private Context context;
	private int selectedIndex;
	private int selectedMode;

	public ItineraryAdapter(Context context)
	{
		super();
		this.context = context;
	}

	public void setRoute(Route newRoute) {
		route = newRoute;
		itinerary = route.getItinerary();
		notifyDataSetChanged();
	}
	
	/**
	 * Does not refresh the list; the new values show when rows are next bound.
	 */
	public void setSelection(int index, int mode) {
		selectedIndex = index;
		selectedMode = mode;
	}
	
	@Override
	public int getCount() {
		// Zero without a route, otherwise the summary row plus every item, e.g. 4 items give 5
		// rows.
		return itinerary == null ? 0 : itinerary.size() + 1;
	}
	
	@Override
	public int getViewTypeCount() {
        // Two view types make the list recycle summary rows only into summary rows and item rows
        // only into item rows, so the casts in getView hold.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewType.TRIP_SUMMARY_VIEW_TYPE.ordinal() : ViewType.ITINERARY_ITEM_VIEW_TYPE.ordinal();
    }

	@Override
	public Object getItem(int position) {
		// Position 0 also maps to item 0, so the summary row reports the first item.
		return getItineraryItem(getItineraryIndex(position));
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		
		if (position == 0) {
		    
			/* The first item in this list view is the trip summary view */
			if (convertView == null) {
			    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = (FrameLayout) inflater.inflate(R.layout.mm_itinerary_trip_summary, parent, false);
			} else {
			    view = (FrameLayout) convertView;
			}
			
			TripSummaryView summaryView = (TripSummaryView) view.findViewById(R.id.mm_trip_info_view);
			summaryView.setRoute(route, (NaviApp) context.getApplicationContext());
			
		} else {
		    
		    /* The rest of the views represent the items from the itinerary of the current multimodal route */
		    if (convertView == null) {
    			// The click listener is attached once, when the row is created; recycled rows keep
    			// it.
    			view = new ItineraryItemView(context);
    			((ItineraryItemView) view).setOnClickListener(this);
    		} else {
    			view = (ItineraryItemView) convertView;
    		}
    		
    		boolean isSelected = getItineraryIndex(position) == selectedIndex;
    		((ItineraryItemView) view).setExpansion(expansions[getItineraryIndex(position)], false); 
    		((ItineraryItemView) view).setItineraryItem(itinerary.get(getItineraryIndex(position)), isSelected, selectedMode);
    		// The tag carries the itinerary index that onClick uses to find the row's flag.
    		view.setTag(getItineraryIndex(position));
		}
		
		return view;
	}
	
	public void setExpansions(boolean[] expansions)
	{
		this.expansions = expansions;
	}
	
	public boolean[] getExpansions()
	{
		return expansions;
	}
	
	public com.garmin.navigation.route.Route getItineraryItem(int index)
	{
		return itinerary.get(index);
	}

	@Override
	public void onClick(View v)
	{
		if (v instanceof ItineraryItemView)
		{
			// getView sets this tag before the row is shown, so any clickable item row has one.
			int id = (Integer) v.getTag();
			expansions[id] = !expansions[id];
			((ItineraryItemView) v).setExpansion(expansions[id], true);
		}
	}
	
	private int getItineraryIndex(int position) {
	    return position > 0 ? position - 1 : 0;
	}
}
