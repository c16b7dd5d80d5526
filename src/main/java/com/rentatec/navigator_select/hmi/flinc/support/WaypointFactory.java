/*
 * Converts between the navigation kernel's targets and route via points and flinc waypoints, and
 * builds ordered waypoint lists in background tasks. fromTarget makes mandatory waypoints with an
 * address title. fromViaPoint makes optional ones whose covered distance accumulates in the static
 * runningDistance until viaPointsToWaypoints resets it. Both AsyncTask subclasses turn targets
 * into waypoints, stamp their times from the advice context, append via points, sort by covered
 * distance, number the track order and post the list to a Handler. Tags, either from newTag or
 * from target names, link waypoints back to kernel targets through toTarget and findByTag.
 */
package com.rentatec.navigator_select.hmi.flinc.support;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IAdviceContext;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IRouteViaPoint;
import com.rentatec.nk.iface.NK_ITarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.flinc.base.data.FlincWaypoint;
import org.flinc.common.map.GeoCoordinate;

public class WaypointFactory {
  public static List<FlincWaypoint> waypoints= new ArrayList<FlincWaypoint>();
  /**
   * Formats the time-of-day part of each tag, down to milliseconds.
   */
  static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
  /**
   * Incremented for every tag, so two tags made in the same millisecond still differ.
   */
  private static final AtomicInteger tagCounter = new AtomicInteger();
  
  /**
   * Sum of the converted route distances of the via points converted since the last reset.
   * fromViaPoint adds to it, and viaPointsToWaypoints sets it back to 0 after each list so that
   * the next list starts from zero.
   */
  private static int runningDistance = 0;
  
  /**
   * Builds an optional waypoint from a via point, or returns null for null input. The covered
   * distance is cumulative, so calls must come in route order: route distances converting to 1000
   * and 500 give covered distances of 1000 and 1500.
   */
  public static FlincWaypoint fromViaPoint(NK_IRouteViaPoint viaPiont) {
    FlincWaypoint wp = null;

    if (viaPiont != null) {
      Calendar c = Calendar.getInstance();
      wp = new FlincWaypoint();
      wp.setCoordinate(new GeoCoordinate((double) viaPiont.GetLatitude(), (double) viaPiont
          .GetLongitude()));
      wp.setMandatory(false);
      wp.setTag(WaypointFactory.newTag());

      runningDistance += AltitudeConverter
          .convertAltitude(viaPiont.GetRouteDistance());
      wp.setCoveredDistance(runningDistance);

      // update via time
      c.add(Calendar.SECOND,
          AltitudeConverter.convert(viaPiont.GetEstimatedViaTime()));
      // The via time is the current time plus the converted estimated via time in seconds; if that
      // converts to 90, a call at 10:00:00 gives 10:01:30.
      wp.setViaTime(
          c.getTime());
    }

    return wp;
  }

  /**
   * Builds a mandatory waypoint from a target, or returns null when the target or its location is
   * null. Any empty address part is left out both as a field and in the title.
   */
  public static FlincWaypoint fromTarget(NK_ITarget t) {
    FlincWaypoint flincWaypoint = null;

    if (t != null && t.getLocation() != null) {
      NK_ILocation location = t.getLocation();
      flincWaypoint = new FlincWaypoint();

      NK_Coordinates c = location.getCoordinates();
      
      flincWaypoint.setCoordinate(
          new GeoCoordinate((double) c.getLatitude(), (double) c.getLongitude()));
      flincWaypoint.setMandatory(true);
      
      String city = location.getCityName();
      String zip = location.getPostCode();
      String streetName = location.getStreetName();
      String streetNumber = location.getHouseNumber();
      
      // setting title -> street, streetnumber, postcode, city
      StringBuilder flincTitle = new StringBuilder();
      if(!TextUtils.isEmpty(streetName)){
        flincWaypoint.setStreet(streetName);
        flincTitle.append(streetName);
      }
      if(!TextUtils.isEmpty(streetNumber)){
        flincWaypoint.setStreetNumber(streetNumber);
        // A separator is added only when text is already present, so street "Main", number "5", an
        // empty post code and city "Town" give the title "Main, 5, Town".
        if(flincTitle.length() > 0){
          flincTitle.append(", ");
        }
        flincTitle.append(streetNumber);
      }
      if(!TextUtils.isEmpty(zip)){
        flincWaypoint.setPostcode(zip);
        if(flincTitle.length() > 0){
          flincTitle.append(", ");
        }
        flincTitle.append(zip);
      }
      if(!TextUtils.isEmpty(city)){
        flincWaypoint.setCity(city);
        if(flincTitle.length() > 0){
          flincTitle.append(", ");
        }
        flincTitle.append(city);
        
      }
      // When all four parts are empty, no title is set at all.
      if(flincTitle.length() > 0){
        flincWaypoint.setTitle(flincTitle.toString());
        FlincLog.log("Setting WP title: " + flincTitle);
      } else {
        FlincLog.log("No info available for WP title!");
      }
      
      // The target name becomes the tag so that toTarget and findByTag can match this waypoint
      // later. A generated tag replaces a null or empty name.
      String tag = t.getName();
      if(TextUtils.isEmpty(tag)){
        tag = WaypointFactory.newTag();
      }
      flincWaypoint.setTag(tag);
    }

    return flincWaypoint;
  }

