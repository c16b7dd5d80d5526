/*
 * Flattens one route path from the protobuf reply into plain values. Each optional numeric field
 * becomes its value, or 0 when absent; the path's points become Point2 objects, and its steps are
 * kept in reply order.
 */
package com.garmin.navigation.route;

import com.garmin.route.geo.Point2;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.RouteProto.RouteProtoInfo;

import java.util.ArrayList;
import java.util.List;

public class RouteSummary {

	private final int durationSeconds;
	private final int distanceMeters;
	private final int cost;
	private final int elevation;
	private final int ascent;
	private final int descent;
	private final int walkTime;
	private final int transferCount;
	private final int transitTime;

	private final String summary;
	private final List<Point2> points;
	private final List<RouteProtoInfo.RouteStepProto> messages;

	RouteSummary(RouteProtoInfo.RoutePathProto path) {
		// Absent fields become 0, so a field that was absent cannot be told apart from one that
		// was really 0.
		this.durationSeconds = path.duration == null ? 0 : path.duration;
		this.distanceMeters = path.distance == null ?0 : path.distance;
		this.cost = path.cost == null?0 : path.cost;
		this.elevation = path.elevation == null? 0 : path.elevation;
		this.ascent = path.ascent == null? 0 : path.ascent;
		this.descent =  path.descent == null? 0 : path.descent;
		this.walkTime = path.walkTime == null? 0 : path.walkTime;
		this.transferCount = path.transferCount == null?0 : path.transferCount;
		this.transitTime = path.transitTime == null? 0 : path.transitTime;
		this.summary = path.summary;

		// Nano messages default repeated fields to empty arrays, so a path without points or steps
		// gives empty lists.
		int length = path.points.length;
		points = new ArrayList<Point2>();
		for (int i = 0; i < length; i++) {
			DataTypesProto.ScPoint point = path.points[i];
			points.add(new Point2(point.lat, point.lon));
		}

		int size = path.steps.length;
		messages = new ArrayList<RouteProtoInfo.RouteStepProto>();
		for (int i = 0; i < size; i++) {
			messages.add(path.steps[i]);
		}
	}

	/**
	 * Returns the internal list itself, so changes made by a caller alter this summary.
	 */
	public List<Point2> getPoints() {
		return points;
	}

}
