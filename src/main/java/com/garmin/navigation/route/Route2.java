package com.garmin.navigation.route;

import com.garmin.route.geo.GeoPathPoint;
import com.garmin.route.geo.Point2;
import com.garmin.route.geo.SearchHit;
import com.garmin.route.geo.Segment;
import com.garmin.route.geo.math.GeoDistance;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.RouteProto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a route.
 * 
 *         The route keeps two parallel arrays: at each index either a
 *         maneuver or a route leg is set, the other one being null.
 */
public class Route2 {

	/**
	 * Mutable holder. getCurrentRoutePosition returns this same instance, so callers share it and
	 * can change it.
	 */
	public static class RoutePosition {
		public int distance = 0;
		public int time = 0;
	}

	/**
	 * Shared colors used when rendering. They are built once in the static block below, with each
	 * channel from 0 to 255.
	 */
	private static RouteProto.RouteProtoInfo.Style.ProtoColor white;
	private static RouteProto.RouteProtoInfo.Style.ProtoColor gray;
	private static RouteProto.RouteProtoInfo.Style.ProtoColor black;

	private static RouteProto.RouteProtoInfo.Style.ProtoColor darkOrange;

	static {
		white = new RouteProto.RouteProtoInfo.Style.ProtoColor();
		white.red = 255;
		white.blue = 255;
		white.green = 255;

		gray = new RouteProto.RouteProtoInfo.Style.ProtoColor();
		gray.red = 128;
		gray.blue = 128;
		gray.green = 128;

		black = new RouteProto.RouteProtoInfo.Style.ProtoColor();
		black.red = 0;
		black.blue = 0;
		black.green = 0;

		// Used as the line fill when the maneuver before a run of route legs has stop count 1.
		darkOrange = new RouteProto.RouteProtoInfo.Style.ProtoColor();
		darkOrange.red = 180;
		darkOrange.blue = 90;
		darkOrange.green = 20;
	}

	/**
	 * Mapfamily identifier
	 */
	final int mMapFamily;

	/**
	 * MapProduct identifier
	 */
	final int mMapProduct;

	/**
	 * Departure time
	 */
	final long mDepartureTime;

	/**
	 * Arrival time
	 */
	final long mArrivalTime;

	/**
	 * Whether the route is being tracked
	 */
	private boolean mIsTracking;

	/**
	 * The number of legs in the route response
	 */
	final int mManeuverCount;

	/**
	 * mFirstManeuverIndex is the index of the first Maneuver in the mManeuvers array
	 */
	final int mFirstManeuverIndex;

	/**
	 * mFirstRouteLegIndex is the index of the first RouteLeg in the mRouteLegs array
	 */
	final int mFirstRouteLegIndex;

	/**
	 * mLastManeuverIndex is the index of the last Maneuver in the mManeuvers array
	 */
	final int mLastManeuverIndex;

	/**
	 * mLastRouteLegIndex is the index of the last RouteLeg in the mRouteLegs array
	 */
	final int mLastRouteLegIndex;

	/**
	 * Source lat/lon
	 */
	final Point2 mSourcePoint;

	/**
	 * Final lat/lon
	 */
	final Point2 mFinalPoint;

	/**
	 *  The route destination
	 */
	final Point2 mRouteDestination;

	/**
	 * Total time
	 */
	final int mTotalTime;

	/**
	 * Total distance
	 */
	final int mTotalDistance;

	/**
	 * Route type
	 */
	final int mRouteType;

	/**
	 * Number of transit changes
	 */
	final int mTransitChanges;

	/**
	 * Number of vehicle changes in the itinerary
	 */
	final int mTransitTransfers;

	/**
	 * Itinerary
	 */
	private final List<Route> mItinerary;

	/**
	 * The maneuvers stored in the Route
	 */
	private final RouteStep[] mManeuvers;

	/**
	 * The route legs stored in the route
	 */
	private final RouteSummary[] mRouteLegs;

	/**
	 * The proximity points stored in the route
	 */
	private final List<RouteProto.RouteProtoInfo.ProximityPoint> mProximityPoints;

	/**
	 * The constructor's own copy of the destinations it was given. The copy constructor shares
	 * this list between instances.
	 */
	final ArrayList<SearchHit> mDestinations;

	/**
	 * The reply the route was built from, so that it can be carried and built again.
	 */
	protected final RouteProto.RouteProtoInfo mResponse;

	/**
	 * The current leg the driver is on
	 */
	private int mCurrentRouteLeg = 0;

	/**
	 * The distance and time along the current leg the driver is
	 */
	private RoutePosition mCurrentRoutePosition = new RoutePosition();