  /**
   * Linear search that returns the first waypoint whose tag equals the given one, ignoring case.
   * It returns null for a null list or when nothing matches. tag itself must be non-null, since
   * equalsIgnoreCase is called on it.
   */
  public static FlincWaypoint findByTag(List<FlincWaypoint> from, String tag){
    if(from != null){
      for(FlincWaypoint wp : from){
        if(tag.equalsIgnoreCase(wp.getTag())){
          FlincLog.log("Found waypoint with tag: " + tag);
          return wp;
        }
      }
      FlincLog.log("No waypoint for tag: " + tag);
    }
    return null;
  }
  
  public static String newTag(){
    Date tag = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
    // Produces text such as "@MN14:03:07.250#5": the literal prefix, then the formatted time, then
    // the counter value.
    String timeStamp = "@MN" + (timeFormat.format(tag)) + "#" + tagCounter.incrementAndGet();
    return timeStamp;
  }
  
  /**
   * Creates a kernel target at the location found for the waypoint's coordinate and names it after
   * the waypoint's tag. wp must be non-null. The result is null when the coordinate cannot be
   * converted or when the kernel creates no target.
   */
  public static NK_ITarget toTarget(FlincWaypoint wp, NaviApp app) {
    NK_ITarget t = null;

    final GeoCoordinate targetCoord = wp.getCoordinate();
    final NK_Coordinates coord = CoordinateConverter.convert(targetCoord);

    if (coord != null) {
      final NK_ILocation loc = app.findLocation(coord);
      t = app.getKernel().createTarget(loc);

      if (t != null) {
          // A waypoint without a tag is given one here, so the waypoint is changed as a side
          // effect and its tag then equals the target name.
          if(wp.getTag() == null){
            wp.setTag(newTag());
          }
        t.setName(wp.getTag());
        FlincLog.log("TAG: " + wp.getTag());
      }
    }

    return t;
  }

  /**
   * Converts via points in array order and skips null ones. runningDistance is reset afterwards so
   * that the next list starts counting from zero.
   */
  private static List<FlincWaypoint> viaPointsToWaypoints(
      NK_IObjectArray<NK_IRouteViaPoint> viaPoints, NK_IAdviceContext adviceContext) {
    final int numViaPoints = viaPoints.getCount();

    List<FlincWaypoint> waypoints = new ArrayList<FlincWaypoint>();
    int i = 0;
    for(i=0; i<numViaPoints; i++){
      NK_IRouteViaPoint viaPoint = viaPoints.getArrayObject(i);
      FlincWaypoint wp = WaypointFactory.fromViaPoint(viaPoint);
      if(wp!=null){
        FlincLog.log("NaviFlinc - Adding intermediate WP - "
            + "Address: "
            + wp.getAddress()
            + " "
            + wp.getCoordinate()
            + " Mandatory: "
            + wp.isMandatory()
            + " CoveredDistance: "
            + wp.getCoveredDistance()
            );
        waypoints.add(wp);
      }
    }
    runningDistance = 0;
    
    return waypoints;
  }

