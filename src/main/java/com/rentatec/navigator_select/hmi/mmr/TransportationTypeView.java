/*
 * Shows one itinerary leg as a transport icon with a label. setItineraryItem picks the icon from
 * the route type and hides the icon extension when the trip is complete. updateInfoLabel then
 * fills the label with a distance or a duration in minutes, depending on the leg type.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.navigation.route.Route;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_MeasurementUnit;

public class TransportationTypeView extends LinearLayout
{
	private final DistanceFormatter formatter;

	private final ImageView icon;

	private final View iconExtension;

	private final TextView infoLabel;

	private final NaviApp app;

	public TransportationTypeView(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate layout
		inflater.inflate(R.layout.mm_transportation, this, true);

		// The context must be an Activity, since it is cast to reach the application.
		app = (NaviApp) ((Activity) context).getApplication();
		formatter = DistanceFormatter.getInstance(context);
		icon = (ImageView) findViewById(R.id.mm_transportation_icon);
		iconExtension = findViewById(R.id.mm_transportation_icon_extension);
		infoLabel = (TextView) findViewById(R.id.mm_transportation_info_label);
	}

	public void setItineraryItem(Route route, boolean routeComplete)
	{
		// A null route leaves the view unchanged.
		if (route != null)
		{
			int routeType = route.getType();
			icon.setImageResource(MultiModalUtil.getTransportIcon(routeType));
			iconExtension.setVisibility(routeComplete ? View.GONE : View.VISIBLE);
			updateInfoLabel(route);
		}
	}

	private void updateInfoLabel(Route route)
	{
		int routeType = route.getType();
		String infoText;
		// types 0 and 1 show a distance, all others a duration
		if (1 == routeType
				|| 0 == routeType)
		{
			// The unit is read from the kernel settings on each update, so a changed setting shows
			// on the next call.
			NK_MeasurementUnit distanceUnit = app.getKernel().getSettings().getMeasurementUnit();
			String distance = formatter.formatDistance(distanceUnit, route.getDistance());
			infoText = distance;
		}
		else
		{
			long routeTime = route.getTime();
			// Seconds are scaled by 1000 before formatting, e.g. 300 s passes 300000, and the
			// minute abbreviation is appended.
			String duration = formatter.formatMinutes(routeTime * 1000); // this is duration in sec
			infoText = duration + " " + getContext().getString(R.string.STREETPILOT_MINUTE_ABBREVIATION);
		}

		infoLabel.setText(infoText);
	}
}
