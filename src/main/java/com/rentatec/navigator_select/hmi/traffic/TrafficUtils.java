package com.rentatec.navigator_select.hmi.traffic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.widget.TrafficIncidentOnRouteBar.TrafficIncidentOnRouteInfo;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ITrafficManager;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ITrafficSnapshot;
import com.rentatec.nk.iface.NK_RouteRelation;
import com.rentatec.nk.iface.NK_Time;
import com.rentatec.nk.iface.NK_TrafficFilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Delays and list positions of traffic messages, and the list of them that the traffic screens show.
 */
public class TrafficUtils {

	/** Whole minutes of a delay, -1 when the message gives none. */
	public static int getDelayMinutes(NK_Time delay) {
		return delay == null ? -1 : signedDelayMinutes(delay);
	}

	/** Whole minutes of a delay as the kernel gives it, negative values included. */
	public static int signedDelayMinutes(NK_Time delay) {
		return delay.getHour() * 60 + delay.getMinute();
	}

	public static boolean isDelayUnknown(NK_ITrafficMessage message) {
		return message.getDelay() == null;
	}

	public static boolean isIndexOutOfRange(List<?> list, int index) {
		return list == null || index < 0 || index >= list.size();
	}

	/**
	 * Reads the kernel's traffic messages (its traffic manager's, unfiltered, as the map's alert
	 * asks for them) into NaviApp.trafficMessages, those on the present route into
	 * NaviApp.trafficIncidents, and tells the traffic screens (FLAG_TRAFFIC_MESSAGES_UPDATED).
	 */
	public static void loadTrafficMessages(Context context, NK_INaviKernel kernel) {
		NK_ITrafficManager manager = kernel.getTrafficManager();
		NK_ITrafficSnapshot snapshot = manager.createTrafficSnapshot();
		NK_IObjectArray<NK_ITrafficMessage> messages = manager.getTrafficFilterFactory()
				.createFilter(NK_TrafficFilterType.FILTER_NONE).getTrafficMessages(snapshot);
		List<NK_ITrafficMessage> list = new ArrayList<NK_ITrafficMessage>();
		List<TrafficIncidentOnRouteInfo> incidents = new ArrayList<TrafficIncidentOnRouteInfo>();
		for (int i = 0; messages != null && i < messages.getCount(); i++) {
			NK_ITrafficMessage message = messages.getArrayObject(i);
			list.add(message);
			if (NK_RouteRelation.RELATION_PRESENT_COLLISION.equals(snapshot.getRouteRelation(message))) {
				incidents.add(new TrafficIncidentOnRouteInfo(message.getIdentifier(),
						meters(snapshot.getDistance(message)), meters(message.getLength())));
			}
		}
		NaviApp.trafficMessages = list;
		NaviApp.trafficIncidents = incidents;
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(TrafficDetailsFragment.FLAG_TRAFFIC_MESSAGES_UPDATED));
	}

	private static int meters(NK_Distance distance) {
		return distance == null ? 0 : AltitudeConverter.convertAltitude(distance);
	}
}