  /**
   * Converts targets in argument order; targets that are null or have no location yield null from
   * fromTarget and are left out of the list.
   */
  private static List<FlincWaypoint> targetsToWaypoints(NK_ITarget... targets) {
    // convert targets to waypoints
    final int numTargets = targets.length;

    List<FlincWaypoint> waypoints = new ArrayList<FlincWaypoint>();

    // add targets
    int i = 0;
    FlincWaypoint wp = null;
    for (i = 0; i < numTargets; i++) {
      NK_ITarget target = targets[i];
      wp = WaypointFactory.fromTarget(target);
      if(wp!=null){
        FlincLog.log("NaviFlinc - Adding WP: " + wp.getAddress() + " " + wp.getTag());
        waypoints.add(wp);
      }
    }
    
    return waypoints;
  }

  /**
   * Sets via times, relative seconds and covered distances. The first waypoint is the origin at
   * the current time with 0 seconds and 0 meters. The waypoint at index i takes the advice
   * context's time and distance for target i - 1. The list must not be empty, since get(0) would
   * throw.
   */
  private static void updateWaypointTimes(List<FlincWaypoint> waypoints, NK_IAdviceContext adviceContext) {
    int seconds = 0, meters = 0;

    int lastSecondsToDestination = 0;

    FlincWaypoint wp = null;
    
    Calendar phl = Calendar.getInstance();

    // update origin
    wp = waypoints.get(0);
    wp.setViaTime(phl.getTime());
    wp.setRelativeViaTime(0);
    wp.setCoveredDistance(0);
    FlincLog.log("Updating flinc origin: " + wp.getViaTime());
    
    for (int index = 1; index < waypoints.size(); index++) {
      wp = waypoints.get(index);
      
      // Both values pass through AltitudeConverter, and seconds is treated as a running total from
      // the start.
      seconds = AltitudeConverter.convert(adviceContext.getTimeToTarget(index - 1));
      meters = AltitudeConverter.convertAltitude(adviceContext.getDistanceToTarget(index - 1));

      
      // advance the calendar only by the time since the previous target
      int relSeconds = seconds - lastSecondsToDestination;
      
      lastSecondsToDestination = seconds;
      
      // Only the difference from the previous target advances the calendar. For totals of 600 and
      // 900 seconds it moves 600 and then 300, giving now plus 10 and plus 15 minutes, while the
      // relative via times stay 600 and 900.
      phl.add(Calendar.SECOND, relSeconds);

      wp.setViaTime(phl.getTime());
      wp.setRelativeViaTime(seconds);
      wp.setCoveredDistance(meters);
      FlincLog.log("Updating flinc WP: " + wp.getTag() + "; seconds: " + seconds + "; distance: " + meters + "; via time: " + wp.getViaTime());
    }
  }

  /**
   * Builds a waypoint list from the kernel's targets and route via points on a worker thread, then
   * posts it to the handler on the UI thread. execute expects args[0] to be an NK_ITarget array
   * and args[1] the via point array.
   */
  public static class TargetWaypointTask extends AsyncTask<Object, Void, List<FlincWaypoint>> {
    private final Handler handler;
    private final NK_IAdviceContext adviceContext;

    @Override
    protected List<FlincWaypoint> doInBackground(Object... args) {
      List<FlincWaypoint> targets = collectTargetWaypoints(args);
      return targets;
    }

    @Override
    protected void onPostExecute(List<FlincWaypoint> result) {
      deliverResult(result);
    }

