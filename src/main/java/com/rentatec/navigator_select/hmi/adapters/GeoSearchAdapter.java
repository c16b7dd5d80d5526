/*
 * Binds kernel search results to two-line rows for a place search; the base class hands each item
 * to newView and bindView. The distance text is worked out on every bind from the position given
 * to the constructor, which stays fixed for the adapter's life.
 */
package com.rentatec.navigator_select.hmi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ISearchResultItem;

/**
 * Search results around a place: each row shows the name and the distance, measured from the given
 * position, or the one the kernel gives with the item when there is no position.
 */
public class GeoSearchAdapter extends BaseSearchAdapter {

    private final NK_Coordinates position;

    public GeoSearchAdapter(Activity activity, NK_Coordinates position) {
        super(activity);
        this.position = position;
    }

    @Override
    protected View newView(Context context, NK_ISearchResultItem item, ViewGroup parent) {
        // Inflated against the parent but not attached, so the list view decides where the row
        // goes.
        return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, NK_ISearchResultItem item) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        DistanceFormatter formatter = DistanceFormatter.getInstance(context);
        String distance = "";
        // Needs a position and at least one location; only the item's first location is measured.
        if (position != null && item.getLocations() != null && item.getLocations().getCount() > 0) {
            NK_Coordinates coordinates = item.getLocations().getArrayObject(0).getCoordinates();
            // The straight-line distance from CoordinateConverter is cut to an int before it is
            // formatted in the user's display unit.
            distance = formatter.formatDistance(DistanceFormatter.getDisplayUnit(context),
                    (int) CoordinateConverter.distance(position, coordinates));
        } else if (item.getDistance() != null) {
            distance = formatter.formatDistance(item.getDistance());
        }
        ((TextView) view.findViewById(android.R.id.text2)).setText(distance);
    }
}
