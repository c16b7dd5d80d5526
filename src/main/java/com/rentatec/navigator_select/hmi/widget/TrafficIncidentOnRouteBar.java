package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * The bar beside the route that marks where traffic incidents lie on it.
 */
public class TrafficIncidentOnRouteBar extends View {

    /** One incident: where it starts on the route and how long it is, in metres. */
    public static class TrafficIncidentOnRouteInfo {
        public final int distance;
        public final int length;
        /** The traffic message that the screen shows now (its identifier). */
        public int currentEvent;

        public TrafficIncidentOnRouteInfo(int distance, int length) {
            this.distance = distance;
            this.length = length;
        }

        public void setCurrentEvent(int currentEvent) {
            this.currentEvent = currentEvent;
        }
    }

    private final Paint paint = new Paint();
    private List<TrafficIncidentOnRouteInfo> incidents;

    public TrafficIncidentOnRouteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    /** The incidents to mark; the bar spans the route up to the end of the farthest one. */
    public void setTrafficIncidentsInfo(List<TrafficIncidentOnRouteInfo> incidents) {
        this.incidents = incidents;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (incidents == null || incidents.isEmpty()) {
            return;
        }
        int end = 1;
        for (TrafficIncidentOnRouteInfo incident : incidents) {
            end = Math.max(end, incident.distance + incident.length);
        }
        float scale = (float) getWidth() / end;
        for (TrafficIncidentOnRouteInfo incident : incidents) {
            canvas.drawRect(incident.distance * scale, 0, (incident.distance + incident.length) * scale, getHeight(), paint);
        }
    }
}
