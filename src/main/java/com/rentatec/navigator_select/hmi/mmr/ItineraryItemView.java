package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garmin.navigation.route.Route;
import com.rentatec.navigator_select.R;

/**
 * View to describe the contents of an itinerary item in a user-friendly human-readable
 * format.
 */
public class ItineraryItemView extends LinearLayout implements View.OnClickListener {
    private final DrillDownInstructionsView drillDown;
    private final ItineraryItemInfoView infoView;
    private final Button stopInfoButton;
    private final RelativeLayout drillDownHolder;
    private ImageView expandArrow;

    private final Animation expandAnimation;

    /**
     * Basic constructor.
     *
     * @param context The context for this object.
     */
    public ItineraryItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mm_itinerary_item_view, this, true);

        TypedArray attr = context.obtainStyledAttributes(R.styleable.MultiModal);
        attr.recycle();

        drillDownHolder = (RelativeLayout) findViewById(R.id.mm_drill_down_holder);
        drillDown = (DrillDownInstructionsView) findViewById(R.id.mm_drill_down);
        infoView = (ItineraryItemInfoView) findViewById(R.id.mm_itinerary_info_view);
        stopInfoButton = (Button) findViewById(R.id.mm_stop_info_button);
        expandArrow = (ImageView) findViewById(R.id.expand_arrow);
        // The animation is loaded once here and reused by every expand.
        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_in);
    }

    /**
     * Set the itinerary we should display.
     *
     * @param route The itinerary item to set.
     * @param expand Whether or not this is the current item.
     * @param routeIndex The selected step of the route.
     */
    public void setItineraryItem(Route route, boolean expand, int routeIndex) {
        // The header is filled first, then the drill-down rows are rebuilt for the same item.
        infoView.setItineraryItem(route);

        drillDown.setVisibility(View.VISIBLE);
        drillDown.setItineraryItem(route, expand, routeIndex);

        // The stop info button is always hidden and its listener cleared, so a reused view keeps
        // no earlier handler.
        stopInfoButton.setVisibility(View.GONE);
        stopInfoButton.setOnClickListener(null);

        // The header uses the same colour that the drill-down uses for its selected row.
        if (expand) {
            infoView.setBackgroundResource(R.color.mm_current_itinerary_background);
        }
        else {
            infoView.setBackgroundResource(R.color.mm_normal_itinerary_background);
        }
    }

    /**
     * Set the expanded state for this view.
     *
     * @param expand If true, show the expanded layout.
     * @param animate If true, animate the change into view
     */
    public void setExpansion(boolean expand, boolean animate) {
        // Once set, the layout animation stays on the holder, because a later call with animate
        // false does not remove it.
        if (animate) {
            drillDownHolder.setLayoutAnimation(new LayoutAnimationController(expandAnimation));
        }

        // The arrow is always shown. Its image reflects the current state, with the collapse image
        // while expanded.
        expandArrow.setVisibility(View.VISIBLE);
        if (expand) {
            drillDownHolder.setVisibility(View.VISIBLE);
            expandArrow.setImageResource(R.drawable.colapse_arrow_night);
        } else {
            drillDownHolder.setVisibility(View.GONE);
            expandArrow.setImageResource(R.drawable.expand_arrow_night);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
