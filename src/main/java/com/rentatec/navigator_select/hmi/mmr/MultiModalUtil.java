package com.rentatec.navigator_select.hmi.mmr;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.garmin.route.geo.Segment;
import com.garmin.route.geo.math.GeoDistance;
import com.garmin.navigation.route.MapStyles;
import com.garmin.navigation.route.Route2;
import com.garmin.navigation.route.RouteSettings;
import com.garmin.navigation.route.RouteStep;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_INaviKernel;

import java.util.List;

public class MultiModalUtil {

	/**
	 * Transport mode flags, indexed by the position selected in the preference.
	 */
	public static final int transportModes[] = new int[] {
			4,
			8,
			16,
			32,
			256,
			512,
			1024
	};

	/**
	 * Find the position of next change in transportation mode
	 *
	 * @param route   Multi-modal route
	 * @param nowAt   current position
	 * @return updated position
	 */
	public static Route2.RoutePosition findNextTransfer(Route route, Route2.RoutePosition nowAt) {
		// Positions use distance as the leg index and time as the step index within that leg.
		int xfer = 0;
		int walk = 0;
		// get next leg and step
		int ndx = nowAt.distance;
		// The search starts at the step after the current one, so the current step is never
		// reported again.
		int mode_ndx = nowAt.time + 1;
		List<com.garmin.navigation.route.Route> itinerary = route.getItinerary();
		// loop on legs
		for (xfer = ndx, walk = itinerary.size(); xfer < walk; ++xfer) {
			com.garmin.navigation.route.Route leg = itinerary.get(xfer);
			// loop on remaining steps
			for (int park = leg.getSteps().size(); mode_ndx < park; ++mode_ndx) {
				RouteStep step = leg.getSteps().get(mode_ndx);
				int stops = step.getStopCount();
				RouteStep.ManeuverType man = RouteStep.ManeuverType.fromCode(step.getCount());
				// A transfer is a step with a stop count of 0 or 1, or a CHANGE_VEHICLE or
				// ENTER_VEHICLE maneuver that is not the first step of its leg.
				if (stops == 0 || stops == 1 ||
						(man != RouteStep.ManeuverType.CONTINUE && mode_ndx != 0 &&
								( man == RouteStep.ManeuverType.CHANGE_VEHICLE || man == RouteStep.ManeuverType.ENTER_VEHICLE ))
						) {
					// nowAt is changed in place and the same object is returned.
					nowAt.distance = xfer;
					nowAt.time = mode_ndx;
					return nowAt;
				}
			}
			mode_ndx = 0;
		}
		// If there is no later transfer, nowAt comes back unchanged.
		return nowAt;
	}

	/**
	 * Find the position of previous change in transportation mode
	 *
	 * @param route   Multi-modal route
	 * @param nowAt   current position
	 * @return new current position
	 */
	public static Route2.RoutePosition findPreviousTransfer(Route route, Route2.RoutePosition nowAt) {
		int xfer = 0;
		// get previous leg and step
		int ndx = nowAt.distance;
		// When time is 0 this is -1, so the current leg's loop is skipped and the search moves on
		// to the last step of the previous leg.
		int mode_ndx = nowAt.time - 1;
		List<com.garmin.navigation.route.Route> itinerary = route.getItinerary();
		// loop down to head of route
		for (xfer = ndx; xfer >= 0; --xfer) {
			com.garmin.navigation.route.Route leg = itinerary.get(xfer);
			// earlier legs are searched from their last step
			int step = (xfer != ndx ? leg.getSteps().size() - 1 : mode_ndx);
			for (; step >= 0; step--) {
				RouteStep last = leg.getSteps().get(step);
				int stops = last.getStopCount();
				RouteStep.ManeuverType man = RouteStep.ManeuverType.fromCode(last.getCount());
				if (stops == 0 || stops == 1 ||
						(man != RouteStep.ManeuverType.CONTINUE && step != 0 &&
								( man == RouteStep.ManeuverType.CHANGE_VEHICLE || man == RouteStep.ManeuverType.ENTER_VEHICLE ))
						) {
					nowAt.distance = xfer;
					nowAt.time = step;
					return nowAt;
				}
			}
		}
		// If there is no earlier transfer, nowAt comes back unchanged.
		return nowAt;
	}