	/**
	 * MAX_RESOLUTION_LINE is the fallback when total distance or detail is zero. Otherwise
	 * resolution is mTotalDistance * RESOLUTION_FACTOR_LINE / maxDetail. For example, 2000 * 5 /
	 * 10 = 1000. The product is int arithmetic, so it wraps once mTotalDistance exceeds
	 * Integer.MAX_VALUE / 5.
	 */
	private final int MAX_RESOLUTION_LINE = 7;
	private final int RESOLUTION_FACTOR_LINE = 5;

	/**
	 * Constructor for Route2
	 * 
	 * @param response The route response being parsed
	 * @param destLat latitude of the destination
	 * @param destLon longitude of the destination
	 * @param destinations the destination points
	 */
	public Route2(RouteProto.RouteProtoInfo response, int destLat, int destLon, List<SearchHit> destinations) {
		// Only the response gets an explicit check. destinations must also be non-null, because
		// its size() is called below.
		if (response == null) {
			throw new NullPointerException("The RouteResponse is null");
		}

		// Each optional boxed field of the response defaults to 0 when absent.
		mResponse = response;
		mMapFamily = (response.mapFamily == null) ? 0 : response.mapFamily;
		mMapProduct = (response.mapProduct == null) ? 0 : response.mapProduct;
		mRouteDestination = new Point2(destLat, destLon);
		mTotalDistance = (response.totalDistance == null) ? 0 : response.totalDistance;
		mTotalTime = (response.totalTime == null) ? 0 : response.totalTime;
		mRouteType = (response.routeType == null) ? 0 : response.routeType;
		mTransitChanges = (response.transitChanges == null) ? 0 : response.transitChanges;

		mArrivalTime = (response.arrivalTime == null) ? 0 : response.arrivalTime;
		mDepartureTime = (response.departureTime == null) ? 0 : response.departureTime;

		mDestinations = new ArrayList<SearchHit>(destinations.size());
		mDestinations.addAll(destinations);

		int finalLat = 0;
		int finalLon = 0;
		int listSize;
		int listIndex;
		int resultIndex = 0;
		// -1 means "none seen yet". These stay -1 when the response has no steps or no paths, and
		// getFirstManeuver/getLastManeuver test for that.
		int firstManeuverIndex = -1;
		int firstRouteManeuverIndex = -1;
		int lastRouteManeuverIndex = -1;
		int lastManeuverIndex = -1;
		int latitude = 0;
		int longitude = 0;

		ArrayList<RouteStep> maneuvers = new ArrayList<RouteStep>();
		ArrayList<RouteSummary> segments = new ArrayList<RouteSummary>();

		String lastName = null;

		List<Route> itinerary = new ArrayList<Route>();
		Route routeItem = null;
		RouteStep maneuver = null;

		int Count = (response.routeLegs == null) ? 0 : response.routeLegs.length;

		int routeTime = 0;
		int routeDistance = 0;
		int transitTransfers = 0;

		// Each leg adds at most one step slot, then one slot per path. For example, a leg with a
		// step and two paths gives maneuvers [s, null, null] and legs [null, p0, p1].
		for (int index = 0; index < Count; index++) {
			RouteProto.RouteProtoInfo.RouteLegProto routeLeg2 = response.routeLegs[index];
			if (routeLeg2.step != null) {
				firstManeuverIndex = (firstManeuverIndex == -1) ? resultIndex
						: firstManeuverIndex;
				maneuver = new RouteStep(routeLeg2.step, index);

				// The stop count serves as the itinerary item type, and getCount() is decoded as
				// the maneuver subtype.
				int maneuverType = maneuver.getStopCount();
				RouteStep.ManeuverType maneuverSubtype =
						RouteStep.ManeuverType.fromCode(maneuver.getCount());

				// Only level-2 steps add their order to the time of the current itinerary item.
				if (maneuver.level == 2) {
					routeTime += maneuver.order;
				}

				// Every step slot advances the result index
				int nextIndex;
				// Exiting a type-1 vehicle while an item is open attaches the step to that item
				// and takes its timestamp as the start time. The exit name is held over to name
				// the next item. No new item is opened.
				if ((routeItem != null) &&
						(maneuverSubtype == RouteStep.ManeuverType.EXIT_VEHICLE) &&
						(maneuverType == 1)) {
					routeItem.addStep(maneuver);
					routeItem.startTime = maneuver.getTimestamp();
					lastName = maneuver.getExitName();
					nextIndex = resultIndex + 1;
				}
				else {
					if ((routeItem != null) &&
							(maneuverSubtype == RouteStep.ManeuverType.ENTER_VEHICLE) &&
							(maneuverType != 1)) {
						routeItem.addStep(maneuver);
					}

					// A new itinerary item opens for the first step, whenever the type changes,
					// and on every vehicle change. The previous item's time and distance are
					// written out before the counters reset.
					if ((routeItem == null) ||
							(routeItem.getType() != maneuverType) ||
							(maneuverSubtype == RouteStep.ManeuverType.CHANGE_VEHICLE)) {

						// A vehicle change is also recorded on the closing item and counts as one
						// transfer.
						if ((routeItem != null) && (maneuverSubtype == RouteStep.ManeuverType.CHANGE_VEHICLE)) {
							routeItem.addStep(maneuver);
							routeItem.startTime = maneuver.getTimestamp();
							transitTransfers++;
						}
						if (routeItem != null) {
							routeItem.time = routeTime / 1000;
							routeItem.distance = routeDistance;
						}
						routeItem = new Route(maneuverType);
						itinerary.add(routeItem);

						routeItem.endTime = maneuver.getTimestamp();

						// complete is true only for items opened by a vehicle change.
						if (maneuverSubtype == RouteStep.ManeuverType.CHANGE_VEHICLE) {
							routeItem.complete = true;
						} else {
							routeItem.complete = false;
						}

						routeTime = 0;
						routeDistance = 0;
					}
					String stepName = maneuver.getExitName();
					if ((stepName != null) && (stepName.length() != 0)) {
						routeItem.name = stepName;
					}

					// A pending exit name overrides this step's own name and is used only once.
					if ((lastName != null) && (lastName.length() != 0)) {
						routeItem.name = lastName;
						lastName = null;
					}
					routeItem.addStep(maneuver);
					// getIndex() of each step is summed as the item's distance.
					routeDistance += maneuver.getIndex();

					// The source point is the first point of leg 0's first path. It is only taken
					// when leg 0 has a step that reaches this branch, and stays at 0,0 otherwise.
					if ((index == 0) && (routeLeg2.paths.length > 0)) {
						DataTypesProto.ScPoint point = routeLeg2.paths[0].points[0];
						latitude = (point.lat == null) ? 0 : point.lat;
						longitude = (point.lon == null) ? 0 : point.lon;
					}
					nextIndex = resultIndex + 1;
				}

				// Both lists grow together, so a step slot always has null in the leg list.
				maneuvers.add(maneuver);
				segments.add(null);
				lastManeuverIndex = resultIndex;
				resultIndex = nextIndex;
			}

			// Each path of the leg becomes a route leg
			listSize = routeLeg2.paths.length;
			for (listIndex = 0; listIndex < listSize; listIndex++) {
				RouteProto.RouteProtoInfo.RoutePathProto protoSegment = routeLeg2.paths[listIndex];
				// maneuver still refers to the most recent step. For a leg without a step, its
				// first path therefore updates the previous leg's step.
				if ((maneuver != null) && (listIndex == 0)) {
					maneuver.segmentIndex = (protoSegment.segmentIndex != null) ? protoSegment.segmentIndex : 0;
					maneuver.pointIndex = (protoSegment.pointIndex != null) ? protoSegment.pointIndex : 0;
				}

				if (firstRouteManeuverIndex == -1) {
					firstRouteManeuverIndex = resultIndex;
				}

				// The final point ends up as the last point of the last non-empty path across all
				// legs.
				int size = protoSegment.points.length;
				if (size > 0) {
					DataTypesProto.ScPoint point = protoSegment.points[size - 1];
					finalLat = (point.lat == null) ? 0 : point.lat;
					finalLon = (point.lon == null) ? 0 : point.lon;
				}

				segments.add(new RouteSummary(protoSegment));
				maneuvers.add(null);

				lastRouteManeuverIndex = resultIndex;
				resultIndex++;
			}
		}

		// The last item is closed here; as for the items closed in the loop, its time is in seconds.
		if (routeItem != null) {
			routeItem.time = routeTime / 1000;
			routeItem.distance = routeDistance;
		}

		// Copied into a new list, which getProximityPoints returns directly.
		mProximityPoints = new ArrayList<RouteProto.RouteProtoInfo.ProximityPoint>();
		int proximityPointCount = (response.proximityPoints == null) ? 0 : response.proximityPoints.length;
		for (int index = 0; index < proximityPointCount; index++) {
			mProximityPoints.add(response.proximityPoints[index]);
		}

		// This is the number of legs in the response, not the number of steps.
		mManeuverCount = Count;
		mFirstManeuverIndex = firstManeuverIndex;
		mLastManeuverIndex = lastManeuverIndex;
		mFirstRouteLegIndex = firstRouteManeuverIndex;
		mLastRouteLegIndex = lastRouteManeuverIndex;
		mSourcePoint = new Point2(latitude, longitude);
		mFinalPoint = new Point2(finalLat, finalLon);

		// Convert the lists to arrays
		RouteSummary[] legs = new RouteSummary[segments.size()];
		RouteStep[] steps = new RouteStep[maneuvers.size()];
		mRouteLegs = segments.toArray(legs);
		mManeuvers = maneuvers.toArray(steps);
		mTransitTransfers = transitTransfers;
		mItinerary = Collections.unmodifiableList(itinerary);
	}

