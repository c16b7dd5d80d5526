/*
 * Parses a GPX string with a pull parser in one pass, tracking the open route and the open point;
 * a point is added to its route or to the waypoint list when its closing tag comes.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import android.util.Xml;

import com.rentatec.nk.iface.NK_Coordinates;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Routes of a GPX file: each "rte" becomes a route of its "rtept" points; a file without routes
 * gives one route of its "wpt" points. A file that cannot be read gives what was read so far.
 */
public class XmlRouteList extends RouteList {

    public XmlRouteList(String xml) {
        Route waypoints = new Route();
        Route current = null;
        NK_Coordinates point = null;
        // Reset with each new point, so a point without a name tag gets an empty name.
        String name = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // Text and other events give a null tag, which the equals calls compare without
            // failing.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("rte".equals(tag)) {
                        current = new Route();
                    } else if ("rtept".equals(tag) || "wpt".equals(tag)) {
                        // A missing lat or lon attribute makes parseFloat throw, which ends the
                        // parse.
                        point = new NK_Coordinates(Float.parseFloat(parser.getAttributeValue(null, "lon")),
                                Float.parseFloat(parser.getAttributeValue(null, "lat")));
                        name = "";
                    } else if ("name".equals(tag) && point != null) {
                        name = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // A rtept outside any rte is dropped.
                    if ("rtept".equals(tag) && current != null) {
                        current.addPoint(point, name);
                        point = null;
                    } else if ("wpt".equals(tag)) {
                        waypoints.addPoint(point, name);
                        point = null;
                    } else if ("rte".equals(tag) && current != null) {
                        routes.add(current);
                        current = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Waypoints count only when the file gave no route at all.
        if (routes.isEmpty() && !waypoints.getCoordinates().isEmpty()) {
            routes.add(waypoints);
        }
    }
}