	/**
	 * This method finds the RouteRecord index for the specified RouteStep.
	 * @param route the current route
	 * @param step step for which we want the route record index
	 * @return the RouteRecord index, or -1 if not found
	 */
	public static int indexOfManeuver(Route route, RouteStep step) {
		int max = route.getRouteRecordCount();
		// This is a linear scan that matches on step order, so the first maneuver record with an
		// equal order wins.
		for (int i = 0; i < max; ++i)
			if (route.isManeuver(i) &&
					route.getManeuver(i).getOrder() == step.getOrder())
				return i;
		return -1;
	}

	/**
	 * Converts the stored selection of list positions into a bit mask of transport modes. A
	 * missing preference also reads as "" and takes the default. Example: "0,4" gives 4 | 256 |
	 * 0x40 = 324.
	 */
	public static int getTransportModes(SharedPreferences sp) {
		int modesAsInt = 0;
		int setingAsInt = 0;
		String settings = sp.getString("mmr_transportation_selected_pref","");
		if( "".equals(settings) ) {
			Log.d( "MultiModalUtil", "MMR ^ default case");
			// 2044 is every flag in transportModes plus 0x40 and 0x80: 4+8+16+32+256+512+1024 =
			// 1852, and 1852 + 64 + 128 = 2044.
			modesAsInt = 2044;
		} else {
			for( setingAsInt=0; setingAsInt<transportModes.length; ++setingAsInt ) {
				// an index counts as selected if its digit appears anywhere in the setting
				String regx = "" + setingAsInt;
				if( settings.indexOf(regx) != -1 ) {
					Log.d( "MultiModalUtil", "MMR ^ with index " + setingAsInt );
					modesAsInt |= transportModes[setingAsInt];
					// Selecting 1024 also sets 0x80, and selecting 256 also sets 0x40. Neither
					// extra bit can be chosen on its own.
					if( transportModes[setingAsInt] == 1024 ) {
						Log.d( "MultiModalUtil", "MMR enabling water taxi as well..." );
						modesAsInt |= 0x80;
					}
					else if( transportModes[setingAsInt] == 256 ) {
						Log.d( "MultiModalUtil", "MMR enabling funnicular as well..." );
						modesAsInt |= 0x40;
					}
				}
			}
		}
		return modesAsInt;
	}

	/**
	 * Icon for a transport mode (MMR)
	 *
	 * @return icon
	 */
	public static int getTransportIcon(int type) {
		// Any type not listed below, including 0 and 1, falls back to the walk icon.
		int icon =  R.drawable.itinerary_walk_icon;
		switch (type) {

			case 2:
				icon = R.drawable.itinerary_bus_icon;
				break;
			case 3:
				icon = R.drawable.itinerary_taxi_icon;
				break;
			case 4:
			case 6:
			case 8:
			case 9:
				icon = R.drawable.itinerary_rail_icon;
				break;
			case 5:
				icon = R.drawable.itinerary_train_icon;
				break;
			case 7:
				icon = R.drawable.itinerary_water_taxi_icon;
				break;
			case 10:
				icon = R.drawable.itinerary_farry_icon;
				break;

		}
		return icon;
	}