	/**
	 * Shallow copy. Arrays, lists, points and itinerary are shared. Only the current position gets
	 * a new holder, and mIsTracking starts false.
	 */
	public Route2(Route2 route) {
		mFirstManeuverIndex = route.mFirstManeuverIndex;
		mFirstRouteLegIndex = route.mFirstRouteLegIndex;
		mLastManeuverIndex = route.mLastManeuverIndex;
		mLastRouteLegIndex = route.mLastRouteLegIndex;
		mManeuverCount = route.mManeuverCount;
		mMapFamily = route.mMapFamily;
		mMapProduct = route.mMapProduct;
		mRouteType = route.mRouteType;
		mTotalTime = route.mTotalTime;
		mTotalDistance = route.mTotalDistance;
		mTransitChanges = route.mTransitChanges;
		mTransitTransfers = route.mTransitTransfers;
		mArrivalTime = route.mArrivalTime;
		mDepartureTime = route.mDepartureTime;
		mSourcePoint = route.mSourcePoint;
		mFinalPoint = route.mFinalPoint;
		mRouteDestination = route.mRouteDestination;
		mManeuvers = route.mManeuvers;
		mRouteLegs = route.mRouteLegs;
		mProximityPoints = route.mProximityPoints;
		mItinerary = route.mItinerary;
		mCurrentRouteLeg = route.mCurrentRouteLeg;
		mCurrentRoutePosition.distance = route.mCurrentRoutePosition.distance;
		mCurrentRoutePosition.time = route.mCurrentRoutePosition.time;
		mDestinations = route.mDestinations;
		mResponse = route.mResponse;
	}

