package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bar beside the route that marks where traffic incidents lie on it.
 */
public class TrafficIncidentOnRouteBar extends View {

    /** One incident: where it starts on the route and how long it is, in metres. */
    public static class TrafficIncidentOnRouteInfo {
        public final int distance;
        public final int length;

        public TrafficIncidentOnRouteInfo(int distance, int length) {
            this.distance = distance;
            this.length = length;
        }
    }

    public TrafficIncidentOnRouteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
