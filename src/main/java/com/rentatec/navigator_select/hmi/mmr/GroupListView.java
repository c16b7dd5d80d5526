package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The itinerary list: the trip summary row followed by one group per itinerary item.
 */
public class GroupListView extends ListView {

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