	/**
	 * Getting Region Type for MMR
	 *
	 * @return regionID
	 */
	public static int getRegionId() {
		int regionId ;

		// The branches are checked in order and the first match decides. Anything unmatched gets
		// 1.
		if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_aus")
			|| (NaviApp.isRentatecPlatform() && NaviApp.continentSelection.equals ("au_selected"))
			|| ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals ("au_selected"))) {

			regionId = 3;

		} else if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_us")
				|| "com.rentatec.navigator_hud_plus_na".equals(NaviApp.getAppPackage())
				|| NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_na")
				|| (NaviApp.isRentatecPlatform() && NaviApp.continentSelection.equals ("na_selected"))
				|| ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals ("na_selected"))
				|| NaviApp.getAppPackage().equals("com.rentatec.navigator_amazon_na")) {

			regionId = 0;

		} else if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_singapore")) {

			regionId = 11;

		} else if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_southafrica")
				|| ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals ("zaf_selected"))) {

			regionId = 4;

		} else if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_brasil")
				|| NaviApp.getAppPackage().equals("com.rentatec.navigator_amazon_brasil")
				|| ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals ("sa_selected"))) {

			regionId = 6;

		} else if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_argentina")) {

			regionId = 8;

		} else {

			regionId = 1;

		}

		return regionId;
	}

	/**
	 * get the color of a maneuver step
	 * @param pStepInfo the step; its own attribute color is used when present, otherwise
	 *                  the color is looked up by its stop count
	 * @return the RGB integer color
	 */
	public static int getManeuverColor(RouteStep pStepInfo ) {
		MapStyles.RgbColor meatballColor;

		// A step's own attribute color takes precedence. The stop-count lookup is used only when
		// there is no attribute.
		if( pStepInfo.getAttribute() == null ) {
			meatballColor = RouteSettings.lookupKey(pStepInfo.getStopCount());
		}
		else {
			MapStyles.RgbColor aColor = new MapStyles.RgbColor(
					pStepInfo.getAttribute().red,pStepInfo.getAttribute().green,pStepInfo.getAttribute().blue);
			meatballColor = aColor;
		}
		return Color.rgb(meatballColor.red,meatballColor.green,meatballColor.blue);
	}

	/**
	 * Bolds the first occurrence of each non-empty term in the label. Only t0 also gets fontColor,
	 * and only when that color is neither black nor transparent. An empty or null label returns
	 * null.
	 */
	public static SpannableString highlightTerms(	String label,
													int    fontColor,
													String t0,
													String t1,
													String t2,
													String t3 ) {
		SpannableString styled;
		if( TextUtils.isEmpty(label)) {
			styled = null;
		}
		else {
			styled = new SpannableString(label);
			if (!TextUtils.isEmpty(t0)) {
				int pos = label.indexOf(t0);
				if( pos != -1 ) {
					styled.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + t0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if( fontColor != Color.BLACK && fontColor != Color.TRANSPARENT ) {
						styled.setSpan(new ForegroundColorSpan(fontColor), pos, pos + t0.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
			if( !TextUtils.isEmpty(t1)) {
				int pos = label.indexOf(t1);
				if( pos != -1 ) {
					styled.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + t1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if( !TextUtils.isEmpty(t2)) {
				int pos = label.indexOf(t2);
				if( pos != -1 ) {
					styled.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + t2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if( !TextUtils.isEmpty(t3)) {
				int pos = label.indexOf(t3);
				if( pos != -1 ) {
					styled.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + t3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return styled;
	}

	public static NK_IBoundingBox getRouteBoundingBox(Segment segment,NK_INaviKernel naviKernel, NaviApp naviApp) {
	    NK_IBoundingBox res;

        // The segment's fixed angles are converted to degrees, which the kernel's point search takes.
        NK_Coordinates start = new NK_Coordinates(( float ) GeoDistance.toDegrees( segment.getStart().lon ),
                ( float ) GeoDistance.toDegrees( segment.getStart().lat ));

        NK_Coordinates end = new NK_Coordinates(( float ) GeoDistance.toDegrees( segment.getEnd().lon ),
                ( float ) GeoDistance.toDegrees( segment.getEnd().lat ));

        NK_ILocation a = naviApp.findLocation( start );
        NK_ILocation b = naviApp.findLocation( end );

        // If either corner cannot be resolved, the two longitudes are exchanged and both lookups
        // are repeated.
        if( a == null || b == null) {
            // swap the longitudes of both corners
            float x = end.getLongitude();
            float y = start.getLongitude();
            start = new NK_Coordinates(x, start.getLatitude());
            end = new NK_Coordinates(y, end.getLatitude());
        }

        a = naviApp.findLocation( start );
        b = naviApp.findLocation( end );
        if( a == null || b == null ) return null;

        res = a.createBoundingBox();
        NK_IBoundingBox endBox = b.createBoundingBox();
        res.merge(endBox);
        // Enlarges the merged box by 10% so both end points sit inside its edges.
        res.scale((float) 1.1);
        return res;
    }
}
