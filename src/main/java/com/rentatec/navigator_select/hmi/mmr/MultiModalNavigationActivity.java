/*
 * Drives a map screen that walks the user through a multimodal route one step at a time. The left
 * and right spinners move routePosition, and showRoutePosition redraws the map, top text, arrow,
 * guidance elements and stop popup for the step it points at. The route comes either from
 * RouteLoadTask or, once requestStartLocation has set target, from startSimulation. Both paths end
 * in applyRoute, which enables the controls. A kernel position listener feeds speed and GPS-fix
 * state to the UI thread, an orientation sensor turns the compass image, and isDestroyed stops
 * late callbacks from touching the screen.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.garmin.route.geo.Point2;
import com.garmin.route.geo.Segment;
import com.garmin.route.geo.math.GeoDistance;
import com.garmin.navigation.route.Route2;
import com.garmin.navigation.route.RouteStep;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ConfirmScreen;
import com.rentatec.navigator_select.hmi.GpsInfoActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.foursquare.FoursquareCheckin;
import com.rentatec.navigator_select.hmi.glympse.GlympseActivity;
import com.rentatec.navigator_select.hmi.glympse.GlympseSession;
import com.rentatec.navigator_select.hmi.glympse.GlympseTopBarView;
import com.rentatec.navigator_select.hmi.glympse.HistoryActivity;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.util.CommonMapMenuHelper;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.LocationCallback;
import com.rentatec.navigator_select.util.LocationResolver;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.navigator_select.util.statistics.AnimationFactory;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.iface.NK_IDrawingOptions;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_ISpeedCamera;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_RefreshMode;
import com.rentatec.nk.iface.NK_Speed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiModalNavigationActivity extends NavigatorBaseActivity implements ServiceConnection,
		OnClickListener
{
	/**
	 * Used in demo mode to create the target unless the screen was opened from an invalid
	 * position; being static, its value carries across instances.
	 */
	public static NK_ILocation startLocation = null;
	/**
	 * Rebuilt in every onCreate with the not-activated message, an OK button text and cancelable
	 * set to true.
	 */
	public static Intent confirmScreenIntent = null;
	
	/**
	 * Loads the route from MultiModalRouteCache off the UI thread, then on the UI thread dismisses
	 * any showing progress dialog and hands the result to applyRoute, which ignores a null route.
	 */
	class RouteLoadTask extends AsyncTask<Void, Void, Void>
	{
		private Route loadedRoute;
		
		protected Void loadRoute(Void... params)
		{
			loadedRoute = MultiModalRouteCache.instance.loadRoute(MultiModalNavigationActivity.this);
			return null;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return loadRoute(params);
		}
		
		protected void finishLoading(Void result)
		{
			// AsyncTask's own onPostExecute does nothing, so the real work here is the dismissal
			// and applyRoute below.
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			applyRoute(loadedRoute);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			finishLoading(result);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}
	
	private SensorManager sensorManager;
	private Sensor compassSensor;
	private SensorEventListener sensorListener;
	private OrientationEventListener orientationListener;
	private RotateAnimation compassAnimation;
	private AnimationFactory compassRotator;
	private ImageButton leftSpinner;
	private ImageButton rightSpinner;
	private RelativeLayout contentArea;
	private TextView topText;
	private TextView topDistance;
	private ImageView topArrow;
	private View contentView;
	
	private List<com.garmin.navigation.route.Route> itinerary;
	private Route route;
	private ChromiumServiceApi remoteService;
	private ImageButton centerButton;
	private RelativeLayout infoPopup;
	private TransitStopPopupView itineraryInfoView;
	private ImageView scaleImage;
	private TextView scaleText;
	private DistanceFormatter distanceFormatter;
	private LinearLayout speedLayout;
	private LinearLayout etaLayout;
	private TextView speedText;
	private TextView etaText;
	private DateFormat timeFormat;
	private ImageView autoZoomButton;
	private NaviMapFragment mapFragment;
	private NK_IDisplayElementsManager displayElementsManager = null;
	
	/**
	 * Set while the route overview launched with request code 1 is open, so clearDisplayElements
	 * leaves the kernel's display elements in place; onActivityResult resets it when that request
	 * returns.
	 */
	private boolean inRouteOverview;
	
	/**
	 * Read from the from_invalid_position extra; in demo mode it forces initialLocation to be
	 * resolved again instead of reusing startLocation.
	 */
	private boolean fromInvalidPosition;
	
	ImageView recalculateButton;
	
	@Override
	public void finish()
	{
		// Kernel display elements are removed before the activity finishes; onDestroy repeats the
		// same call.
		clearDisplayElements();
		super.finish();
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.mm_left_spinner)
		{
			// After moving back, the left spinner stays enabled unless the position is leg 0, step
			// 0, and the right spinner is enabled again because a later step exists.
			MultiModalUtil.findPreviousTransfer(route, routePosition);
			leftSpinner.setEnabled(routePosition.distance != 0 || routePosition.time != 0);
			rightSpinner.setEnabled(true);
			showRoutePosition(routePosition);
		}
		else if (id == R.id.mm_right_spinner)
		{
			MultiModalUtil.findNextTransfer(route, routePosition);
			// The end is reached when distance equals the last leg index and time equals the last
			// step index of that leg; e.g. three legs whose last one has four steps end at
			// distance 2, time 3, which disables this spinner.
			boolean atLastItinerary = routePosition.distance == (itinerary.size() - 1);
			com.garmin.navigation.route.Route lastItinerary = itinerary.get(itinerary.size() - 1);
			boolean atLastManeuver = routePosition.time == (lastItinerary.getSteps().size() - 1);
			rightSpinner.setEnabled(!(atLastItinerary && atLastManeuver));
			leftSpinner.setEnabled(true);
			showRoutePosition(routePosition);
			// Reaching the final step triggers a Foursquare check-in at initialLocation; the
			// spinner is disabled there, so another check-in needs a step back first.
			if (atLastItinerary && atLastManeuver)
			{
				Log.d("Checkin Dialog", "MultiModalRoutingActivity - MMR - "
				        + initialLocation.getCoordinates().getLatitude() + " "
				        + initialLocation.getCoordinates().getLongitude());
				FoursquareCheckin.checkin(this, app, initialLocation, isDemo);
			}
		}
		else if (id == R.id.mm_content_area)
			openItinerary();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.navigation_menu, menu);
		
		// Of the navigation menu items toggled here, only route overview stays visible on this
		// screen.
		menu.findItem(R.id.menu_poi_on_route).setVisible(false);
		menu.findItem(R.id.menu_routing).setVisible(false);
		menu.findItem(R.id.menu_traffic).setVisible(false);
		menu.findItem(R.id.menu_cockpit).setVisible(false);
		menu.findItem(R.id.menu_volume).setVisible(false);
		menu.findItem(R.id.menu_route_profile).setVisible(false);
		menu.findItem(R.id.menu_route_overview).setVisible(true);
		menu.findItem(R.id.menu_parking).setVisible(false);
		
		// Starts Glympse when the service has it enabled or is available, the app supports the
		// feature and it is not already running, then refreshes the top-bar view so it shows up.
		if ((ChromiumService.isEnabled("GLYMPSE") || ChromiumService.isAvailable())
		        && app.supportsFeature("GLYMPSE") && (!NaviApp.isGlympseActive()))
		{
			NaviApp.startGlympse();
			GlympseTopBarView view = (GlympseTopBarView) findViewById(R.id.glympse_layout);
			view.refresh();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Turns raw orientation-sensor azimuth into a compass angle by adding fixed offsets per screen
	 * orientation, device rotation and device model, then rotates compassImage by the negated
	 * result.
	 */
	class CompassSensorListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
		
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			final float PITCH_THRESHOLD = -45.0f;
			// values[0] is the azimuth in degrees; the third value, values[2], is kept here under
			// the name pitch.
			float azimuth = event.values[0];
			float pitch = event.values[2];
			
			// Portrait branch: a device rotation between 150 and 200 degrees adds 180. E.g.
			// azimuth 30 at rotation 170 becomes 210, and with compassRotatedQuarter the next
			// block takes the 180 off again, leaving 30.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
			{
				if ((deviceOrientation > 150) && (deviceOrientation < 200))
				{
					azimuth += 180;
				}
				if (NaviApp.compassRotatedQuarter)
				{
					if ((deviceOrientation > 150) && (deviceOrientation < 200))
						azimuth -= 180;
				}
				else if (NaviApp.compassRotatedHalf)
				{
					if (deviceOrientation < 180)
						azimuth -= 90;
					else
						azimuth += 90;
				}
			}
			else
			{
				// Landscape branch: a pitch between -90 and -45 adds 180. Then model-specific
				// offsets apply, -80 for the U20i with its hardware keyboard open and +80 for the
				// LG-P920, before the NaviApp flags pick at most one further correction.
				if (pitch > -90 && pitch < PITCH_THRESHOLD)
					azimuth += 180;
				String productDevice = Build.DEVICE;
				String productModel = Build.MODEL;
				boolean sonyArcKeyboardOpen = Configuration.HARDKEYBOARDHIDDEN_NO == getResources()
				        .getConfiguration().hardKeyboardHidden;
				boolean sonyArcPartialAzimuthFix = productModel.equalsIgnoreCase("U20i")
				        || productDevice.equalsIgnoreCase("SonyEricssonU20i");
				if (sonyArcPartialAzimuthFix && sonyArcKeyboardOpen)
					azimuth = azimuth - 80f;
				boolean lgP920PartialAzimuthFix = productModel.equalsIgnoreCase("LG-P920");
				if (lgP920PartialAzimuthFix)
					azimuth = azimuth + 80f;
				if (NaviApp.hasFlippedCompass())
				{
					if ((deviceOrientation > 160) && (deviceOrientation < 200))
						azimuth -= 180;
				}
				else if (NaviApp.compassRotatedQuarter)
				{
					if ((deviceOrientation > 160) && (deviceOrientation < 200))
						azimuth -= 90;
					else
						azimuth += 90;
				}
				else if (NaviApp.compassRotatedHalf)
				{
					if (deviceOrientation < 180)
						azimuth -= 180;
				}
				else if (NaviApp.compassLandscapeOffset)
					azimuth += 90;
			}
			// Negated so the image turns against the heading.
			rotateCompass(-azimuth);
		}
		
		/**
		 * Builds an animation from the previous angle to the new one and records the new angle as
		 * the start of the next animation; the image is only animated once onCreate has found it.
		 */
		private void rotateCompass(float compassAngle)
		{
			compassAnimation = compassRotator.createRotation(compassAngle, lastCompassAngle);
			lastCompassAngle = compassAngle;
			if (compassImage != null)
				compassImage.startAnimation(compassAnimation);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 0 (settings) redraws the current step and request 1 (route overview) clears
		// inRouteOverview; request 16 from the routing screen only goes through the result checks.
		// Result codes -10 and -13 are passed unchanged to the caller, and this screen then
		// finishes.
		if (requestCode == 0)
			showRoutePosition(routePosition);
		else if (requestCode == 1)
			inRouteOverview = false;
		if (resultCode == -10)
		{
			setResult(-10);
			finish();
		}
		if (resultCode == -13)
		{
			setResult(-13);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back never leaves directly: it asks for confirmation through showCancelDialog, and the
		// key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showCancelDialog();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_route_overview:
		{
			// Set before launching, so a finish or destroy while the overview is open keeps the
			// kernel display elements; request code 1 lets onActivityResult reset it.
			inRouteOverview = true;
			Intent routeOverview = new Intent(this, MultiModalRouteOverviewActivity.class);
			routeOverview.putExtra("started_from_navigation", true);
			startActivityForResult(routeOverview, 1);
			return true;
		}
		case R.id.menu_settings:
			// Request code 0 makes onActivityResult redraw the current step on return.
			startActivityForResult(new Intent(this, SettingsActivity.class), 0);
			return true;
		case R.id.menu_store_position:
		{
			startActivity(new Intent(this, GpsInfoActivity.class));
			return true;
		}
		default:
			// All other items go to the shared map menu handler.
			return CommonMapMenuHelper.handleMenuItem(item, this, null, null);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// -1 means no resolution was captured, so nothing is saved in that case; onCreate reads
		// the key back.
		if (savedResolution != -1)
			outState.putFloat("initial_resolution", savedResolution);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Compass updates and the remote service are released here, and a RemoteException from
		// disconnect is ignored.
		sensorManager.unregisterListener(sensorListener);
		try
		{
			if (remoteService != null)
			{
				remoteService.disconnect();
			}
		}
		catch (RemoteException e)
		{
		}
		// The position listener is detached only when the kernel is ready, matching the attach in
		// onResume.
		if (app.isKernelReady())
			naviKernel.getGpsReceiver().detachListener(positionListener);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Wraps the binder in the service interface, then runs requestStartLocation once more.
		remoteService = ChromiumServiceApi.ChromiumServiceStub.asInterface(service);
		requestStartLocation();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Cleared so that onStop skips disconnect and onDestroy skips unbindService.
		remoteService = null;
	}
	
	void showErrorDialog(final String message)
	{
		// Posted to the UI thread because callers include background-result callbacks. The dialog
		// cannot be cancelled, so OK is the only way out, and it finishes with result code
		// 1414379873, the same code used when the kernel or a position is missing.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(MultiModalNavigationActivity.this);
				dialog.setMessage(message);
				dialog.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						setResult(1414379873);
						finish();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}
	
	void startSimulation()
	{
		// Does nothing after destroy. Without a target it reports that the simulation cannot
		// start; otherwise it applies the route already held by MultiModalRouteCache, so target
		// must first be set by requestStartLocation or locationCallback.
		if (!isDestroyed)
		{
			if (target == null)
			{
				showErrorDialog(getString(R.string.TXT_UNABLE_START_SIMULATION));
			}
			else
			{
				applyRoute(MultiModalRouteCache.instance.getRoute());
			}
		}
	}
	
	public void applyRoute(Route route)
	{
		// Installs a route and shows its stored current position, then enables the content area
		// and sets the spinners for that position; a null route or a call after destroy is
		// ignored.
		if (route != null && !isDestroyed)
		{
			try
			{
				// The result is unused; an exception from this call or any later step goes to the
				// catch, which dismisses the progress dialog and shows the error dialog.
				route.getOrigin();
				this.route = route;
				itinerary = route.getItinerary();
				contentView.setEnabled(true);
				routePosition = this.route.getCurrentRoutePosition();
				showRoutePosition(routePosition);
				// Same end test as the right spinner in onClick: the spinner is disabled only at
				// the last step of the last leg.
				boolean atLastItinerary = routePosition.distance == (itinerary.size() - 1);
				com.garmin.navigation.route.Route lastItinerary = itinerary.get(itinerary.size() - 1);
				boolean atLastManeuver = routePosition.time == (lastItinerary.getSteps().size() - 1);
				rightSpinner.setEnabled(!atLastItinerary || !atLastManeuver);
				leftSpinner.setEnabled(routePosition.distance != 0 || routePosition.time != 0);
			}
			catch (Exception ex)
			{
				if (!isDestroyed)
				{
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					showErrorDialog(getString(R.string.TXT_ERROR));
				}
				Log.e("MultiModalNavigationAct", "routeUpdate ", ex);
			}
		}
	}
	
	public void openGlympse()
	{
		// History opens only when the Glympse history has tickets and the app holds a ticket;
		// otherwise the main Glympse screen opens.
		if (GlympseSession.getGlympse().getHistoryManager().getTickets().length() != 0
		        && app.getTicket() != null)
			startActivity(new Intent(this, HistoryActivity.class));
		else
			startActivity(new Intent(this, GlympseActivity.class));
	}
	
	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (NaviApp) this.getApplication();
		// savedResolution survives recreation through onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("initial_resolution"))
			savedResolution = savedInstanceState.getFloat("initial_resolution");
		// The serialized location, demo flag and invalid-position flag from the intent later drive
		// requestStartLocation.
		initialLocation = app.restoreLocation(getIntent().getByteArrayExtra("location"));
		isDemo = getIntent().getBooleanExtra("is_demo", false);
		fromInvalidPosition = getIntent().getBooleanExtra("from_invalid_position", false);
		confirmScreenIntent = new Intent(this, ConfirmScreen.class);
		confirmScreenIntent.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
		confirmScreenIntent.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
		confirmScreenIntent.putExtra("cancelable", true);
		timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		// Without a ready kernel nothing else can be set up, so the start screen is launched with
		// this intent and this screen finishes at once.
		if (!app.isKernelReady())
		{
			app.startStartScreen(getIntent(), this);
			setResult(1414379873);
			finish();
		}
		else
		{
			naviKernel = app.getKernel();
			displayElementsManager = naviKernel.getDrawingEngine().getDisplayElementsManager();
			// Auto alignment is disabled, with north-up orientation and passive refresh; the view
			// is then moved by the explicit setPosition, zoom and redraw calls in
			// showRoutePosition.
			naviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_DISABLED);
			naviKernel.getDrawingEngine().getAutoMapOptions().setMapOrientation(NK_MapOrientation.ORIENT_NORTH);
			naviKernel.getDrawingEngine().getAutoMapOptions().setRefreshMode(NK_RefreshMode.REFRESH_PASSIVE);
			productInformation = naviKernel.getProductInformation();
			setContentView(R.layout.mm_navigation);
			setToolbarCustomContent(R.layout.mm_navigation_top_bar);
			setToolbarNavigationType(ToolbarNavigationType.NONE);
			preferences = PreferenceManager
			        .getDefaultSharedPreferences(MultiModalNavigationActivity.this);
			mapFragment = (NaviMapFragment) getSupportFragmentManager().findFragmentById(
			        R.id.map_fragment);
			mapFragment.initCommonParams(naviKernel, app.getLastCoordinates(), 4);
			mapFragment.setOnResolutionChangedListener(new NaviMapFragment.OnResolutionChangedListener()
			{
				@Override
				public void onResolutionChanged(float resolution)
				{
					// The auto-zoom button appears once a resolution has been saved and the new
					// one differs from it after both are truncated to whole numbers, and it hides
					// otherwise; the scale text follows every change while the scale is shown.
					if (savedResolution != -1 && ((int) resolution * 100) != ((int) savedResolution * 100))
					{
						if (!autoZoomButton.isShown())
						{
							autoZoomButton.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (autoZoomButton.isShown())
						{
							autoZoomButton.setVisibility(View.GONE);
						}
					}
					if (scaleImage != null && scaleImage.isShown())
					{
						refreshScaleText();
					}
				}
			});
			mapFragment.setOnMapSizeChangedListener(new NaviMapFragment.MapSizeChangedListener()
			{
				@Override
				public void onMapSizeChanged(int w, int h)
				{
					updateScaleBar();
					refreshScaleText();
				}
			});
			mapFragment.setOnTouchListener(new MapTouchListener(naviKernel, 4)
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean consumed = false;
					// On the first touch of a gesture, while the auto-zoom button is hidden, the
					// current resolution is saved before the map handles the event, giving the
					// button a level to return to; every event still reaches MapTouchListener.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (!autoZoomButton.isShown())
						{
							savedResolution = mapFragment.getResolution();
							consumed = super.onTouch(v, event);
						}
						else
						{
							consumed = super.onTouch(v, event);
						}
					}
					else
					{
						consumed = super.onTouch(v, event);
					}
					return consumed;
				}
			});
			mapFragment.getMapTouchListener().setContext(MultiModalNavigationActivity.this);
			distanceFormatter = DistanceFormatter.getInstance(getApplicationContext());
			recalculateButton = (ImageView) findViewById(R.id.recalculate_route);
			// Consumes every touch and opens the routing screen when the finger lifts.
			recalculateButton.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					if (motionEvent.getAction() == MotionEvent.ACTION_UP)
					{
						openRoutingScreen();
					}
					return true;
				}
			});
			autoZoomButton = (ImageView) findViewById(R.id.autozoom);
			autoZoomButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// In a tilted view, centre-and-zoom alignment is turned back on; the saved
					// resolution is then restored, the map redrawn, the button hidden and the
					// scale text refreshed.
					if (naviKernel.getDrawingEngine().getViewControl().getPerspectiveAngle() != 0f)
					{
						naviKernel.getDrawingEngine().getAutoMapOptions()
						        .setMapAlignment(NK_MapAlignment.ALIGN_CENTER_AND_ZOOM);
					}
					mapFragment.setResolution(savedResolution);
					naviKernel.getDrawingEngine().redraw();
					autoZoomButton.setVisibility(View.INVISIBLE);
					refreshScaleText();
				}
			});
			setupTopBar();
			// The top bar starts on the ETA layout.
			selectTopBarLayout(2);
			compassImage = (ImageView) findViewById(R.id.compass_sm);
			compassImage.setVisibility(View.VISIBLE);
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// The orientation sensor type delivers azimuth and angles in degrees to
			// CompassSensorListener.
			compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			sensorListener = new CompassSensorListener();
			sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_UI);
			orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
			{
				@Override
				public void onOrientationChanged(int orientation)
				{
					// OrientationEventListener reports -1 when the device lies flat, so only real
					// angles from 0 to 359 update deviceOrientation, which the compass corrections
					// read.
					if (orientation >= 0)
						deviceOrientation = orientation;
				}
			};
			if (orientationListener != null && orientationListener.canDetectOrientation())
				orientationListener.enable();
			compassRotator = new AnimationFactory();
			registerCompassListener();
			contentArea = (RelativeLayout) findViewById(R.id.mm_content_area);
			topText = (TextView) findViewById(R.id.mm_top_text);
			topDistance = (TextView) findViewById(R.id.mm_top_distance);
			topArrow = (ImageView) findViewById(R.id.mm_top_arrow);
			topArrow.setVisibility(View.GONE);
			topDistance.setVisibility(View.GONE);
			// The spinners and content area stay disabled until applyRoute has a route to step
			// through.
			leftSpinner = (ImageButton) findViewById(R.id.mm_left_spinner);
			leftSpinner.setOnClickListener(this);
			leftSpinner.setEnabled(false);
			rightSpinner = (ImageButton) findViewById(R.id.mm_right_spinner);
			rightSpinner.setOnClickListener(this);
			rightSpinner.setEnabled(false);
			contentView = findViewById(R.id.mm_content_area);
			contentView.setOnClickListener(this);
			contentView.setEnabled(false);
			leftSpinner.setEnabled(false);
			rightSpinner.setEnabled(false);
			// Placeholder text shown until the first step is displayed.
			topText.setText(R.string.TXT_CALCULATE_ROUTE);
			itineraryInfoView = (TransitStopPopupView) findViewById(R.id.mm_itinerary_info_view);
			infoPopup = (RelativeLayout) findViewById(R.id.mm_info_popup);
			findViewById(R.id.close_popup).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideInfoPopup();
				}
			});
			// With load_route, the cached route is loaded in the background; otherwise a start
			// location is resolved first and the route is applied from the callback.
			if (getIntent().hasExtra("load_route"))
			{
				new RouteLoadTask().execute();
			}
			else
			{
				requestStartLocation();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// isDestroyed makes pending location callbacks, startSimulation and applyRoute do nothing;
		// the tasks are cancelled without interrupting a background step that is already running.
		isDestroyed = true;
		if (locationTask != null)
			locationTask.cancel(false);
		if (demoLocationTask != null)
			demoLocationTask.cancel(false);
		FoursquareCheckin.reset();
		// Unbinds only while connected, since onServiceDisconnected clears remoteService.
		if (remoteService != null)
		{
			unbindService(this);
		}
		if (orientationListener != null)
		{
			orientationListener.disable();
		}
		saveSpeedProfile(NaviApp.speedProfileId);
		clearDisplayElements();
	}
	
	private void openRoutingScreen()
	{
		// Reopens the routing screen with the extras this screen was started with, plus
		// change_departure_time, under request code 16.
		byte[] byteLocation = getIntent().getByteArrayExtra("location");
		boolean isDemo = getIntent().getBooleanExtra("is_demo", false);
		boolean fromInvalidPosition = getIntent().getBooleanExtra("from_invalid_position", false);
		Intent intent = new Intent(MultiModalNavigationActivity.this, MultiModalRoutingActivity.class);
		intent.putExtra("is_demo", isDemo);
		intent.putExtra("from_invalid_position", fromInvalidPosition);
		intent.putExtra("location", byteLocation);
		intent.putExtra("change_departure_time", true);
		startActivityForResult(intent, 16);
	}
	
	private void updateScaleBar()
	{
		// The scale bar is shown only in a flat view with perspective angle 0, using night or day
		// artwork according to the map style, and the position indicator is turned on there too.
		// In a tilted view it is hidden, provided it was found before.
		if (naviKernel.getDrawingEngine().getViewControl().getPerspectiveAngle() == 0)
		{
			scaleImage = (ImageView) findViewById(R.id.scale);
			scaleText = (TextView) findViewById(R.id.scale_value);
			NK_IDrawingOptions options = naviKernel.getDrawingEngine().getDrawingOptions();
			options.setVisibility(NK_DisplayElement.ELEMENT_POSITION_INDICATOR, true);
			if (options.getMapStyle() == NK_MapStyle.STYLE_NIGHT)
			{
				scaleImage.setImageResource(R.drawable.pct_scale_night);
				scaleText.setTextAppearance(this, R.style.TextAppearance_Large_Normal);
			}
			else
			{
				scaleImage.setImageResource(R.drawable.pct_scale);
				scaleText.setTextAppearance(this, R.style.TextAppearance_Large_Normal_Black);
			}
			scaleImage.setVisibility(View.VISIBLE);
			scaleText.setVisibility(View.VISIBLE);
		}
		else if (scaleImage != null && scaleText != null)
		{
			scaleImage.setVisibility(View.GONE);
			scaleText.setVisibility(View.GONE);
		}
	}
	
	private String formatEta(long timeToGoMillis)
	{
		String eta;
		// Adds the remaining time to now and formats the result in the user's time format; e.g. 1
		// 800 000 ms at 14:00 gives 14:30. Zero or negative input yields an empty string.
		if (timeToGoMillis > 0)
		{
			Date etaDate = new Date();
			etaDate.setTime(etaDate.getTime() + timeToGoMillis);
			eta = timeFormat.format(etaDate.getTime());
		}
		else
		{
			eta = "";
		}
		return eta;
	}
	
	private void hideInfoPopup()
	{
		if (infoPopup.getVisibility() != View.GONE)
			infoPopup.setVisibility(View.GONE);
	}
	
	private int getManeuverIconRes(RouteStep step)
	{
		int mapStyleDependantId;
		// Any code not listed falls through to the straight arrow; only the night-variant
		// drawables are returned, whatever the map style.
		switch (step.getManeuver())
		{
		case 1:
		case 3:
		case 4:
		case 5:
		case 7:
			mapStyleDependantId = R.drawable.mm_turn_right_arrow_night;
			break;
		case 16:
		case 14:
		case 10:
		case 13:
		case 12:
			mapStyleDependantId = R.drawable.mm_turn_left_arrow_night;
			break;
		case 9:
			mapStyleDependantId = R.drawable.mm_mode_finish_night;
			break;
		default:
			mapStyleDependantId = R.drawable.mm_straight_arrow_night;
		}
		return mapStyleDependantId;
	}
	
	private void clearDisplayElements()
	{
		// Removes every kernel display element, not only those in displayElementIds, unless the
		// route overview is open; it is skipped when the kernel was never obtained.
		if (naviKernel != null && !inRouteOverview)
		{
			displayElementsManager.removeAll();
		}
	}
	
	/**
	 * Starts as true, so the top bar opens in the GPS-active state and the first update without a
	 * fix switches it over.
	 */
	private boolean hasGpsFix = true;
	/**
	 * Stays -1 until the first orientation reading; the compass corrections compare it against
	 * degree ranges.
	 */
	private int deviceOrientation = -1;
	/**
	 * Start angle for the next compass rotation animation.
	 */
	private float lastCompassAngle = 0f;
	/**
	 * Latest kernel position, written by positionListener and read by positionRunnable under the
	 * activity's lock.
	 */
	private NK_IPosition position;
	private ImageView compassImage;
	
	private void setupTopBar()
	{
		// Sets the toolbar for the current fix state and wires the centre button, which stays
		// hidden until a fix arrives; it also wires the speed and ETA layouts, so tapping one
		// switches to the other.
		if (hasGpsFix)
		{
			showGpsActive();
		}
		else
		{
			showNoGpsState();
		}
		centerButton = (ImageButton) findViewById(R.id.center_position);
		centerButton.setOnClickListener(centerClickListener);
		centerButton.setVisibility(View.GONE);
		speedLayout = (LinearLayout) findViewById(R.id.speed_layout_topbar);
		etaLayout = (LinearLayout) findViewById(R.id.eta_layout_topbar);
		speedText = (TextView) findViewById(R.id.speed_text);
		etaText = (TextView) findViewById(R.id.text_eta);
		speedLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTopBarLayout(2);
			}
		});
		etaLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTopBarLayout(1);
			}
		});
		// When the BMW HUD is recorded as first connected, the Glympse bar is hidden; otherwise,
		// if Glympse is enabled and supported, touching its bar opens the Glympse history.
		if (HudUtils.isHudAllowed()
		        && HudUtils.getPreferences(NaviApp.getAppContext())
		                .getString("first_hud_connected", "2")
		                .compareTo(String.valueOf(HudUtils.HudType.BMW_HUD.ordinal())) == 0)
		{
			findViewById(R.id.glympse_layout).setVisibility(View.GONE);
		}
		else
		{
			if ((ChromiumService.isEnabled("GLYMPSE") || ChromiumService.isAvailable())
			        && app.supportsFeature("GLYMPSE"))
			{
				findViewById(R.id.glympse_bar).setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						startActivity(new Intent(MultiModalNavigationActivity.this, HistoryActivity.class));
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Runs on the UI thread for each kernel update. It forwards the position to PositionTracker
	 * and treats HDOP of 0 or more as a fix (e.g. -1 means none). It switches the toolbar when the
	 * fix changes, then updates the speed and centre button. On losing the fix it returns right
	 * after showNoGpsState, so the centre button is only hidden on the next update.
	 */
	private final Runnable positionRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			NK_IPosition pos;
			synchronized (MultiModalNavigationActivity.this)
			{
				// Copied under the same lock that positionListener writes with, so the rest of the
				// method works on one snapshot.
				pos = position;
				PositionTracker.getInstance().updatePosition(pos);
			}
			boolean b = pos.getHdop() >= 0;
			if (b != hasGpsFix)
			{
				hasGpsFix = b;
				if (!hasGpsFix)
				{
					showNoGpsState();
					return;
				}
				showGpsActive();
			}
			if (hasGpsFix)
			{
				NK_Speed speed = pos.getSpeed();
				String speedString = distanceFormatter.formatSpeed(speed);
				speedText.setText(speedString);
				if (centerButton != null)
				{
					centerButton.setVisibility(View.VISIBLE);
					centerButton.setEnabled(true);
				}
			}
			else
			{
				if (centerButton != null)
				{
					centerButton.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Receives the resolved start location. Null shows the position-outside-map error; otherwise
	 * the location becomes target and the cached route is applied. Results arriving after destroy
	 * are dropped.
	 */
	LocationCallback locationCallback = new LocationCallback()
	{
		@Override
		public void onLocationResolved(NK_ILocation loc)
		{
			if (!isDestroyed)
			{
				if (loc == null)
					showErrorDialog(getString(R.string.TXT_START_NAV_ERR_POS_OUTSIDE_MAP));
				else
				{
					target = naviKernel.createTarget(loc);
					startSimulation();
				}
			}
		}
	};
	
	/**
	 * Attached to the kernel's GPS receiver; it only stores the position and posts
	 * positionRunnable, leaving all view work to the UI thread. synchronize returns false, and
	 * curve and speed-camera events are ignored.
	 */
	private final NK_IPositionListener positionListener = new NK_IPositionListener()
	{
		@Override
		public void positionUpdated(NK_IPosition pos)
		{
			synchronized (MultiModalNavigationActivity.this)
			{
				position = pos;
			}
			runOnUiThread(positionRunnable);
		}
		
		@Override
		public boolean synchronize(int ms)
		{
			return false;
		}
		
		@Override
		public void curveDetected(NK_ICurveInfo curveInfo)
		{
		}
		
		@Override
		public void speedCameraDetected(NK_ISpeedCamera speedCameraInfo)
		{
		}
	};
	
	private final View.OnClickListener centerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Zooms the map to the last known position and does nothing before the first update.
			if (position != null)
			{
				mapFragment.zoomToCoordinates(position.getCoordinates());
			}
		}
	};
	
	NK_IProductInformation productInformation;
	SharedPreferences preferences;
	private NK_INaviKernel naviKernel;
	boolean isDestroyed;
	boolean isDemo;
	NK_ITarget target;
	NK_ILocation initialLocation;
	ProgressDialog progressDialog;
	AsyncTask<NK_Coordinates, Void, NK_ILocation> locationTask;
	AsyncTask<Void, Void, NK_ILocation> demoLocationTask;
	private NaviApp app;
	
	/**
	 * Chooses how target is obtained. Demo mode reuses the static startLocation unless it is
	 * missing or the screen came from an invalid position, and otherwise resolves initialLocation
	 * in the background. Normal mode resolves the last known coordinates, and with none it
	 * finishes with the error result. Without initialLocation it does nothing.
	 */
	private void requestStartLocation()
	{
		if (initialLocation != null)
		{
			if (isDemo)
			{
				if (startLocation != null && !fromInvalidPosition)
				{
					target = naviKernel.createTarget(startLocation);
					startSimulation();
				}
				else
				{
					demoLocationTask = LocationResolver.resolveLocation(naviKernel, initialLocation, locationCallback);
				}
			}
			else
			{
				NK_Coordinates currentCoordinates = app.getLastCoordinates();
				if (currentCoordinates != null)
				{
					locationTask = LocationResolver.resolveCoordinates(naviKernel, locationCallback,
					        currentCoordinates);
				}
				else
				{
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					setResult(1414379873);
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// Stops compass updates and any running compass animation, stops GPS tracking when the app
		// started it, and stores routePosition back into the route, where applyRoute reads it
		// through getCurrentRoutePosition.
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(sensorListener);
			if (compassAnimation != null)
			{
				compassImage.clearAnimation();
				compassAnimation = null;
			}
		}
		if (app.isKernelReady())
		{
			if (app.shouldStartTracking() && GpsNmeaProvider.tracking)
			{
				app.getGpsProvider().stopTracking();
			}
			if (route != null)
				route.setCurrentRoutePosition(routePosition);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Only with a ready kernel: re-registers the compass at normal rate, restarts GPS tracking
		// if it stopped, fetches the distance formatter again and attaches the position listener.
		if (app.isKernelReady())
		{
			if (sensorManager != null)
			{
				sensorManager.registerListener(sensorListener, compassSensor,
				        SensorManager.SENSOR_DELAY_NORMAL);
			}
			if (!GpsNmeaProvider.tracking)
			{
				app.getGpsProvider().startTracking();
			}
			distanceFormatter = DistanceFormatter.getInstance(getApplicationContext());
			naviKernel.getGpsReceiver().attachListener(positionListener);
		}
	}
	
	private void registerCompassListener()
	{
		// Creates the sensor listener if none exists and registers it at UI rate; nothing happens
		// without a sensor manager.
		if (sensorManager != null)
		{
			if (sensorListener == null)
				sensorListener = new CompassSensorListener();
			sensorManager.registerListener(sensorListener, compassSensor,
			        SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	private void saveSpeedProfile(int speedProfile)
	{
		// Swaps values between the stored preference and NaviApp.speedProfileId: the stored string
		// is parsed into the static field and the argument is written back. E.g. with argument 2
		// and stored "1", the field becomes 1 and the preference "2". A non-numeric stored value
		// makes parseInt throw.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String keySpeedProfile = getString(R.string.pref_speed_profile);
		String defaultValue = String.valueOf(0);
		String currentSpeedProfile = sp.getString(keySpeedProfile, defaultValue);
		NaviApp.speedProfileId = Integer.parseInt(currentSpeedProfile);
		sp.edit().putString(keySpeedProfile, String.valueOf(speedProfile)).apply();
	}
	
	private float savedResolution = -1;
	
	private void setScaleText(float i)
	{
		// Turns the bar width into a distance: width times screen density times map resolution,
		// read as metres, then converted to yards (×1.0936133) or feet (×3.28084) when that unit
		// is set. E.g. 100 px, density 2 and resolution 0.5 give 100 m, about 109 yd. Any other
		// unit leaves the text empty.
		if (scaleImage != null && scaleText != null)
		{
			String resultScale = "";
			float dpi = getResources().getDisplayMetrics().density;
			float resolution = mapFragment.getResolution();
			float distMeter = i * dpi * resolution;
			NK_MeasurementUnit unit = naviKernel.getSettings().getMeasurementUnit();
			if (unit == NK_MeasurementUnit.UNIT_METER)
			{
				resultScale = distanceFormatter.formatDistance(unit, distMeter);
			}
			else if (unit == NK_MeasurementUnit.UNIT_YARD)
			{
				resultScale = distanceFormatter.formatDistance(unit, distMeter * 1.0936133f);
			}
			else if (unit == NK_MeasurementUnit.UNIT_FOOT)
			{
				resultScale = distanceFormatter.formatDistance(unit, distMeter * 3.28084f);
			}
			scaleText.setText(resultScale);
		}
	}
	
	private void showCancelDialog()
	{
		// Yes finishes with RESULT_OK; No only dismisses the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.TXT_CANCEL_NAVIGATION);
		dialog.setPositiveButton(R.string.TXT_YES, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.setNegativeButton(R.string.TXT_NO, null);
		dialog.show();
	}
	
	private void showGpsActive()
	{
		// Restores the normal toolbar and the position cursor; unless the BMW HUD is recorded as
		// first connected, it hides the Glympse container and shows the Glympse layout.
		setToolbarBackground(R.drawable.toolbar_background);
		View positionCursor = findViewById(R.id.position_cursor);
		if (positionCursor != null)
		{
			positionCursor.setVisibility(View.VISIBLE);
		}
		if (!(HudUtils.isHudAllowed() && HudUtils.getPreferences(NaviApp.getAppContext())
		        .getString("first_hud_connected", "2")
		        .compareTo(String.valueOf(HudUtils.HudType.BMW_HUD.ordinal())) == 0))
		{
			View glympseContainer = findViewById(R.id.glympse_container);
			if (glympseContainer != null)
			{
				glympseContainer.setVisibility(View.GONE);
			}
			View glympseLayout = findViewById(R.id.glympse_layout);
			if (glympseLayout != null)
			{
				glympseLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void showItineraryInfo()
	{
		itineraryInfoView.setVisibility(View.VISIBLE);
		if (infoPopup.getVisibility() != View.VISIBLE)
			infoPopup.setVisibility(View.VISIBLE);
	}
	
	private void openItinerary()
	{
		// Opens the itinerary list at the current leg (distance) and step (time); nothing happens
		// before a route is applied.
		if (route != null)
		{
			Intent intent = new Intent(this, MultiModalItineraryActivity.class);
			intent.putExtra("currentItinerary", routePosition.distance);
			intent.putExtra("currentManeuver", routePosition.time);
			intent.putExtra("tracking_mode", false);
			startActivity(intent);
		}
	}
	
	private void showNoGpsState()
	{
		// Counterpart of showGpsActive: uses the no-GPS toolbar colour, makes the cursor invisible
		// and hides the Glympse layout as well.
		setToolbarBackground(R.color.no_gps_bar);
		View positionCursor = findViewById(R.id.position_cursor);
		if (positionCursor != null)
		{
			positionCursor.setVisibility(View.INVISIBLE);
		}
		if (!(HudUtils.isHudAllowed() && HudUtils.getPreferences(NaviApp.getAppContext())
		        .getString("first_hud_connected", "2")
		        .compareTo(String.valueOf(HudUtils.HudType.BMW_HUD.ordinal())) == 0))
		{
			View glympseContainer = findViewById(R.id.glympse_container);
			if (glympseContainer != null)
			{
				glympseContainer.setVisibility(View.GONE);
			}
			View glympseLayout = findViewById(R.id.glympse_layout);
			if (glympseLayout != null)
			{
				glympseLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 1 shows the speed layout, 2 shows the ETA layout.
	 */
	private void selectTopBarLayout(int id)
	{
		// Child 0 of each layout is left as it is; children from index 1 on are made visible
		// before the values are refreshed.
		switch (id)
		{
		case 1:
			etaLayout.setVisibility(View.GONE);
			speedLayout.setVisibility(View.VISIBLE);
			for (int i = 1; i < speedLayout.getChildCount(); ++i)
			{
				speedLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}
			updateSpeedAndEta();
			break;
		case 2:
			speedLayout.setVisibility(View.GONE);
			etaLayout.setVisibility(View.VISIBLE);
			for (int i = 1; i < etaLayout.getChildCount(); ++i)
			{
				etaLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}
			updateSpeedAndEta();
			break;
		}
	}
	
	private void updateDistance(RouteStep step)
	{
		NK_MeasurementUnit unit = naviKernel.getSettings().getMeasurementUnit();
		String dist;
		// The step's getIndex value is what gets formatted as the maneuver distance, in the
		// kernel's current unit.
		dist = distanceFormatter.formatManeuverDistance(unit, step.getIndex());
		topDistance.setText(dist);
	}
	
	/**
	 * Ids of the guidance elements added for the shown step; the next showRoutePosition removes
	 * them first.
	 */
	private final List<Integer> displayElementIds = new ArrayList<Integer>();
	
	/**
	 * distance holds the itinerary leg index and time holds the step index within that leg.
	 */
	private Route2.RoutePosition routePosition = new Route2.RoutePosition();
	
	private void showRoutePosition(Route2.RoutePosition position)
	{
		// The pair must be valid indexes into itinerary and that leg's steps; the stop-related
		// branches below also need a following leg.
		com.garmin.navigation.route.Route timeItinerary = itinerary.get(position.distance);
		RouteStep step = timeItinerary.getStep(position.time);
		// Point2 values are converted with GeoDistance.toDegrees, and NK_Coordinates takes
		// longitude first.
		NK_Coordinates stepCoordinates = new NK_Coordinates(
		        (float) GeoDistance.toDegrees(step.getLocation().lon),
		        (float) GeoDistance.toDegrees(step.getLocation().lat));
		naviKernel.getDrawingEngine().getViewControl().setPosition(stepCoordinates);
		mapFragment.setMapCoordinates(stepCoordinates);
		topText.setText(timeItinerary.getStepName(position.time), BufferType.NORMAL);
		RouteStep.ManeuverType stepManeuver = RouteStep.ManeuverType.fromCode(step.getCount());
		int stepStopCount = step.getStopCount();
		// Elements of the previous step are removed before new ones are added.
		for (int id : displayElementIds)
		{
			Log.d("MultiModalNavigationAct", "MMR removing element " + id + ": "
			        + displayElementsManager.removeDisplayElement(id));
		}
		displayElementIds.clear();
		// Guidance elements are added only for steps with at most one stop that neither enter nor
		// exit a vehicle, and only before the route's last maneuver index.
		if ((stepStopCount == 0 || 1 == stepStopCount)
		        && stepManeuver != RouteStep.ManeuverType.EXIT_VEHICLE
		        && stepManeuver != RouteStep.ManeuverType.ENTER_VEHICLE)
		{
			int maneuverIndex = MultiModalUtil.indexOfManeuver(route, step);
			if (maneuverIndex < route.getLastManeuverIndex())
			{
				for (String string : route.getGuidanceDisplayElement(maneuverIndex))
				{
					int id = displayElementsManager.addDisplayElement(string);
					displayElementIds.add(id);
					Log.d("MultiModalNavigationAct", "MMR adding element id (2): " + id
					        + ", with string: " + string);
				}
			}
		}
		// Because && binds tighter than ||, a step with zero stops shows the arrow whatever its
		// maneuver, while with one stop the listed vehicle and stop maneuvers are excluded; order
		// 0 never shows it. E.g. order 2, one stop and ENTER_VEHICLE hide the arrow.
		if (step.getOrder() != 0
		        && (stepStopCount == 0 || 1 == stepStopCount
		                && stepManeuver != RouteStep.ManeuverType.ENTER_VEHICLE
		                && stepManeuver != RouteStep.ManeuverType.EXIT_VEHICLE
		                && stepManeuver != RouteStep.ManeuverType.CHANGE_VEHICLE
		                && stepManeuver != RouteStep.ManeuverType.LEAVE_STOP
		                && stepManeuver != RouteStep.ManeuverType.START_AT_STOP))
		{
			topArrow.setImageResource(getManeuverIconRes(step));
			updateDistance(step);
			topArrow.setVisibility(View.VISIBLE);
			topDistance.setVisibility(View.VISIBLE);
		}
		else
		{
			topArrow.setVisibility(View.GONE);
			topDistance.setVisibility(View.GONE);
		}
		// Approaching a stop, boarding or changing vehicle shows details of the next leg in the
		// popup; any other step closes it.
		if (stepManeuver == RouteStep.ManeuverType.APPROACH_STOP
		        || stepManeuver == RouteStep.ManeuverType.ENTER_VEHICLE
		        || stepManeuver == RouteStep.ManeuverType.CHANGE_VEHICLE)
		{
			com.garmin.navigation.route.Route nextItineraryItem = itinerary.get(position.distance + 1);
			itineraryInfoView.setItineraryItem(nextItineraryItem);
			showItineraryInfo();
		}
		else
			hideInfoPopup();
		// When boarding or changing vehicle, the map is fitted to this step, all steps of the next
		// leg and the first step of the leg after that.
		if (stepManeuver == RouteStep.ManeuverType.ENTER_VEHICLE
		        || stepManeuver == RouteStep.ManeuverType.CHANGE_VEHICLE)
		{
			List<RouteStep> maneuvers = new ArrayList<RouteStep>();
			maneuvers.add(step);
			com.garmin.navigation.route.Route nextItinerary = itinerary.get(position.distance + 1);
			if (nextItinerary != null && nextItinerary.getSteps().size() > 0)
			{
				maneuvers.addAll(nextItinerary.getSteps());
			}
			// The item after the ride is missing when the ride ends at the destination.
			nextItinerary = position.distance + 2 < itinerary.size() ? itinerary.get(position.distance + 2) : null;
			if (nextItinerary != null && nextItinerary.getSteps().size() > 0)
				maneuvers.add(nextItinerary.getStep(0));
			// topLeft.lat is replaced by any larger latitude and bottomRight.lat by any smaller
			// one, while topLeft.lon takes smaller and bottomRight.lon larger longitudes, so the
			// box spans every gathered point.
			Point2 topLeft = new Point2(Integer.MIN_VALUE, Integer.MAX_VALUE);
			Point2 bottomRight = new Point2(Integer.MAX_VALUE, Integer.MIN_VALUE);
			// bounding box over the boarding step and the following legs
			for (RouteStep routeStep : maneuvers)
			{
				Point2 location = routeStep.getLocation();
				if (topLeft.lat < location.lat)
					topLeft.lat = location.lat;
				if (bottomRight.lat > location.lat)
					bottomRight.lat = location.lat;
				if (topLeft.lon > location.lon)
					topLeft.lon = location.lon;
				if (bottomRight.lon < location.lon)
					bottomRight.lon = location.lon;
			}
			Segment boundingBox = new Segment(topLeft, bottomRight);
			NK_IBoundingBox naviBoundingBox = MultiModalUtil.getRouteBoundingBox(boundingBox, naviKernel, app);
			mapFragment.setBoundingBox(naviBoundingBox);
		}
		else
		{
			// Other steps zoom to the step's own coordinates.
			mapFragment.zoomToCoordinates(stepCoordinates);
		}
		updateSpeedAndEta();
		// The content area is invalidated and the kernel redrawn so the new text and elements
		// appear.
		findViewById(R.id.mm_content_area).invalidate();
		naviKernel.getDrawingEngine().redraw();
	}
	
	private void refreshScaleText()
	{
		if (scaleImage != null && scaleText != null)
		{
			// Before layout the width is 0, so the work is posted to run after layout; if the
			// width is still 0 then, the day scale drawable's intrinsic width times density is
			// used.
			if (scaleImage.getWidth() > 0)
				setScaleText(scaleImage.getWidth());
			else
			{
				scaleImage.post(new Runnable()
				{
					@Override
					public void run()
					{
						float scaleWidth = 0;
						scaleWidth = scaleImage.getWidth();
						if (scaleWidth == 0)
						{
							DisplayMetrics displaymetrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
							scaleWidth = getResources().getDrawable(R.drawable.pct_scale)
							        .getIntrinsicWidth()
							        * displaymetrics.density;
						}
						setScaleText(scaleWidth);
					}
				});
			}
		}
	}
	
	private void updateSpeedAndEta()
	{
		// Only the visible layout is refreshed. The ETA treats route.getTotalTime() times 1000 as
		// milliseconds, e.g. 1800 gives 1 800 000 ms, thirty minutes from now.
		if (speedText.isShown() && position != null)
		{
			String speed = distanceFormatter.formatSpeed(position.getSpeed());
			speedText.setText(speed);
		}
		if (etaText.isShown() && route != null)
		{
			etaText.setText(formatEta((long) (route.getTotalTime() * 1000)));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Rebuilds the top bar for the new configuration and returns to the ETA layout.
		super.onConfigurationChanged(newConfig);
		setupTopBar();
		
		selectTopBarLayout(2);
	}
}
