package com.rentatec.navigator_select.hmi.mmr;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.navigation.route.Route;
import com.garmin.navigation.route.RouteStep;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_MeasurementUnit;

import java.util.Date;

/**
 * Header for one itinerary item. It shows the instruction and transport icon, plus either a
 * distance or, for transit modes, a duration, times and a stop count.
 */
public class ItineraryItemInfoView extends LinearLayout {
    private final ImageView transportIcon;
    private final TextView distanceText;
    private final TextView instructionText;
    private final TextView arrivalTime;
    private final TextView departTime;
    private final RelativeLayout transitInfo;
    private final TextView stopCountText;
    private final DistanceFormatter timeFormatter;
    private final NaviApp naviApp;

    public ItineraryItemInfoView(Context context) {
        this(context, null);
    }

    public ItineraryItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mm_itinerary_item_info_view, this, true);

        // The context must be an Activity, or this cast throws a ClassCastException.
        naviApp = (NaviApp) ((Activity) context).getApplication();
        timeFormatter = DistanceFormatter.getInstance(context);

        setOrientation(LinearLayout.VERTICAL);

        instructionText = (TextView) findViewById(R.id.mm_instruction_text);
        transportIcon = (ImageView) findViewById(R.id.mm_transportation_icon);
        distanceText = (TextView) findViewById(R.id.mm_itinerary_item_distance);
        transitInfo = (RelativeLayout) findViewById(R.id.mm_itinerary_transit_info);
        departTime = (TextView) findViewById(R.id.mm_depart_time);
        arrivalTime = (TextView) findViewById(R.id.mm_arrival_time);
        stopCountText = (TextView) findViewById(R.id.mm_num_stop);

        // The transit block stays hidden until updateDetails shows or hides it for the item's
        // mode.
        findViewById(R.id.mm_itinerary_transit_info).setVisibility(GONE);
    }

    /**
     * Set the itinerary item to show info for
     *
     * @param route The itinerary item to describe
     */
    public void setItineraryItem(Route route) {
        RouteStep ris = null;
        if (route.getSteps().size() > 0) {

            if (route.getType() == 0 || route.getType() == 1) {
                ris = route.getStep(route.getSteps().size() - 1);
            } else {
                ris = route.getStep(0);
            }
        }

        int maneuver = route.getPointCount();
        String neighbourhood = ris != null ? ris.getSecondaryText() : null;
        String municipal = ris != null ? ris.getPrimaryText() : null;
        String state = ris != null ? ris.getTertiaryText() : null;
        String airport = ris != null ? ris.getLandmark() : null;

        // The place names from the chosen step are passed along with the item name to build the
        // highlighted instruction text.
        SpannableString fullInstructions = MultiModalUtil.highlightTerms(route.getName(),
                maneuver, neighbourhood, municipal, airport, state);

        instructionText.setText(fullInstructions, TextView.BufferType.SPANNABLE);

        // Complete items always show the transfer arrow instead of the icon for their mode.
        if (route.isComplete()) {
            transportIcon.setImageResource(R.drawable.itinerary_transfer_arrow);
        } else {
            int mode = route.getType();
            transportIcon.setImageResource(MultiModalUtil.getTransportIcon(mode));
        }
        distanceText.setVisibility(View.VISIBLE);
        updateDetails(route);
    }

    private void updateDetails(Route route) {
        int mode = route.getType();
        // Modes 0 and 1 show a distance. Every other mode shows a duration, times and a stop
        // count.
        if (mode == 0 || mode == 1) {

            final NK_MeasurementUnit measurementUnit =
                naviApp.getKernel().getSettings().getMeasurementUnit();

            String distance = timeFormatter.formatDistance(measurementUnit, route.getDistance());
            distanceText.setText(distance);
            transitInfo.setVisibility(GONE);
            stopCountText.setVisibility(GONE);
        } else {
            long timeInMillis = route.getTime();

            //Convert to msec.
            timeInMillis *= 1000;
            // route.getTime() is in seconds, so 90 becomes 90000 ms before it is formatted as
            // minutes with the unit abbreviation.
            String time = timeFormatter.formatMinutes(timeInMillis) + " " +
                getContext().getString(R.string.STREETPILOT_MINUTE_ABBREVIATION);

            distanceText.setText(time);
            distanceText.setVisibility(View.VISIBLE);
            Date date = new Date();

            Context context = getContext();

            date.setTime(route.getEndTime());
            departTime.setText(timeFormatter.formatTimeOfDay(date.getTime()));
            date.setTime(route.getStartTime());
            arrivalTime.setText(timeFormatter.formatTimeOfDay(date.getTime()));
            transitInfo.setVisibility(VISIBLE);
            // The stop count is one less than the number of steps, so 5 steps give "4".
            int numStops = route.getSteps().size() - 1;
            stopCountText.setText(context.getString(R.string.TXT_MMR_TRANSIT_STOPS) + " " + numStops);
            stopCountText.setVisibility(View.VISIBLE);
        }
    }
}
