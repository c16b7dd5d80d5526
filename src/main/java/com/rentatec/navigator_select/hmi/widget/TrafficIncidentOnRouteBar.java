package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * The bar beside the route that marks where traffic incidents lie on it: the route runs from the
 * bottom (here) to the top (the last incident's end); the incident shown at the moment stands out.
 */
public class TrafficIncidentOnRouteBar extends View {

    /** One incident: its traffic message, where it starts on the route and how long it is, in metres. */
    public static class TrafficIncidentOnRouteInfo {
        public final int identifier;
        public final int distance;
        public final int length;
        private boolean current;

        public TrafficIncidentOnRouteInfo(int identifier, int distance, int length) {
            this.identifier = identifier;
            this.distance = distance;
            this.length = length;
        }

        /** Marks this incident as the one shown when it belongs to the given message. */
        public void setCurrentEvent(int messageIdentifier) {
            current = identifier == messageIdentifier;
        }
    }

    private final Paint paint = new Paint();
    private List<TrafficIncidentOnRouteInfo> incidents;

    public TrafficIncidentOnRouteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrafficIncidentsInfo(List<TrafficIncidentOnRouteInfo> incidents) {
        this.incidents = incidents;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.GRAY);
        canvas.drawRect(width / 3f, 0, width * 2 / 3f, height, paint);
        if (incidents == null || incidents.isEmpty()) {
            return;
        }
        int end = 1;
        for (TrafficIncidentOnRouteInfo incident : incidents) {
            end = Math.max(end, incident.distance + incident.length);
        }
        for (TrafficIncidentOnRouteInfo incident : incidents) {
            paint.setColor(incident.current ? Color.RED : Color.rgb(255, 160, 0));
            float bottom = height - (float) incident.distance / end * height;
            float top = height - (float) (incident.distance + incident.length) / end * height;
            canvas.drawRect(0, top, width, Math.max(bottom, top + 2), paint);
        }
    }
}
