/*
 * Holds the multimodal route state for the app in one shared instance: the current route, a list
 * of routes, and two messages taken from the last parse. parseRoutes turns raw route bytes into
 * Route objects and makes the last one current. It also writes the bytes to the private file
 * "RouteCache" on a background task and sets a shared-preference flag on success. loadRoute later
 * rebuilds the current route from that file when none is in memory, and hasCachedRoute checks
 * either source.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garmin.route.geo.Point2;
import com.garmin.route.geo.SearchHit;
import com.garmin.navigation.route.Route2;
import com.garmin.navigation.route.RouteRequest;
import com.rentatec.navigator_select.service.util.StreamReader;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiModalRouteCache {

	public static final MultiModalRouteCache instance = new MultiModalRouteCache();

	private boolean initialized = false;
	
	/**
	 * Built once with an origin at (0, 0) and a single stop; here it parses route bytes and
	 * supplies the disclaimer and ticket texts.
	 */
	private final RouteRequest routeParser;
	
	private Route currentRoute;

	private List<Route> routes;
	
	private String primaryMessage = null;
	private String secondaryMessage = null;
	
	private MultiModalRouteCache() {

	    RouteRequest.RequestBuilder builder = new RouteRequest.RequestBuilder();
	    Point2 origin = new Point2(0, 0);
	    builder.setOrigin(origin);
	    
	    ArrayList<SearchHit> stops = new ArrayList<SearchHit>();
	    stops.add(new SearchHit(null, 0, 0));
	    builder.setStops(stops);
	    
	    routeParser = builder.build();
	}
	
	public Route loadRoute(Context context) {
		
		// The file is read only while no route is held; once one exists, later calls reuse it. Any
		// failure is logged and leaves the result null.
		if (currentRoute == null) {
			try {

	            FileInputStream fis = context.openFileInput("RouteCache");
	            
	            byte[] buff = StreamReader.readBytes(fis);
	            Route2 parsedRoute2 = routeParser.parseRoute(buff);
	            currentRoute = new Route(parsedRoute2);
	            
	            Log.i("MultiModalRouteCache", "Get persisted route");

			} catch (Exception e) {
				Log.e("MultiModalRouteCache", "Getting persisted route failed", e);
			}
        } 
		
		// Each call resets the held route's position to its start, at zero distance and zero time,
		// whether it was just read or already in memory.
		if(currentRoute != null){
			Route2.RoutePosition routePosition = new Route2.RoutePosition();
			routePosition.distance = 0;
			routePosition.time = 0;
			currentRoute.setCurrentRoutePosition(routePosition);
		}
			
		return currentRoute;		
	}
	
	public Route getRoute() {		
		return currentRoute;		
	}
	
	public List<Route> getRoutes() {	    
	    return routes;
	}
	
	public boolean hasCachedRoute(Context context) {
		// True from memory alone or from the flag written by persistRoute, so it can be true while
		// the file has not been read yet.
		return currentRoute != null || context.getSharedPreferences("mmRouteCache", Context.MODE_PRIVATE).getBoolean("hasCachedMMRoute", false);
	}
	
	public ArrayList<Route> parseRoutes(final Context context, final byte[] bytes) throws RouteRequest.RouteException {

	    final List<Route2> parsedRoutes2 = routeParser.parseRoutes(bytes);
	    
	    // The messages are replaced only when at least one route was parsed; an empty result
	    // leaves the previous ones in place.
	    if(parsedRoutes2.size() > 0 ){
	    	
	    	// The primary message is the parser's disclaimer only when the parser's first check
	    	// holds and a disclaimer exists; otherwise it is cleared.
	    	if(routeParser.isDeutscheBahn() && routeParser.getDisclaimer() != null){
	    		primaryMessage = routeParser.getDisclaimer();
	    	} else {
	    		primaryMessage = null;
	    	}
	    	
	    	if(routeParser.getTicketPurchase() != null){
	    		secondaryMessage = routeParser.getTicketPurchase();
	    	} else {
	    		secondaryMessage = null;
	    	}
	    	
	    }
	    
	    ArrayList<Route> parsedRoutes = new ArrayList<Route>();
	    
	    // After the loop currentRoute is the last parsed route, e.g. for three routes the one at
	    // index 2; with none it keeps its old value.
	    for(int i = 0 ; i < parsedRoutes2.size(); i++){
	    	currentRoute = new Route(parsedRoutes2.get(i));
	    	parsedRoutes.add(i, currentRoute);
	    }
	    
		// The raw bytes are written, not the Route objects, so loadRoute can parse them again with
		// the same parser. The list is returned without waiting for the write.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// persist route
				persistRoute(context, bytes);
				return null;
			}
		};
		asyncTask.execute();
		
	    return parsedRoutes;
	}
	
	public String getPrimaryMessage(){
		return this.primaryMessage;
	}
	
	public String getSecondaryMessage(){
		return this.secondaryMessage;
	}
	
	/**
	 * This overwrites "RouteCache" and records the state. Errors are logged and clear the state.
	 */
	private void persistRoute(Context context, byte[] bytes) {
		try {
		    FileOutputStream fos = context.openFileOutput("RouteCache", Context.MODE_PRIVATE);
		    try {
		        fos.write(bytes);
		    } finally {
		        fos.close();
		    }
		    // persist state
		    context.getSharedPreferences("mmRouteCache", Context.MODE_PRIVATE).edit().putBoolean("hasCachedMMRoute", true).apply();
		    Log.i("MultiModalRouteCache", "Persisted route");
		} catch (Exception e) {
			 context.getSharedPreferences("mmRouteCache", Context.MODE_PRIVATE).edit().putBoolean("hasCachedMMRoute", false).apply();
			 Log.e("MultiModalRouteCache", "Persisting route failed", e);
		}
	}

	public void setRoute(Route route) {
		currentRoute = route;
	}

	public void setRoutes(List<Route> routes2) {
		routes = routes2;
	}
}
