/*
 * Fills a table that sums up a whole multimodal trip: arrival time, total time, walking distance,
 * and optionally the time spent on bus, rail and air legs. setRoute walks the route's itinerary
 * twice. The first pass sums walking distance; the second, run only when the "mm_times" preference
 * is on, sums time per mode group. Mode rows 2 to 4 are filled in bus, rail, air order without
 * gaps, so the groups that have time take the first free rows.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_MeasurementUnit;

import java.text.DateFormat;
import java.util.List;

public class TripSummaryView extends TableLayout
{
	public TripSummaryView(Context context)
	{
		this(context, null);
	}

	public TripSummaryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mm_itinerary_trip_summary_view, this, true);
	}

	public void setRoute(Route route, NaviApp app)
	{
		// Set arrival time
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		TextView arrivalTimeTextView = (TextView) findViewById(R.id.arrival_time);
		// Formatted with the device's time format, 12 or 24 hour.
		arrivalTimeTextView.setText(timeFormat.format(route.getArrivalTime()));

		// Set total time
		DistanceFormatter formatter = DistanceFormatter.getInstance(app);
		int totalRouteTimeSeconds = route.getTotalTime();
		TextView totalTime = (TextView) findViewById(R.id.total_time);
		totalTime.setText(formatter.formatDuration(totalRouteTimeSeconds));
		
		// Set walking distance
		findViewById(R.id.mode_total_1).setVisibility(View.VISIBLE);
		ImageView walkingIcon = (ImageView)findViewById(R.id.mode_icon_1);
		walkingIcon.setImageResource(R.drawable.mm_mode_walk_night);
		
		// Only legs of type 1 count as walking. Row 1 is always shown, with a distance of 0 when
		// no leg is walking.
		int walkingDistance = 0;
		for (com.garmin.navigation.route.Route itineraryRoute : route.getItinerary()) {
		    int type = itineraryRoute.getType();
		    if (1 == type) {
		        walkingDistance = walkingDistance + itineraryRoute.getDistance();
		    }
		}
		
		NK_MeasurementUnit unit = app.getKernel().getSettings().getMeasurementUnit();
		String distance = formatter.formatDistance(unit, walkingDistance);
		
		TextView distanceTextView = (TextView)findViewById(R.id.mode_text_1);
		distanceTextView.setText(distance);
		
		// Set times only if they are enabled
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Off by default when the preference has never been set.
		boolean showTimes = preferences.getBoolean("mm_times", false);
		
		if (showTimes) {
		
	        long busTotalTime = 0;
	        long railTotalTime = 0;
	        long airTotalTime = 0;
	        List<com.garmin.navigation.route.Route> itinerary = route.getItinerary();
	               
	        for (int i = 0, size = itinerary.size(); i < size; i++) {
	            
	            com.garmin.navigation.route.Route itineraryRoute = itinerary.get(i);
	            int type = itineraryRoute.getType();
	            // Types 0 and 1 add nothing, 2 and 3 count as bus, 7 and 10 as air, and 4, 5, 6, 8
	            // and 9 as rail; any other type is left out of all three sums.
	            switch (type) {
	            
	                case 1:
	                    break;
	                case 0:
	                    break;
	                case 2:
	                case 3:
	                    busTotalTime += itineraryRoute.getTime();
	                    break;
	                case 7:
	                case 10:
	                    airTotalTime += itineraryRoute.getTime();
	                    break;
	                case 4:
	                case 5:
	                case 6:
	                case 8:
	                case 9:
	                    railTotalTime += itineraryRoute.getTime();
	                    break;
	            }
	        }
	        // Bus row
	        if (busTotalTime != 0) {
	            
	            findViewById(R.id.mode_total_2).setVisibility(View.VISIBLE);
	            ImageView busIcon = (ImageView)findViewById(R.id.mode_icon_2);
	            busIcon.setImageResource(R.drawable.mm_mode_bus_night);
	            totalTime = (TextView)findViewById(R.id.mode_text_2);
	            // The sums are held as long while adding and cast to int for formatDuration.
	            totalTime.setText(formatter.formatDuration((int) busTotalTime)); 
	        }
	        
	        // Rail takes row 2 when there is no bus time and row 3 otherwise.
	        if (railTotalTime != 0) {
	            
	            ImageView railIcon;
	            if (busTotalTime == 0) {
	                findViewById(R.id.mode_total_2).setVisibility(View.VISIBLE);
	                railIcon = (ImageView)findViewById(R.id.mode_icon_2);
	                totalTime = (TextView)findViewById(R.id.mode_text_2);
	            } else {
	                findViewById(R.id.mode_total_3).setVisibility(View.VISIBLE);
	                railIcon = (ImageView)findViewById(R.id.mode_icon_3);
	                totalTime = (TextView)findViewById(R.id.mode_text_3);
	            }
	            
	            railIcon.setImageResource(R.drawable.mm_mode_rail_night);
	            totalTime.setText(formatter.formatDuration((int) railTotalTime));
	        }
	        
	        // Air takes row 2 when alone, row 4 after both bus and rail, and row 3 after just one
	        // of them. For example, rail and air only put rail in row 2 and air in row 3.
	        if (airTotalTime != 0) {
	            
	            ImageView airIcon;
	            if (busTotalTime == 0 && railTotalTime == 0) {
	                findViewById(R.id.mode_total_2).setVisibility(View.VISIBLE);
	                airIcon = (ImageView) findViewById(R.id.mode_icon_2);
	                totalTime = (TextView) findViewById(R.id.mode_text_2);
	            } else if (busTotalTime != 0 && railTotalTime != 0) {
	                findViewById(R.id.mode_total_4).setVisibility(View.VISIBLE);
	                airIcon = (ImageView) findViewById(R.id.mode_icon_4);
	                totalTime = (TextView) findViewById(R.id.mode_text_4);
	            } else {
	                findViewById(R.id.mode_total_3).setVisibility(View.VISIBLE);
	                airIcon = (ImageView)findViewById(R.id.mode_icon_3);
	                totalTime = (TextView)findViewById(R.id.mode_text_3);
	            }
	            
	            // The air group uses the water taxi drawable.
	            airIcon.setImageResource(R.drawable.mm_mode_water_taxi_night);
	            totalTime.setText(formatter.formatDuration((int) airTotalTime));
	        }
		}
	}
}
