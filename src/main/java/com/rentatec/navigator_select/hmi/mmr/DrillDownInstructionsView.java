package com.rentatec.navigator_select.hmi.mmr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garmin.navigation.route.Route;
import com.garmin.navigation.route.RouteStep;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_MeasurementUnit;

/**
 * An expanded instructions view that lists each maneuver one at a time.
 */
public class DrillDownInstructionsView extends TableLayout {
    private final Context context;
    private final DistanceFormatter timeFormatter;
    private final NaviApp naviApp;

    public DrillDownInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // This one formatter produces both the step durations and the step distances.
        timeFormatter = DistanceFormatter.getInstance(this.context);

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.MultiModal);

        // The context must be an Activity, or this cast throws a ClassCastException.
        naviApp = (NaviApp) ((Activity) this.context).getApplication();

        attr.recycle();
    }

    /**
     * Show the drill down instructions for the given itinerary item.
     *
     * @param route The itinerary item to inflate and show.
     * @param expanded Whether or not the step at routeIndex should be shown as selected
     * @param routeIndex The index of the selected element of the route
     */
    public final void setItineraryItem(Route route, boolean expanded, int routeIndex) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int numSteps = route.getSteps().size();
        // Clearing first means that repeated calls replace the rows instead of appending more.
        removeAllViews();

        for (int i = 0; i < numSteps; i++) {
            TableRow row = (TableRow) inflater.inflate(R.layout.mm_itinerary_drill_down_view, null, false);
            TextView instructionText = (TextView) row.findViewById(R.id.drill_down_text);
            TextView timeText = (TextView) row.findViewById(R.id.drill_down_numeric);
            TransitStopIconView lineView = (TransitStopIconView) row.findViewById(R.id.drill_down_image);
            RouteStep step = route.getSteps().get(i);
            instructionText.setText(route.getStepDescription(i));

            RouteStep.ManeuverType maneuver = RouteStep.ManeuverType.fromCode(step.getCount());
            // A step with order 0 shows only its description, with no number and no line icon.
            if (step.getOrder() == 0) {
                timeText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else if (route.getType() != 0 &&
                   (1 != route.getType() ||
                    maneuver == RouteStep.ManeuverType.ENTER_VEHICLE ||
                    maneuver == RouteStep.ManeuverType.EXIT_VEHICLE ||
                    maneuver == RouteStep.ManeuverType.CHANGE_VEHICLE ||
                    maneuver == RouteStep.ManeuverType.LEAVE_STOP ||
                    maneuver == RouteStep.ManeuverType.START_AT_STOP)) {
                // Type 1 items reach this branch only for vehicle or stop maneuvers, and these
                // show neither a time nor a line.
                if (1 != route.getType()) {
                    // The first step never shows a duration.
                    if (i != 0) {
                        long timeInMillis = step.getDuration();
                        timeText.setText(timeFormatter.formatTime(timeInMillis));

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // Step durations appear only when the "mm_times" preference is set, and it
                        // defaults to false.
                        if (sp.getBoolean("mm_times", false)) {
                            timeText.setVisibility(View.VISIBLE);
                        } else {
                            timeText.setVisibility(View.GONE);
                        }
                    } else {
                        timeText.setVisibility(View.GONE);
                    }

                    // A one-step item gets only the first-stop marker, because the first-row check
                    // wins.
                    if (i == 0) {
                        lineView.setFirstStop();
                    }
                    else if (i == numSteps - 1) {
                        lineView.setLastStop();
                    }

                    // The last row takes the colour of the step before it, so the line into the
                    // final stop matches that leg. The numSteps > 1 check keeps the index from
                    // reaching -1.
                    if (i == numSteps - 1 && numSteps > 1) {
                        lineView.setLineColor(MultiModalUtil.getManeuverColor(route.getSteps().get(i - 1)));
                    } else {
                        lineView.setLineColor(MultiModalUtil.getManeuverColor(step));
                    }

                    // if this is a transit step, differentiate this step from regular turn-by-turn steps
                    lineView.setVisibility(View.VISIBLE);
                    instructionText.setPadding(0, 0, 0, 0);
                    instructionText.setMaxLines(2);
                } else {
                    timeText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }
            } else {

                // Type 0 items, and type 1 steps other than vehicle or stop maneuvers, show the
                // step's distance in the kernel's measurement unit.
                final NK_MeasurementUnit measurementUnit =
                    naviApp.getKernel().getSettings().getMeasurementUnit();

                String distance = timeFormatter.formatDistance(measurementUnit, step.getIndex());
                timeText.setText(distance);
                timeText.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
            }

            // The highlight applies only when expanded. Other rows alternate colours, and index 0
            // gets the _odd colour.
            if (expanded && routeIndex == i) {
                row.setBackgroundResource(R.color.mm_current_itinerary_background);
            } else if ( i % 2 == 0) {
                row.setBackgroundResource(R.color.mm_itinerary_row_color_odd);
            } else {
                row.setBackgroundResource(R.color.mm_itinerary_row_color_even);
            }

            addView(row);
        }
    }
}