	/**
	 * Composes the list of display elements for the route.
	 * 
	 * @return The elements, encoded as Strings
	 */
	public List<String> asDisplayElement() {
		// Walks the slots in order. A maneuver yields an image when its stop count differs from
		// the previous maneuver's, or a small point marker unless the stop count is 1. A run of
		// route legs yields an outline polyline and then a fill polyline over all their points.
		// The walk stops at a slot holding neither, and an end image is placed at the last
		// maneuver reached.
		List<String> elements = new ArrayList<String>();
		RouteStep fromManeuver = null;
		RouteStep toManeuver = null;
		int index;

		for (index = 0; index < mManeuvers.length; index++) {
			// Generate MapStyles.ImageElement or MapStyles.PointElement as
			// appropriate.
			if (mManeuvers[index] != null) {
				toManeuver = mManeuvers[index];
				if ((fromManeuver == null) || (toManeuver.getStopCount() != fromManeuver.getStopCount())) {
					MapStyles.ImageElement image = new MapStyles.ImageElement(Integer.valueOf(toManeuver.getStopCount()),
							toManeuver.getLocation());
					elements.add(image.render());
				} 
				else if (toManeuver.getStopCount() != 1) {
					MapStyles.PointElement point = new MapStyles.PointElement(new MapStyles.RgbColor(0x00, 0x00, 0x00), 
					new MapStyles.RgbColor(0xff, 0xff, 0xff), 
					toManeuver.getLocation(),
					3);
					elements.add(point.render());
				}

				fromManeuver = toManeuver;
			} 
			else if (mRouteLegs[index] != null) {
				List<Point2> points = new ArrayList<Point2>();
				points.addAll(mRouteLegs[index].getPoints());				
				
				// Aggregate all routelegs between two maneuvers
				while ((index + 1 < mManeuvers.length) && (mManeuvers[index + 1] == null)) {
					index++;
					points.addAll(mRouteLegs[index].getPoints());
				}
								
				if (toManeuver == null) {
					continue;
				}

				// The larger of the two setting values drives resolution.
				int maxDetail;
				RouteSettings.SettingState setting = RouteSettings.getCurrentState();
				if (setting.detail > setting.status) {
					maxDetail = setting.detail;
				}
				else {
					maxDetail = setting.status;
				}

				int Resolution = 0;
				// Compute an adequate resolution depending on route length and detail
				if (mTotalDistance == 0 || maxDetail == 0) {
					Resolution = MAX_RESOLUTION_LINE;
				} 
				else {
					Resolution = (mTotalDistance * RESOLUTION_FACTOR_LINE)
							/ (maxDetail);
				}

				// Construct the polyline used as the line fill
				int type = toManeuver.getStopCount(); 
				// toManeuver is the maneuver preceding these legs. A black outline attribute gets
				// a gray fill so the two stay distinguishable.
				RouteProto.RouteProtoInfo.Style.ProtoColor fill;
				if( 1 == type) {
					fill = darkOrange;
				} else {
				if (toManeuver.getAttribute() != null && 
                        toManeuver.getAttribute().red == black.red &&
                        toManeuver.getAttribute().blue == black.blue &&
                        toManeuver.getAttribute().green == black.green)
                {
                    fill = gray;
                }            
                else { 
                    fill = black;
                }
				}

				// No outline color for type 1
				MapStyles.PolylineElement line = new MapStyles.PolylineElement(type,
						points, (toManeuver.getStopCount() == 1) ? null : toManeuver.getAttribute(),
								7, // width 
								1, // border 
								Resolution);
				MapStyles.PolylineElement lineFill = new MapStyles.PolylineElement(type, points, fill, 11, // width 
						0, // border 
						Resolution);

				elements.add(line.render());
				elements.add(lineFill.render());
			} 
			else {
				break;
			}
		}
		MapStyles.ImageElement image = new MapStyles.ImageElement(toManeuver.getLocation());
		elements.add(image.render());
		return elements;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * @return the mArrivalTime
	 */
	public long getArrivalTime() {
		return mArrivalTime;
	}

	/**
	 * Obtain the bounding box of the route.
	 * 
	 * @return Segment
	 */
	public Segment getBoundingBox() {
		// Sentinels so that any real point replaces them. mBottomRight.lat tracks the largest
		// latitude and mBottomRight.lon the smallest longitude, while mUpperLeft takes the
		// opposite. Paths with fewer than two points are ignored. If none qualify, the sentinels
		// are returned.
		Point2 mBottomRight = new Point2(Integer.MIN_VALUE, Integer.MAX_VALUE);
		Point2 mUpperLeft = new Point2(Integer.MAX_VALUE, Integer.MIN_VALUE);

		Iterator<Point2> iterator;
		int index = 0;
		int length = mRouteLegs.length;
		while (index < length) {
			Point2 point;
			RouteSummary segment = mRouteLegs[index];
			if (segment != null && segment.getPoints().size() >= 2) {
				iterator = segment.getPoints().listIterator();
				while (iterator.hasNext()) {
					point =  iterator.next();
					if (mBottomRight.lat < point.lat) {
						mBottomRight.lat = point.lat;
					} 
					if (mUpperLeft.lat > point.lat) {
						mUpperLeft.lat = point.lat;
					}
					if (mBottomRight.lon > point.lon) {
						mBottomRight.lon = point.lon;
					}
					if (mUpperLeft.lon < point.lon) {
						mUpperLeft.lon = point.lon;
					}
				}
			}
			index++;
		}
		return new Segment(mBottomRight, mUpperLeft);
	}

	/**
	 * @return the current leg the driver is on
	 */
	public int getCurrentRouteLeg() {
		return mCurrentRouteLeg;
	}

	/**
	 * @return the distance and time along the current leg the driver is
	 */
	public RoutePosition getCurrentRoutePosition() {
		return mCurrentRoutePosition;
	}

	/**
	 * @return the mDepartureTime
	 */
	public long getDepartureTime() {
		return mDepartureTime;
	}

	/**
	 * @return the destination
	 */
	public Point2 getDestination() {
		// Returns a new Point2 so callers cannot move the stored destination.
		return new Point2(mRouteDestination);
	}

	/**
	 * @return the number of destinations
	 */
	public int getDestinationCount() {
		return mDestinations == null ? 0 : mDestinations.size();
	}

	/**
	 * Get the indexed destination point
	 * 
	 * @param index
	 * @return the destination point
	 */
	public SearchHit getDestinationPoint(int index){
		return mDestinations == null ? null : mDestinations.get(index);
	}

	/**
	 * Get the list of destination points
	 * 
	 * @return the list of search hits
	 */
	public List<SearchHit> getDestinations() {
		// A read-only view over the shared list, not a snapshot.
		return Collections.unmodifiableList(mDestinations);
	}

	/**
	 * @return the mFirstManeuverIndex
	 */
	public int getFirstManeuverIndex() {
		return mFirstManeuverIndex;
	}

	/**
	 * @return the mFirstRouteLegIndex
	 */
	public int getFirstRouteLegIndex() {
		return mFirstRouteLegIndex;
	}

	/**
	 * Compose the turn arrow around the requested maneuver.
	 * 
	 * @param maneuverIndex
	 *            - the index of the requested maneuver
	 * @return List of String
	 */
	public List<String> getGuidanceDisplayElement(int maneuverIndex) throws IndexOutOfBoundsException {
		// Builds the guidance arrow. It takes about archlength of road before and after the
		// maneuver, trims both ends to exactly archlength, draws it as a white line over a black
		// border, and adds an arrowhead at the far end.
		if (maneuverIndex < mFirstManeuverIndex || maneuverIndex > mLastManeuverIndex){
			throw new IndexOutOfBoundsException("Invalid maneuver index");
		}
		// Declare return List
		List<String> teta = new ArrayList<String>();

		// Declare "local" variables
		List<Point2> svl1 = new ArrayList<Point2>();
		int i = 0;
		int j = 0;
		int roadlength = 0;
		// Expressed in the units returned by GeoDistance.distanceBetween.
		int archlength = 50;
		Point2 before = null;
		Point2 svpoint = null;
		int templength = 0;

		// Start with the record before the maneuver
		i = maneuverIndex - 1;
		j = 0;
		roadlength = 0;

		// Add the maneuver point(s) (first part of the route)
		while (roadlength < archlength && i >= 0) {
			if (isRouteLeg(i)) {
				RouteSummary s2 = mRouteLegs[i];
				if (s2.getPoints().size() < 2) {
					i--;
					continue;
				}
				j = s2.getPoints().size() - 1;
				svpoint = s2.getPoints().get(j);
				svl1.add(svpoint);
				j--;

				while (roadlength < archlength && j >= 0) {
					before = svpoint;

					svpoint = s2.getPoints().get(j);
					templength = (int) GeoDistance.distanceBetween(before, svpoint);
					svl1.add(0, svpoint);
					j--;
					roadlength += templength;
				}
			}
			i--;
		}

		// Correct the arrow length
		if (roadlength > archlength) {
			int reduce_archlength = archlength;
			Point2 secondloopbegin = before;
			Point2 secondloopend = svpoint;
			int reduceroadlength = roadlength;
			double lon_degrees_dest = 
				GeoDistance.toDegrees(secondloopbegin.lon);
			double lat_degrees_dest = 
				GeoDistance.toDegrees(secondloopbegin.lat);
			double lon_degrees_fin = 
				GeoDistance.toDegrees(secondloopend.lon);
			double lat_degrees = (GeoDistance.toDegrees(secondloopend.lat));
			int new_latIntCoordinate = 
				GeoDistance.toFixedAngle((((lat_degrees - lat_degrees_dest) * (templength - reduceroadlength + reduce_archlength)) 
						/ templength) + lat_degrees_dest);
			int new_londoubleCoordinate = 
				GeoDistance.toFixedAngle ((((lon_degrees_fin - lon_degrees_dest) * (templength - reduceroadlength + reduce_archlength)) 
						/ templength) + lon_degrees_dest);
			svpoint = new Point2(new_latIntCoordinate,new_londoubleCoordinate);
			svl1.remove(0);
			svl1.add(0,svpoint);
		}

		// Restart for second part of the route
		roadlength = 0;
		i = maneuverIndex + 1;
		j = 0;

		// Add the maneuver point(s) (second part of the route)
		while (roadlength < archlength && i < mRouteLegs.length) {
			if (isRouteLeg(i)) {
				RouteSummary s2 = mRouteLegs[i];
				if (s2.getPoints().size() < 2) {
					i++;
					continue;
				}
				j = 0;
				svpoint = s2.getPoints().get(j);
				svl1.add(svpoint);
				j++;
				int sizelist = s2.getPoints().size();

				before = svl1.get((svl1.size()) - 1);
				while (roadlength < archlength && j < sizelist) {
					before = svpoint;
					svpoint = s2.getPoints().get(j);
					templength = (int) GeoDistance.distanceBetween(before, svpoint);
					svl1.add(svpoint);
					j++;
					roadlength = roadlength + templength;
				}
			}
			i++;
		}

		// Correct arrow size for second part of the route
		if (roadlength > archlength) {
			int reduce_archlength = archlength;
			Point2 secondloopbegin = before;
			Point2 secondloopend = svpoint;
			int reduceroadlength = roadlength;

			double lon_degrees_dest = (GeoDistance.toDegrees(secondloopbegin.lon));
			double lat_degrees_dest = (GeoDistance.toDegrees(secondloopbegin.lat));
			double lon_degrees_fin = (GeoDistance.toDegrees(secondloopend.lon));
			double lat_degrees = (GeoDistance.toDegrees(secondloopend.lat));

			int new_latIntCoordinate = 
				GeoDistance.toFixedAngle((((lat_degrees - lat_degrees_dest) * (templength - reduceroadlength + reduce_archlength)) 
						/ templength) + lat_degrees_dest);

			int new_londoubleCoordinate = 
				GeoDistance.toFixedAngle ((((lon_degrees_fin - lon_degrees_dest) * (templength - reduceroadlength + reduce_archlength)) 
						/ templength) + lon_degrees_dest);

			svpoint = new Point2(new_latIntCoordinate, new_londoubleCoordinate);
			svl1.remove(svl1.size() - 1);
			svl1.add(svl1.size(), svpoint);
		}
		int maxDetail;
		RouteSettings.SettingState setting = RouteSettings.getCurrentState();
		if (setting.detail > setting.status) {
			maxDetail = setting.detail; 
		}
		else {
			maxDetail = setting.status;
		}

		int Resolution = 0;
		
		// Compute an adequate resolution depending on arrow size and detail
		if (mTotalDistance == 0 || maxDetail == 0) {
			Resolution = MAX_RESOLUTION_LINE;
		} 
		else {
			Resolution = (mTotalDistance * RESOLUTION_FACTOR_LINE) / (maxDetail);
		}

		MapStyles.PolylineElement line = new MapStyles.PolylineElement(mManeuvers[maneuverIndex].getStopCount(), 
				svl1, 
				white,
				white, 
				7,
				6,
				Resolution);
		MapStyles.PolylineElement lineborder = new MapStyles.PolylineElement(mManeuvers[maneuverIndex].getStopCount(), 
				svl1, 
				black,
				black, 
				9,
				4,
				Resolution);
		teta.add(line.render());
		teta.add(lineborder.render());

		// Draw arrow
		int index = svl1.size() - 1;
		int x;
		int y;
		Point2 Extremepoint = svl1.get(svl1.size() - 1);
		List<GeoPathPoint> listarrow = new ArrayList<GeoPathPoint>();

		x = 0;
		y = 0;
		GeoPathPoint point;
		// Arrowhead offsets around the anchor point: the origin, wings at x = ±7, y = 2, and y =
		// -12 on the axis.
		point = new GeoPathPoint(x, y);

		listarrow.add(point);

		x = -7;
		y = 2;
		point = new GeoPathPoint(x, y);

		listarrow.add(point);

		x = 0;
		y = -12;
		point = new GeoPathPoint(x, y);

		listarrow.add(point);

		x = 7;
		y = 2;
		point = new GeoPathPoint(x, y);

		listarrow.add(point);

		// The heading runs from the next-to-last point to the end point. atan2(dLon, dLat) gives 0
		// for due north and 90 for due east; for example, dLat = dLon = 1 gives 45. Longitude is
		// not scaled by latitude.
		svpoint = svl1.get(index - 1);
		double lon_degrees_deb = GeoDistance.toDegrees(svpoint.lon);
		double lat_degrees_deb = GeoDistance.toDegrees(svpoint.lat);
		double lon_degrees_fin = GeoDistance.toDegrees(Extremepoint.lon);
		double lat_degrees_fin = GeoDistance.toDegrees(Extremepoint.lat);

		// Heading of the last route segment, in degrees
		double heading = Math.atan2(lon_degrees_fin - lon_degrees_deb,
				lat_degrees_fin - lat_degrees_deb) * 180.0 / Math.PI;

		MapStyles.PolygonElement polygon = new MapStyles.PolygonElement(mManeuvers[maneuverIndex].getStopCount(),
				listarrow, Extremepoint,
				black,
				white,
				2, 
				5,
				Resolution,
				heading);
		teta.add(polygon.render());
		return teta;
	}

	/**
	 * @return the itinerary
	 */
	public List<Route> getItinerary() {
		return mItinerary;
	}

	/**
	 * @return the mLastManeuverIndex
	 */
	public int getLastManeuverIndex() {
		return mLastManeuverIndex;
	}

	/**
	 * @return the mLastRouteLegIndex
	 */
	public int getLastRouteLegIndex() {
		return mLastRouteLegIndex;
	}

	/**
	 * @return Get the Maneuver at index.
	 *         <ul>
	 *         <li> null if there is no maneuver at index, or
	 *         <li> null if index out of range.
	 *         </ul>
	 */
	public RouteStep getManeuver(int index) {
		RouteStep ret = null;
		if ((0 <= index) && (index < mManeuvers.length)) {
			ret = mManeuvers[index];
		}
		return ret;
	}

	/**
	 * Get the index of the Maneuver that comes after element at index.
	 * 
	 * @param index
	 * @return When index of a Maneuver is passed in, it returns the index of
	 *         the
	 *         next Maneuver in the array; If there are no more maneuvers it
	 *         returns -1.
	 */
	public int getManeuverAfterIndex(int index) {
		// Any non-negative index is accepted, including leg slots. A negative index returns -1.
		int current;
		int length;
		int ret = -1;

		if (0 <= index) {
			length = mManeuvers.length;
			current = index + 1;
			while (current < length) {
				if (mManeuvers[current] != null) {
					ret = current;
					break;
				}
				current++;
			}
		}
		return ret;
	}

	/**
	 * Get the index of the preceding Maneuver.
	 * 
	 * @param index
	 * @return When index of a Maneuver is passed in, it returns the index of
	 *         the previous Maneuver in the array; If there are no more
	 *         maneuvers then it returns -1.
	 */
	public int getManeuverBeforeIndex(int index) {
		int current;
		int ret = -1;

		if (0 <= index) {
			current = index - 1;
			while (0 <= current) {
				if (mManeuvers[current] != null) {
					ret = current;
					break;
				}
				current--;
			}
		}
		return ret;
	}

	/**
	 * @return the source
	 */
	public Point2 getOrigin() {
		return new Point2(mSourcePoint);
	}

	/**
	 * @return the mProximityPoints
	 */
	public List<RouteProto.RouteProtoInfo.ProximityPoint> getProximityPoints() {
		return mProximityPoints;
	}

	/**
	 * Get the RouteLeg at index
	 * 
	 * @param index
	 * @return null if there is no RouteLeg at index, or if it is an
	 *         out-of-range index.
	 */
	public RouteSummary getRouteLeg(int index) {
		RouteSummary ret = null;
		if ((0 <= index) && (index < mRouteLegs.length)) {
			ret = mRouteLegs[index];
		}
		return ret;
	}

	/**
	 * @return the number of records in the route
	 */
	public int getRouteRecordCount() {
		// Counts every slot, maneuvers and route legs alike.
		return mRouteLegs.length;
	}

	/**
	 * @return the mRouteType
	 */
	public int getRouteType() {
		return mRouteType;
	}

	/**
	 * @return the mRouteLegs.length
	 */
	public int getSize() {
		return mRouteLegs.length;
	}

	/**
	 * @return the mTotalDistance
	 */
	public int getTotalDistance() {
		return mTotalDistance;
	}

	/**
	 * @return the mTotalTime
	 */
	public int getTotalTime() {
		return mTotalTime;
	}

	/**
	 * @return the mTransitChanges
	 */
	public int getTransitChanges() {
		return mTransitChanges;
	}

	/**
	 * @return the mTransitTransfers
	 */
	public int getTransitTransfers() {
		return mTransitTransfers;
	}

	/**
	 * Check if element at index is instantiated as a maneuver.
	 * 
	 * @param index
	 * @return true if it is a maneuver
	 * @return false
	 */
	public boolean isManeuver(int index) {
		boolean ret = false;
		if ((0 <= index) && (index < mManeuvers.length)) {
			if (mManeuvers[index] != null) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Check if element at index is instantiated as a RouteLeg
	 * 
	 * @param index
	 * @return true if it is a RouteLeg
	 * @return false
	 */
	public boolean isRouteLeg(int index) {
		boolean ret = false;
		if ((0 <= index) && (index < mRouteLegs.length)) {
			if (mRouteLegs[index] != null) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Whether the driver is currently tracking the route
	 * 
	 * @return true if yes
	 */
	public boolean isTracking() {
		return mIsTracking;
	}

	/**
	 * Serializer for the remaining part of the route.
	 * 
	 * @param index the index of the leg for the current instruction
	 * @return An empty String for now
	 */
	public String serializeRemainingRoute(int index) {
		// not implemented: 'stub' method
		return "";
	}

	/**
	 * @param currentRouteLeg the current leg the driver is on
	 */
	public void setCurrentRouteLeg(int currentRouteLeg) {
		this.mCurrentRouteLeg = currentRouteLeg;
	}

	/**
	 * @param currentRoutePosition the distance and time along the current leg the driver is
	 */
	public void setCurrentRoutePosition(RoutePosition currentRoutePosition) {
		// Stores the caller's object itself, so later changes the caller makes to it show through.
		this.mCurrentRoutePosition = currentRoutePosition;
	}

	/**
	 * @param isTracking the mIsTracking to set
	 */
	public void setIsTracking(boolean isTracking) {
		this.mIsTracking = isTracking;
	}

	/**
	 * @return The first non-null RouteStep
	 */
	RouteStep getFirstManeuver() {
		// -1 means the response had no steps.
		return (mFirstManeuverIndex > -1) ? mManeuvers[mFirstManeuverIndex] : null;
	}

	/**
	 * @return The last non-null RouteStep
	 */
	RouteStep getLastManeuver() {
		return (mLastManeuverIndex > -1) ? mManeuvers[mLastManeuverIndex] : null;
	}
}