    public TargetWaypointTask(Handler handler, NK_IAdviceContext adviceContext) {
      this.adviceContext = adviceContext;
      this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    protected List<FlincWaypoint> collectTargetWaypoints(Object... args) {
      final NK_ITarget[] targets = (NK_ITarget[]) args[0];
      final NK_IObjectArray<NK_IRouteViaPoint> viaPoints = (NK_IObjectArray<NK_IRouteViaPoint>) args[1];

      List<FlincWaypoint> waypoints = WaypointFactory.targetsToWaypoints(targets);
      // Times are set before via points are appended, so updateWaypointTimes pairs only the target
      // waypoints with advice context indexes.
      WaypointFactory.updateWaypointTimes(waypoints, adviceContext);
      waypoints.addAll(WaypointFactory.viaPointsToWaypoints(viaPoints, adviceContext));

      // sort
      Collections.sort(waypoints, new Comparator<FlincWaypoint>() {
        @Override
        public int compare(FlincWaypoint o1, FlincWaypoint o2) {
          // Ascending covered distance places via points between the targets. Collections.sort is
          // stable, so when distances are equal, targets stay ahead of via points.
          return o1.getCoveredDistance().compareTo(o2.getCoveredDistance());
        }
      });

      // Track order is each waypoint's position after sorting, starting at 0.
      for (int i = 0; i < waypoints.size(); i++) {
        waypoints.get(i).setTrackOrder(i);
      }

      return waypoints;
    }

    /**
     * Called from onPostExecute on the UI thread; it sends the list to the handler as the object
     * of a message with what code 18.
     */
    protected void deliverResult(List<?> result) {
      Message msg = handler.obtainMessage(18);
      msg.obj = result;
      msg.sendToTarget();
      super.onPostExecute((List<FlincWaypoint>) result);
    }
  }

  /**
   * Rebuilds the waypoint list from waypoints already known plus new route via points. args[0] is
   * the existing list and args[1] is the optional via point array.
   */
  public static class RouteWaypointTask extends AsyncTask<Object, Void, List<FlincWaypoint>> {
    private final Handler handler;
    private final NK_IAdviceContext adviceContext;

    @Override
    protected List<FlincWaypoint> doInBackground(Object... args) {
      List<FlincWaypoint> targets = collectRouteWaypoints(args);
      return targets;
    }

    @Override
    protected void onPostExecute(List<FlincWaypoint> result) {
      deliverResult(result);
    }

    public RouteWaypointTask(Handler handler, NK_IAdviceContext adviceContext) {
      this.adviceContext = adviceContext;
      this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    protected List<FlincWaypoint> collectRouteWaypoints(Object... args) {
      // flinc targets already added as waypoints
      final List<FlincWaypoint> alreadyAddedWaypoints = (List<FlincWaypoint>) args[0];
      List<FlincWaypoint> waypoints = new ArrayList<FlincWaypoint>();
      // here only the mandatory flinc waypoints will be appended
      for(FlincWaypoint wp : alreadyAddedWaypoints){
        // Only mandatory waypoints, which fromTarget creates, are kept, so via-point waypoints
        // from an earlier list are not carried over.
        if(wp.isMandatory()){
         waypoints.add(wp);
        }
      }
      // Requires at least one mandatory waypoint in args[0], since updateWaypointTimes reads the
      // first element.
      WaypointFactory.updateWaypointTimes(waypoints, adviceContext);

      // Without via points the list is neither sorted nor given track orders, and it keeps the
      // order of args[0].
      if (args.length > 1) {
        final NK_IObjectArray<NK_IRouteViaPoint> viaPoints = (NK_IObjectArray<NK_IRouteViaPoint>) args[1];
        waypoints.addAll(WaypointFactory.viaPointsToWaypoints(viaPoints, adviceContext));
        
        Collections.sort(waypoints, new Comparator<FlincWaypoint>() {
          @Override
          public int compare(FlincWaypoint o1, FlincWaypoint o2) {
            return o1.getCoveredDistance().compareTo(o2.getCoveredDistance());
          }
        });

        for (int i = 0; i < waypoints.size(); i++) {
          waypoints.get(i).setTrackOrder(i);
        }
      }

      return waypoints;
    }

    protected void deliverResult(List<?> result) {
      // Delivered like the TargetWaypointTask result, but with what code 19, so the handler can
      // tell the two results apart.
      Message msg = handler.obtainMessage(19);
      msg.obj = result;
      msg.sendToTarget();
      super.onPostExecute((List<FlincWaypoint>) result);
    }
  }
}
