/*
 * Shows a popup for one transit itinerary leg: an instruction line with highlighted terms, an
 * icon, and a line naming the stop to get off at with the stop count. The constructor inflates the
 * layout into the view itself and keeps its three child views. setItineraryItem then fills them
 * from a route and its steps.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.navigation.route.Route;
import com.garmin.navigation.route.RouteStep;
import com.rentatec.navigator_select.R;

public class TransitStopPopupView extends LinearLayout {

	private final TextView instructionText;

	private final ImageView transportationIcon;

	private final TextView lastStopText;

	public TransitStopPopupView(Context context) {
		this(context, null);
	}

	public TransitStopPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate layout
		inflater.inflate(R.layout.mm_transit_stop_popup_view, this, true);

		setOrientation(LinearLayout.VERTICAL);

		instructionText = (TextView) findViewById(R.id.mm_instruction_text);
		transportationIcon = (ImageView) findViewById(R.id.mm_transportation_icon);
		lastStopText = (TextView) findViewById(R.id.mm_last_stop);
	}

	/**
	 * The route must have at least one step, since both the chosen step and the last step are
	 * read.
	 */
	public void setItineraryItem(Route route) {
		
		RouteStep routeStep = null;
		if (route.getSteps().size() > 0) {
		    // Types 0 and 1 take their text from the last step, every other type from the first
		    // one.
		    if (route.getType() == 0 || route.getType() == 1) {
		        routeStep = route.getStep(route.getSteps().size() - 1);
		    } else {
		        routeStep = route.getStep(0);
		    }
		}
		
		// The point count is passed to highlightTerms along with the step texts and the route name
		// to build the bold instruction.
		int pointType = route.getPointCount();
		String secondaryText = routeStep.getSecondaryText();
		String primaryText = routeStep.getPrimaryText();
		String tertiaryText = routeStep.getTertiaryText();
		String landmarkText = routeStep.getLandmark();
        SpannableString boldText = MultiModalUtil.highlightTerms(route.getName(), pointType, secondaryText, primaryText, landmarkText, tertiaryText);
		instructionText.setText(boldText, TextView.BufferType.SPANNABLE);
		
		// A complete leg shows the transfer arrow instead of its transport icon.
		if (route.isComplete()) {
			transportationIcon.setImageResource(R.drawable.itinerary_transfer_arrow);
		} else {
			int routeType = route.getType();
			transportationIcon.setImageResource(MultiModalUtil.getTransportIcon(routeType));
		}	

		// correctly set "Get off at" text
		setGetOffText(route);
	}

	private void setGetOffText(Route route) {
		
		Context context = getContext();
		
		// The first step is not counted as a stop, e.g. 4 steps give "3" with the plural word, and
		// 2 steps give "1" with the singular word.
		int numStops = route.getSteps().size() - 1;
		String stopCount = String.valueOf(numStops);
		String finalStop = route.getStep(route.getSteps().size() - 1).getPrimaryText();
		String stopWord;
		if (numStops == 1) {
			stopWord = context.getString(R.string.TXT_TRANSIT_STOP);
		} else {
			stopWord = context.getString(R.string.TXT_TRANSIT_STOPS);
		}
		// The format arguments are the stop name, the count and the word, in that order.
		String getOffFinalText = context.getString(R.string.TXT_GET_OFF_AT, finalStop, stopCount, stopWord);
		lastStopText.setText(getOffFinalText, TextView.BufferType.SPANNABLE);
		
		// highlight the last stop
		int startIndex = getOffFinalText.indexOf(finalStop);
		// setText with BufferType.SPANNABLE makes getText return a Spannable, so spans can be
		// added in place after setting.
		Spannable getOffFinalSpan = (Spannable) lastStopText.getText();
		getOffFinalSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + finalStop.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getOffFinalSpan.setSpan(new TextAppearanceSpan(context, R.style.TextAppearance_Medium), startIndex, startIndex + finalStop.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

}
