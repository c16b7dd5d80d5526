/*
 * Runs the main map screen: it takes GPS positions from the navigation kernel and shows speed,
 * street name, speed limit and road signs, warns about safety cameras, and keeps the safety camera
 * report button in step with GPS fix and network state. Kernel, sensor and broadcast callbacks
 * store state and hand view work to the UI thread through runOnUiThread and messageHandler. When
 * launched with a positive start_pwt extra it also drives four screen modes kept in the shared
 * StatisticsState (map, artificial horizon, off-road, statistics). Two switch buttons cycle these
 * modes forwards and backwards, swapping view trees and sensor listeners, while position updates
 * feed trip distance, speed samples and the charts. Orientation readings turn the compass and,
 * when the device is held upright at low speed, ask for the camera permission and open the camera
 * view.
 */
package com.rentatec.navigator_select.hmi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.glympse.android.api.GHistoryManager;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.glympse.GlympseActivity;
import com.rentatec.navigator_select.hmi.glympse.GlympseSession;
import com.rentatec.navigator_select.hmi.glympse.HistoryActivity;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.parking.ParkingHelper;
import com.rentatec.navigator_select.hmi.rs.CameraViewActivity;
import com.rentatec.navigator_select.hmi.safetycams.ItemNotPurchasedDialogFragment;
import com.rentatec.navigator_select.hmi.safetycams.ReportSpeedCamActivity;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamLog;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamManager;
import com.rentatec.navigator_select.hmi.widget.BackgroundView;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.provider.SpeedSampleCleanupTask;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.util.CommonMapMenuHelper;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DensityHelper;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.ParcelableResult;
import com.rentatec.navigator_select.util.PermissionChecker;
import com.rentatec.navigator_select.util.PermissionChecker2;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.SafetyCamCategories;
import com.rentatec.navigator_select.util.SpeedLimitChecker;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.navigator_select.util.images.BitmapCache;
import com.rentatec.navigator_select.util.images.SkinPaths;
import com.rentatec.navigator_select.util.permission.PermissionRequestState;
import com.rentatec.navigator_select.util.statistics.AnimationFactory;
import com.rentatec.navigator_select.util.statistics.DeleteStatisticsFileTask;
import com.rentatec.navigator_select.util.statistics.PositionSample;
import com.rentatec.navigator_select.util.statistics.SaveRouteStatisticsTask;
import com.rentatec.navigator_select.util.statistics.ChartFactory;
import com.rentatec.navigator_select.util.statistics.StatisticsState;
import com.rentatec.navigator_select.util.statistics.StatisticsState.ScreenMode;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_IDrawingListener;
import com.rentatec.nk.iface.NK_IDrawingResult;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_ISpeedCamera;
import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_IStreetSegment;
import com.rentatec.nk.iface.NK_ImageType;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_PoicatSupplier;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedLimitDependency;
import com.rentatec.nk.iface.NK_Visibility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.GraphicalView;

/**
 * messageHandler is an anonymous Handler subclass that is created together with the activity and
 * holds a reference to it.
 */
@SuppressLint("HandlerLeak") 
public class ShowMapActivity extends NavigatorBaseActivity
{
	protected static final String TAG = ShowMapActivity.class.getSimpleName();
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.navigation_menu, menu);
		
		// remove unwanted menu items
		menu.findItem(R.id.menu_poi_on_route).setVisible(false);
		menu.findItem(R.id.menu_routing).setVisible(false);
		menu.findItem(R.id.menu_traffic).setVisible(false);
		menu.findItem(R.id.menu_cockpit).setVisible(false);
		// Glympse is offered only if the app supports the GLYMPSE feature and the service either
		// has it enabled or reports itself available.
		menu.findItem(R.id.menu_glympse).setVisible((ChromiumService.isEnabled("GLYMPSE") || ChromiumService.isAvailable())
				&& mApp.supportsFeature("GLYMPSE"));
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		// show/hide the parking menu item if applicable
		menu.findItem(R.id.menu_parking).setVisible(mApp.isInCommaList(mApp.getCountryCode())&&NaviApp.isParkingEnabled());
		
		// Returning true keeps the menu shown; the parking entry is rechecked before each display,
		// so a change of country or parking setting shows up the next time the menu opens.
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back re-arms statistics recording and drops the last coordinate, so the next trip-stats
		// update restarts the distance at 0 and the next statistics screen starts with a zero
		// average speed.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			StatisticsState.recording = true;
			StatisticsState.lastCoordinates = null;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return super.onKeyLongPress(keyCode, event);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle item selection
		switch (item.getItemId()) {
			case R.id.menu_parking:
				// Parking search is run for the location found at the app's last known
				// coordinates.
				ParkingHelper.showParking(mApp, this, null, mApp.findLocation(mApp.getLastCoordinates()));
				return true;
				
			case R.id.menu_route_profile:
				Intent intent = new Intent(this, RouteProfileActivity.class);
				// For two specific app packages the route profile depends on the subscription:
				// when MainMenuActivity reports it expired, the 'feature not activated' confirm
				// screen built in onCreate opens instead of the profile.
				if("com.rentatec.navigator_select_orange_at".equalsIgnoreCase(NaviApp.getAppPackage()) ||
						"com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage()))
				{
					if(MainMenuActivity.isSubscriptionExpired(this))
					{
						startActivity(confirmIntent);
					}
					else startActivity(intent);
				}
				else startActivity(intent);
				return true;
				
			case R.id.menu_glympse:
				openGlympse();
				return true;
				
			case R.id.menu_store_position:
				Intent gpsInfoIntent = new Intent(this, GpsInfoActivity.class);
				startActivity(gpsInfoIntent);
				return true;
				
			default:
				// Every other item goes to the shared map menu handler, and its return value is
				// passed on as the handled flag.
				return CommonMapMenuHelper.handleMenuItem(item, this, null, null);
		}
	}
	
	
	/**
	 * Chooses the Glympse screen: with no tickets in the history, or no current ticket held by the
	 * app, it starts GlympseActivity in state 0, otherwise the history list. The session is
	 * initialised first so that getGlympse returns the instance whose history manager is read.
	 */
	public void openGlympse()
	{
		GlympseSession.getInstance().init(this);
		GHistoryManager hm = GlympseSession.getGlympse().getHistoryManager();
		
		Log.d("Gylmpse", "hm tickets " + hm.getTickets().length() + " current null " + (mApp.getTicket() == null));
		
		if(hm.getTickets().length() == 0 || mApp.getTicket() == null)
		{
			final Intent intent = new Intent(this, GlympseActivity.class);
			intent.putExtra("glympse_activity_state", 0);
			startActivity(intent);
		}
		else
		{
			final Intent intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Handles the left switch button and steps the mode backwards: MAP_VIEW goes to STATISTICS,
	 * STATISTICS to OFF_ROAD, OFF_ROAD to ARTIFICIAL_HORIZON and ARTIFICIAL_HORIZON to MAP_VIEW.
	 * Each case hides the current root view and builds the next one with viewReady false, so
	 * position updates skip updateTripStats while the text views are being rebound. It then sets
	 * StatisticsState.mode and adjusts the sensor listeners for the new screen.
	 */
	public void deactivateMode(ScreenMode mode)
	{
		View rootView;
		switch (mode) {
			case MAP_VIEW:
				if(sensorManager!=null)
				{
					sensorManager.unregisterListener(rotationListener);
					sensorManager.unregisterListener(orientationListener);
				}
				
				rootView = findViewById(R.id.pwt_map_view);
				if(rootView!=null)
				{
					rootView.setWillNotCacheDrawing(true);
					rootView.setVisibility(View.GONE);
				}
				
				viewReady = false;
				setupStatisticsView();
				viewReady = true;
				StatisticsState.mode = ScreenMode.STATISTICS;
				
				// Map drawing is paused while the map tree is hidden; setupMapView resumes it when
				// the map screen returns.
				mapFragment.pauseDrawing();
				
				break;
			case ARTIFICIAL_HORIZON:
				viewReady = false;
				
				if(sensorManager!=null)sensorManager.unregisterListener(gravityListener);
				
				rootView = findViewById(R.id.pwtAh);
				if(rootView!=null)
				{
					rootView.setWillNotCacheDrawing(true);
					rootView.setVisibility(View.GONE);
				}
				
				// setupMapView registers the motion sensors, and its isInMode check still sees
				// ARTIFICIAL_HORIZON here, which is one of the allowed modes.
				setupMapView();
				
				viewReady = true;
				StatisticsState.mode = ScreenMode.MAP_VIEW;
				
				break;
			case STATISTICS:
				rootView = findViewById(R.id.pwtStatistics);
				if(rootView!=null)
				{
					rootView.setWillNotCacheDrawing(true);
					rootView.setVisibility(View.GONE);
				}
				
				viewReady = false;
				setupOffRoadView();
				viewReady = true;
				StatisticsState.mode = ScreenMode.OFF_ROAD;
				
				// These registrations run after the mode became OFF_ROAD, so isInMode lets them
				// through; while the mode was STATISTICS they would have been refused.
				registerGravitySensor();
				registerMotionSensors();
				
				break;
			case OFF_ROAD:
				rootView = findViewById(R.id.pwtOffRoad);
				if(rootView!=null)
				{
					rootView.setWillNotCacheDrawing(true);
					rootView.setVisibility(View.GONE);
				}
				
				viewReady = false;
				setupHorizonView();
				viewReady = true;
				StatisticsState.mode = ScreenMode.ARTIFICIAL_HORIZON;
				
				registerGravitySensor();
				
				break;
		}
	}
	
	
	/**
	 * Handles the right switch button and steps the mode forwards: MAP_VIEW to ARTIFICIAL_HORIZON,
	 * ARTIFICIAL_HORIZON to OFF_ROAD, OFF_ROAD to STATISTICS and STATISTICS to MAP_VIEW, the
	 * reverse of deactivateMode. Sensor registrations here check isInMode against whatever
	 * StatisticsState.mode holds at that moment, so moving a register call before or after the
	 * mode assignment changes whether it takes effect.
	 */
	public void activateMode(ScreenMode mode)
	{
		View rootView;
		switch (mode) {
			case MAP_VIEW:
				rootView = findViewById(R.id.pwt_map_view);
				rotateAnimation = null;
				
				if(rootView!=null)
				{
					rootView.setWillNotCacheDrawing(true);
					rootView.setVisibility(View.GONE);
				}
				
				setupHorizonView();
				viewReady = true;
				StatisticsState.mode = ScreenMode.ARTIFICIAL_HORIZON;
				
				registerGravitySensor();
				
				mapFragment.pauseDrawing();
				
				break;
			case ARTIFICIAL_HORIZON:
				if(sensorManager!=null)sensorManager.unregisterListener(gravityListener);
				
				rootView = findViewById(R.id.pwtAh);
				if(rootView!=null)
				{
					rootView.setVisibility(View.GONE);
					rootView.setWillNotCacheDrawing(true);
				}
				
				// Called while the mode is still ARTIFICIAL_HORIZON, so the gravity listener is
				// registered again and keeps running on the off-road screen.
				registerGravitySensor();
				
				// Only the references are dropped; AnimationFactory builds fresh animations on the
				// next sensor event.
				if(translateAnimation!=null)translateAnimation=null;
				if(rotateAnimation!=null)rotateAnimation=null;
				
				viewReady=false;
				setupOffRoadView();
				StatisticsState.mode = ScreenMode.OFF_ROAD;
				viewReady = true;
				
				break;
			case OFF_ROAD:
				viewReady=false;
				
				if(sensorManager!=null)
				{
					sensorManager.unregisterListener(rotationListener);
					sensorManager.unregisterListener(orientationListener);
				}
				
				rootView = findViewById(R.id.pwtOffRoad);
				if(rootView!=null)
				{
					rootView.setVisibility(View.GONE);
					rootView.setWillNotCacheDrawing(true);
				}
				
				// Runs while the mode is still OFF_ROAD, so isInMode allows it even though the
				// next mode is STATISTICS.
				registerGravitySensor();
			
				translateAnimation = null;
				pitchAnimation = null;
				rotateAnimation = null;
				
				// Here the mode is set before the view is built, unlike the other cases;
				// setupStatisticsView reads StatisticsState.recording but not the mode.
				StatisticsState.mode = ScreenMode.STATISTICS;
				setupStatisticsView();
				viewReady = true;
				
				break;
			case STATISTICS:
				if(sensorManager!=null)sensorManager.unregisterListener(gravityListener);
				
				rootView = findViewById(R.id.pwtStatistics);
				if(rootView!=null)
				{
					rootView.setWillNotCacheDrawing(true);
					rootView.setVisibility(View.GONE);
				}
				
				viewReady = false;
				setupMapView();
				viewReady = true;
				StatisticsState.mode = ScreenMode.MAP_VIEW;
				
				// MAP_VIEW is now set, so the rotation and orientation listeners are allowed to
				// register again.
				registerMotionSensors();
				
				break;
		}
	}
	
	
	/**
	 * Clears the auto-zoom baseline on every return, then handles two requests. Request 1 comes
	 * from the long-click info screen: result 1 turns the safety camera categories on, 0 or 2 turn
	 * them off, and 2 also records that they were uninstalled; the choice is stored in
	 * install_preferences. Request 13 comes from the camera view and may carry rs_restart. A
	 * result of -10 from any child finishes this activity with -10 as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		initialResolution = -1;
		setAutoZoomVisible(false);
		
		if(requestCode==1)
		{
			final NK_IPoiCatalog poiCatalog = mApp.getKernel().getPoiCatalog();
			final SharedPreferences.Editor editor = getSharedPreferences("install_preferences", 0).edit();
			if(resultCode==1)
			{
				editor.putBoolean("speed_cams", true);
				for (Integer categoryId : SafetyCamCategories.SAFETY_CAM_CATEGORIES)
				{
					NK_IPoiCategory category = poiCatalog.getCategory(categoryId);
					// A live-warner category is only made visible once the live warner is
					// purchased; categories from other suppliers are shown without that check.
					if (category != null && (category.getSupplier()!=NK_PoicatSupplier.SUPPLIER_LIVE_WARNER
					|| SafetyCamManager.getInstance(mApp).isLiveWarnerPurchased()))
					{
						category.setVisibility(NK_Visibility.VISIBILITY_TRUE);
						// Kept in step with markHidden in the off branch, so the shared set of
						// hidden ids matches the visibility set on the kernel.
						SafetyCamCategories.hiddenCategoryIds.remove(Integer.valueOf(category.getIdentifier()));
					}
				}
			}
			else if(resultCode==0 || resultCode==2)
			{
				editor.putBoolean("speed_cams", false);
				for (Integer categoryId : SafetyCamCategories.SAFETY_CAM_CATEGORIES)
				{
					NK_IPoiCategory category = poiCatalog.getCategory(categoryId);
					if (category != null)
					{
						category.setVisibility(NK_Visibility.VISIBILITY_FALSE);
						SafetyCamCategories.markHidden(category.getIdentifier());
					}
				}
				if(resultCode==2)
				{
					editor.putBoolean("speed_cams_uninstalled", true);
				}
			}
			// A changed 'speed_cams' value also reaches prefChangeListener through installPrefs,
			// which refreshes the report icon.
			editor.apply();
			mApp.onSettingsChanged("Safety Cam setting changed");
		}
		else if(requestCode==13 && resultCode==-1 && data!=null)
		{
			// Only RESULT_OK (-1) with data counts; a true rs_restart keeps the tilt gesture from
			// opening the camera again, false re-arms it.
			rsRestart = data.getBooleanExtra("rs_restart", false);
		}
		
		// pass the quit result on to the calling activity
		if(resultCode==-10)
		{
			setResult(-10);
			finish();
		}
	}
	
	
	/**
	 * Restores rs_restart and the auto-zoom baseline, builds the shared confirm intent and, only
	 * when the kernel is ready, sets up views, map fragment, sensors, listeners and receivers. If
	 * the kernel is not ready it hands the intent to the start screen and finishes, leaving most
	 * fields null; onPause and onResume check kernel readiness before touching them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mApp = (NaviApp)getApplication();
		naviKernel = mApp.getKernel();
		productInfo = naviKernel.getProductInformation();
		
		trafficSignsEnabled = mApp.isRoadSignsSupported();
		
		if(savedInstanceState!=null)
		{
			if(savedInstanceState.containsKey("rs_restart"))
			{
				rsRestart = savedInstanceState.getBoolean("rs_restart");
			}
			else rsRestart = false;
			
			if(savedInstanceState.containsKey("initial_resolution"))
			{
				initialResolution = savedInstanceState.getFloat("initial_resolution");
			}
		}
		
		// confirmIntent is static, so each new instance replaces it; onOptionsItemSelected starts
		// it when the subscription has expired.
		confirmIntent = new Intent(this, ConfirmScreen.class);
		confirmIntent.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
		confirmIntent.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
		confirmIntent.putExtra("cancelable", true);
		
		rsPref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rs_pref", false);
		
		
		if(!mApp.isKernelReady())
		{
			mApp.startStartScreen(getIntent(), this);
			finish();
		}
		else
		{
    		safetyCamManager = SafetyCamManager.getInstance(mApp);
    		countryCode = mApp.getCountryCode();
    		safetyCamManager.setCountryCode(countryCode);
    		
    		installPrefs = getSharedPreferences("install_preferences", 0);
    		installPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    		
    		// A positive start_pwt extra enables the multi-mode screens; the flag decides which
    		// views and listeners are set up below and is checked in many later methods.
    		if(getIntent().getIntExtra("start_pwt", 0)>0) startedFromPwt = true;
    		else startedFromPwt = false;
    		
    		// save metrics of the device
    		DisplayMetrics displayMetrics = new DisplayMetrics();
    		Display display = getWindowManager().getDefaultDisplay(); 
    		screenOrientation = getResources().getConfiguration().orientation;
    		display.getMetrics(displayMetrics);        
    		screenDpi = displayMetrics.densityDpi;
    		
    		// Only the XLARGE size class counts as a large screen; it changes which skin images
    		// and scaling mode BitmapCache uses.
    		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
    		{
    			isLargeScreen = true;
    		}   
    
    		mApp.getKernel().getGpsReceiver();
    		
    		// show the map view
    		setContentView(R.layout.show_map);
    		setToolbarCustomContent(R.layout.showmap_top_bar);
    		setToolbarNavigationType(ToolbarNavigationType.NONE);
    		
    		// set up speed and address fields
    		speedValueText = (TextView)findViewById(R.id.speed_text);
    		streetNameText = (TextView)findViewById(R.id.bottom_text);
    
    		// Check with product info if speed warner is supported 
    		speedWarnerSupported = productInfo.supports("SPEED_WARNER");
    		
    		appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    		
    		
    		// The US-style sign background is used unless the sign style is European or the
    		// country is MEX; the same condition moves the limit text down by
    		// speed_limit_text_padding_top_us below.
    		int speedBgId = !SpeedLimitChecker.isEuropeanSignStyle() && !"MEX".equalsIgnoreCase(mApp.getCountryCode())? R.drawable.pct_speedinfo_usa : R.drawable.pct_speedinfo_eu;
    		
    		// set up icons for speed warner
    		speedInfoView = (ImageView)findViewById(R.id.speed_info);
    		// noOpTouchListener consumes every touch on the speed views, so those touches are not
    		// passed on.
    		speedInfoView.setOnTouchListener(noOpTouchListener);
    		speedInfoView.setImageResource(speedBgId);
    		
    		roadInfoView = (ImageView)findViewById(R.id.road_info);
    		roadInfoView.setOnTouchListener(noOpTouchListener);
    		
    		alertView = (ImageView)findViewById(R.id.alert);
    		alertView.setOnTouchListener(noOpTouchListener);
    		
    		speedLimitText = (TextView)findViewById(R.id.speed_limit_sign_text);
    		if (!SpeedLimitChecker.isEuropeanSignStyle() && !"MEX".equalsIgnoreCase(mApp.getCountryCode())) 
    		{
    			int topPadding = getResources().getDimensionPixelSize(R.dimen.speed_limit_text_padding_top_us);
    			speedLimitText.setPadding(0, topPadding, 0, 0);
    		}
    		
    		
    		roadSignView = (ImageView)findViewById(R.id.road_sign_imv);
    		secondRoadSignView = (ImageView)findViewById(R.id.road_sign_second_imv);
    
    
    		// Road sign images are sized to the height of the chosen speed sign background.
    		roadSignSize = DensityHelper.getDrawableHeight(speedBgId, getResources());
    		
    		// The road sign listener is attached only when road signs are supported, and onDestroy
    		// detaches it under the same flag.
    		if(trafficSignsEnabled)naviKernel.getDrawingEngine().attachListener(NK_ImageType.IMAGE_ROAD_SIGNS, drawingListener);
    		
    		mapFragment = (NaviMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    		mapFragment.initCommonParams(naviKernel, mApp.getLastCoordinates(), 1);
    		mapFragment.setOnResolutionChangedListener(new NaviMapFragment.OnResolutionChangedListener() {
    
    			@Override
    			public void onResolutionChanged(float resolution) {
    				
    				// Auto-zoom is offered only when the resolution differs from the baseline
    				// taken at touch-down, compared at two decimals by truncating resolution*100:
    				// 1.234 and 1.238 both give 123 and count as equal, 1.234 and 1.25 do not. A
    				// baseline of -1 means no touch happened yet, so the button stays hidden.
    				if(!startedFromPwt)
    				{
	    				if (initialResolution!=-1 && ((int)(resolution*100))!=((int)(initialResolution*100)))
	    				{
	    					setAutoZoomVisible(true);
	    				}
	    				else setAutoZoomVisible(false);
    				}
    				
    				// The scale label follows the zoom only while the scale bar is on screen.
    				if(scaleView!=null && scaleView.isShown())updateScaleLater();
    			}
    		});
    		mapFragment.setOnMapSizeChangedListener(new NaviMapFragment.MapSizeChangedListener() {
    			
    			@Override
    			public void onMapSizeChanged(int width, int height) {
    				
    				PositionTracker.getInstance().refreshDisplayMode();
    				
    				if(!startedFromPwt)
    				{
    					// updateScaleBar looks up the scale views, so it runs before
    					// updateScaleLater, which needs them.
    					updateScaleBar();
    					updateScaleLater();
    				}
    			}
    		});
    		
    		if(!startedFromPwt)
    		{
	    		// On touch-down, while the auto-zoom button is hidden, the current resolution is
	    		// stored as the baseline that the button later restores; both branches then hand
	    		// the event to MapTouchListener.
	    		mapFragment.setOnTouchListener(new MapTouchListener(naviKernel, 1) {
	    				
	    			@Override
	    			public boolean onTouch(View v, MotionEvent event) {
	    				
	    				boolean result;
	    				
	    				if(event.getAction() == MotionEvent.ACTION_DOWN && !autoZoomView.isShown())
	    				{
	    					initialResolution = mapFragment.getResolution();
	    					result = super.onTouch(v, event);
	    				}
	    				else result = super.onTouch(v, event);
	    				
	    				return result;
	    			}
	    		});
	    		
	    		// The touch listener gets this activity as context and an intent that targets
	    		// ScrollingMapActivity.
	    		mapFragment.getMapTouchListener().setContext(this);
	    		Intent mIntent = new Intent(this, ScrollingMapActivity.class);
	    		mapFragment.getMapTouchListener().setIntent(mIntent);
    		}
    		else mapFragment.setOnTouchListener(null);
    		
    		isStandalone = NaviApp.isPedestrian();
    		
    		// get distance formatter for unit display
    		unitFormatter = DistanceFormatter.getInstance(getApplicationContext());
    		
    		smallCompassView = (ImageView) findViewById(R.id.compass_sm);
    		
    		// The multi-mode screens are built before the sensors are registered, because
    		// setupCurrentView creates gravityValues, the typeface and backgroundView that the
    		// listeners and views use.
    		if(startedFromPwt)setupCurrentView();
    		
    		// TYPE_ORIENTATION drives the compass and the tilt gesture, and TYPE_ROTATION_VECTOR
    		// drives the off-road pitch and roll display; both are registered here and again in
    		// onResume.
    		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    		rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    		
    		rotationListener = new RotationSensorListener();
    		orientationListener = new TiltSensorListener();
    		
    		sensorManager.registerListener(rotationListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    		sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    		
    		// Linear acceleration feeds the horizon screen and is only registered for the
    		// multi-mode screens.
    		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    		
    		if(startedFromPwt)registerGravitySensor();
    		
    		if (isStandalone)
    		{
    			// hide report views
    			hideReportViews();
    			
    			if(!startedFromPwt)showCompass();
    			
    			// Keeps the last device rotation in degrees for the compass corrections in
    			// TiltSensorListener; OrientationEventListener reports -1 when the device lies
    			// flat, and that value is skipped so the previous one stays.
    			deviceOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL){
    				
    				@Override
    				public void onOrientationChanged(int orientation) {
    					
    					if(orientation>=0)
    					{
    						lastDeviceOrientation = orientation;
    					}
    				}
    			};
    						
    			if(deviceOrientationListener!=null && deviceOrientationListener.canDetectOrientation())
    			{
    				deviceOrientationListener.enable();
    			}
    		}
    		else
    		{
    			// In vehicle mode the report button is set up and its icon chosen for the current
    			// country, unless shouldHideReportIcon says otherwise.
    			if(shouldHideReportIcon())hideReportViews();
    			else 
    			{
    				setupSpeedCamReport();
    				updateSpeedCamIcon(countryCode);
    			}
    		}
    		
    		// The receiver gets every connectivity change broadcast; onDestroy unregisters it.
    		registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    		if(!startedFromPwt)
    		{
	    		autoZoomView = (ImageView)findViewById(R.id.autozoom);
	    		autoZoomView.setOnClickListener(new OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View view)
	    			{
	    				//redraw map
	    				naviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_CENTER_AND_ZOOM);
	    				mapFragment.setResolution(initialResolution);
	    				naviKernel.getDrawingEngine().redraw();
	    				setAutoZoomVisible(false);
	    				updateScaleLater();
	    			}
	    		});
	    		
	    		// The auto-zoom button is placed below the fast access bar.
	    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) autoZoomView.getLayoutParams();
	    		params.addRule(RelativeLayout.BELOW, R.id.fast_access);
	    		autoZoomView.setLayoutParams(params);
    		}
    		
    		// autoZoomSpeed is the speed bound for the upright tilt gesture in TiltSensorListener:
    		// 12.43 for foot and yard units, 20 otherwise, compared with the kernel speed value.
    		if (naviKernel!=null) 
    		{
    			if (naviKernel.getSettings().getMeasurementUnit() == NK_MeasurementUnit.UNIT_FOOT) 
    			{
    				autoZoomSpeed = 12.43;
    			}
    			else if (naviKernel.getSettings().getMeasurementUnit() == NK_MeasurementUnit.UNIT_YARD) 
    			{
    				autoZoomSpeed = 12.43;
    			}
    			else 
    			{
    				autoZoomSpeed = 20;
    			}
    		}
    		
    		// Starts the 500 ms tick that paces the tilt gesture check.
    		startAngleTimer();
    		
    		// Without internet use or a connection the report icon starts in its disconnected
    		// state; networkReceiver updates it later.
    		if(!mApp.useInternet() || !mApp.isNetworkConnected())
    		{
    			updateReportIcon(NetworkInfo.State.DISCONNECTED);
    		}
    		
    		appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    		
    		callStateListener = new CallStateListener();
    		
    		// Calls are only watched with telephony hardware and call permission; onStart and
    		// onDestroy start and stop listening only when the manager exists.
    		if(mApp.hasTelephony() && mApp.hasCallPermission())telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		
    		// CallStateListener mutes this player when a call starts and restores the volume
    		// afterwards.
    		soundPlayer = new SoundPlayer(naviKernel, appPrefs);
    		soundPlayer.setCallback(new SoundPlayer.SoundCallback() {
    			@Override
    			public void onSoundPlayed()
    			{
    			}
    		});
    		
    		// attach position listener to receive GPS position updates
    		naviKernel.getGpsReceiver().attachListener(positionListener);
		}
	}
	
	
	/**
	 * Reverses the registrations made in onCreate. In the multi-mode variant it also stops the
	 * statistics timer, deletes the statistics file and empties the shared chart lists under their
	 * own locks, because StatisticsState is static and outlives this activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		naviKernel.getGpsReceiver().detachListener(positionListener);
		
		if(telephonyManager!=null) telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		
		if(trafficSignsEnabled)
		{
			naviKernel.getDrawingEngine().detachListener(NK_ImageType.IMAGE_ROAD_SIGNS, drawingListener);
			naviKernel.getDrawingEngine().getDrawingOptions().setVisibility(NK_DisplayElement.ELEMENT_CURVE_WARNER, false);
		}
		
		try
		{
			// unregisterReceiver throws when the receiver was never registered, as happens when
			// onCreate finished early without a ready kernel; the exception is ignored.
			unregisterReceiver(networkReceiver);
		}
		catch(Exception e)
		{}
		
		if(deviceOrientationListener!=null)deviceOrientationListener.disable();
		
		if(startedFromPwt)
		{
			// stop statistics updater
			timerHandler.removeCallbacks(statisticsUpdater);
			
			new DeleteStatisticsFileTask(getApplicationContext()).execute();
			
			synchronized (StatisticsState.yValues) {
				StatisticsState.yValues.clear();
			}
			
			synchronized (StatisticsState.xValues) {
				StatisticsState.xValues.clear();
			}
		}
		
		// A Timer thread keeps running until it is cancelled.
		cancelTimer(angleTimer);
		HudController.disconnect();
		HudService.detachHud();
		
		if(installPrefs!=null)installPrefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
		if(soundPlayer!=null)soundPlayer.release();
		System.gc();
	}
	
	/**
	 * Sensor listeners are released before the kernel check, so they stop even when onCreate ended
	 * early. NMEA tracking stops here only when Bluetooth output is enabled, while onResume
	 * restarts it whenever tracking is off.
	 */
	@Override
	protected void onPause() 
	{
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(rotationListener);
			sensorManager.unregisterListener(orientationListener);
			
			if(rotateAnimation!=null)
			{
				smallCompassView.clearAnimation();
				rotateAnimation = null;
			}
			
			if(gravityListener!=null)sensorManager.unregisterListener(gravityListener);
		}
		
		if(!mApp.isKernelReady())return;
	
		if(mApp.isBtOutputEnabled())
		{
			// stop sending events to NMEA provider
			if(GpsNmeaProvider.tracking)
			{
				mApp.getGpsProvider().stopTracking();
			}
		}
		
		super.onPause();
	};
	
	/**
	 * Clears the auto-zoom baseline, restarts NMEA tracking, re-reads the camera gesture
	 * preference, re-registers sensors, reapplies pedestrian or vehicle visibility and restarts
	 * the angle timer. In the multi-mode variant it reapplies the unit scale to the charts and
	 * resets the labels of the current mode in the current measurement unit.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		initialResolution = -1;
		setAutoZoomVisible(false);
		
		if(!mApp.isKernelReady())return;
		
		if(!GpsNmeaProvider.tracking)
		{
			// start providing NMEA stream if not done so
			mApp.getGpsProvider().startTracking();
		}
				
		rsPref = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("rs_pref", false);
		if(sensorManager!=null)
		{
			sensorManager.registerListener(rotationListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			
			if(startedFromPwt)registerGravitySensor();
		}
		
		// Pedestrian mode is read again, so a change made on another screen takes effect when this
		// one returns.
		isStandalone = NaviApp.isPedestrian();
		
		if (isStandalone) 
		{
			// hide speed info and report views
			hideSpeedInfo();
			hideReportViews();
			
			if(!startedFromPwt)showCompass();
		}
		else
		{
			smallCompassView.clearAnimation();
			smallCompassView.setVisibility(View.GONE);
			
			// Re-enables the report button that its click handler disabled when it started the
			// report screen.
			if(reportSpeedCamView!=null)reportSpeedCamView.setEnabled(true);
			if(shouldHideReportIcon())hideReportViews();
			else setupSpeedCamReport();
			
		}
		
		// get distance formatter for unit display
		unitFormatter = DistanceFormatter.getInstance(getApplicationContext());
		startAngleTimer();
		
		if(startedFromPwt)
		{
			NK_MeasurementUnit unit = naviKernel.getSettings().getMeasurementUnit();
			ChartFactory.applyUnitScale(unit, speedRenderer, heightRenderer);
			
			if(StatisticsState.mode != ScreenMode.MAP_VIEW)
			{
				speedText.setText(unitFormatter.format(unit, 0));
				mapFragment.pauseDrawing();
			}
			
			if(StatisticsState.mode == ScreenMode.STATISTICS)
			{
				statisticsAvgSpeedText.setText(unitFormatter.format(unit, 0));
			}
			
			if(StatisticsState.mode == ScreenMode.OFF_ROAD || StatisticsState.mode == ScreenMode.ARTIFICIAL_HORIZON)
			{
				distanceText.setText(unitFormatter.formatDistance(unit, unitFormatter.convertDistance(StatisticsState.distance, unit)));
			}
		}
		
		// Curve warnings follow the show-traffic-signs preference, which defaults to true.
		if(trafficSignsEnabled)naviKernel.getDrawingEngine().getDrawingOptions().setVisibility(
				NK_DisplayElement.ELEMENT_CURVE_WARNER, PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
						getString(R.string.PREF_KEY_SHOW_TRAFFIC_SIGNS), true)); 
		
		if(!mApp.useInternet() || !mApp.isNetworkConnected())
		{
			updateReportIcon(NetworkInfo.State.DISCONNECTED);
		}
		
		safetyCamManager.setCountryCode(countryCode);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if(telephonyManager!=null) telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("rs_restart", rsRestart);
		// The baseline is stored only when one exists; onCreate restores it from the same key.
		if(initialResolution!=-1)outState.putFloat("initial_resolution", initialResolution);
	}
	
	@Override 
	protected void onStop()
	{
		super.onStop();
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(rotationListener);
			sensorManager.unregisterListener(orientationListener);
		}
		
		super.onStop();
		
		if(!mApp.isKernelReady())return;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		PermissionRequestState.setRequestPending(false);
		PermissionRequestState.setRequestPending(false);
		
		// Request code 1 is the camera permission asked for by TiltSensorListener; when granted
		// the camera view opens, when denied PermissionChecker handles the first permission.
		if(requestCode == 1)
		{	
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				openCameraRs();
			}
			else
			{
				PermissionChecker.handlePermissionDenied(this, permissions[0], false);
			}
		}
	}
	
	//
	// internal methods
	//
	
	
	private void openCameraRs()
	{
		// The result comes back to onActivityResult under request 13, where rs_restart is read.
		Intent intent = new Intent(this, CameraViewActivity.class);
		intent.setAction("android.intent.action.rentatec.ACTION_NAV_TO_RSPOI");
		intent.putExtra("started_from", 0);
		startActivityForResult(intent, 13);
	}
	
	private void hideSpeedInfo() 
	{
		// The limit number, sign background, dependency icon and exceeded alert are hidden
		// together; updateSpeedLimit shows them again.
		speedLimitText.setVisibility(View.GONE);
		roadInfoView.setVisibility(View.GONE);
		speedInfoView.setVisibility(View.GONE);
		alertView.setVisibility(View.GONE);
	}
	
	
	private void showCompass()
	{
		smallCompassView.setVisibility(View.VISIBLE);
	}

	
	private void updateScaleBar() 
	{
		// The scale bar only shows for a flat map with perspective angle 0; its views are looked
		// up on the first flat draw, so before that they are still null and the else branch skips
		// hiding.
		if (naviKernel.getDrawingEngine().getViewControl().getPerspectiveAngle() == 0) {
			scaleView = (ImageView) findViewById(R.id.scale);
			scaleText = (TextView) findViewById(R.id.scale_value);
			if (naviKernel.getDrawingEngine().getDrawingOptions().getMapStyle() == NK_MapStyle.STYLE_NIGHT) 
			{
				scaleView.setImageResource(R.drawable.pct_scale_night);
				scaleText.setTextAppearance(this, R.style.TextAppearance_Large_Normal);
			} 
			else 
			{
				scaleView.setImageResource(R.drawable.pct_scale);
				scaleText.setTextAppearance(this, R.style.TextAppearance_Large_Normal_Black);
			}
			scaleView.setVisibility(View.VISIBLE);
			scaleText.setVisibility(View.VISIBLE);
		} 
		else 
		{
			if (scaleView != null && scaleText != null) 
			{
				scaleView.setVisibility(View.GONE);
				scaleText.setVisibility(View.GONE);
			}
		}
	}
	
	
	private void hideReportViews()
	{
			findViewById(R.id.report_speedcam).setVisibility(View.GONE);
			
			findViewById(R.id.tv_mal_scout_nr2).setVisibility(View.GONE);
			
			// Clearing speedCamViewsSetUp lets a later setupSpeedCamReport rebuild the report
			// button and its listeners.
			speedCamViewsSetUp = false;
	}
	
	
	/**
	 * Builds the artificial horizon screen. The horizon disc uses at least 240 dpi; in landscape
	 * screenDpi itself is raised to 240 when lower, and that change stays in the field for later
	 * calls. Example: 160 dpi in landscape makes screenDpi 240, so scalingMode is 2 on a non-large
	 * screen; in portrait the back image keeps 160 with scalingMode 1 while the disc uses 240.
	 */
	private void setupHorizonView()
	{
		int bgResolution =  screenDpi;
		// compassView now points at the horizon compass, which TiltSensorListener turns.
		compassView = (ImageView) findViewById(R.id.pwt_ah_compass);
		
		View rootView = findViewById(R.id.pwtAh);
		if(rootView!=null)showViewTree(rootView);
		
		ImageView back = (ImageView) findViewById(R.id.backDec);
		String backPicPath;

		if(screenOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			backPicPath = BitmapCache.getImagePath("back_cockpit.gmn", screenDpi, isLargeScreen);
			if(screenDpi<=240) bgResolution = 240;
		}
		else
		{
			if(screenDpi<=240) bgResolution = screenDpi = 240;
			
			backPicPath = BitmapCache.getImagePath("back_cockpit_land.gmn", screenDpi, isLargeScreen);	
		}
		
		int scalingMode = screenDpi >= 240 && !isLargeScreen ? 2 : 1;
		
		BitmapCache.getInstance().load(backPicPath, back, scalingMode, backgroundView);

		horizonView = findViewById(R.id.horizon_scheibe);
		String bgPath = BitmapCache.getImagePath("horizon_scheibe.gmn", bgResolution, isLargeScreen);
		BitmapCache.getInstance().load(bgPath, horizonView, 1, backgroundView);
		
		needleView = findViewById(R.id.needle);
		speedText = (TextView) findViewById(R.id.pwt_speed);
		distanceText = (TextView) findViewById(R.id.pwt_distance);
		resetDistanceButton = (Button) findViewById(R.id.reset_dist);
		
		NK_MeasurementUnit distanceUnit = naviKernel.getSettings().getMeasurementUnit();
		
		speedText.setTypeface(digitalTypeface);
		speedText.setText(unitFormatter.format(distanceUnit, 0));

		distanceText.setTypeface(digitalTypeface);
		distanceText.setText(unitFormatter.formatDistance(distanceUnit, unitFormatter.convertDistance(StatisticsState.distance, distanceUnit)));
		
		// The reset is deferred: the flag is consumed by the next updateTripStats, which restarts
		// distance and average speed from that position.
		resetDistanceButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				distanceResetRequested = true;
			}
		});
	}
	
	
	/**
	 * Sets up state that all four screens share and must run before any of them: gravityValues for
	 * the gravity listener, the digital typeface for their labels, backgroundView for image
	 * loading, both switch buttons, the one-second statistics timer and the two charts.
	 * setupCurrentView calls it first for that reason.
	 */
	private void setupPlots()
	{
		gravityValues = new float[3];
		
		digitalTypeface = Typeface.createFromAsset(getAssets(), "digital_7.ttf");

		Button modeSwitch = (Button) findViewById(R.id.switch_right);
		modeSwitch.setVisibility(View.VISIBLE);

		modeSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activateMode(StatisticsState.mode);
			}
		});

		Button modeSwitchLeft = (Button) findViewById(R.id.switch_left);
		modeSwitchLeft.setVisibility(View.VISIBLE);

		modeSwitchLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deactivateMode(StatisticsState.mode);
			}
		});
		
		timerHandler = new Handler();
		// When recording was re-armed (first start or after Back), the statistics clock starts
		// now.
		if(StatisticsState.recording) StatisticsState.lastRouteTime = SystemClock.uptimeMillis();

		timerHandler.removeCallbacks(statisticsUpdater);
		// Removing first keeps a single pending updater if the plots are set up again; the first
		// tick comes after 100 ms.
		timerHandler.postDelayed(statisticsUpdater, 100);

		org.achartengine.b.c dataset = new org.achartengine.b.c();

		speedSeries = new org.achartengine.b.d("Speed");
		heightSeries = new org.achartengine.b.d("Height");

		speedRenderer = ChartFactory.createSpeedRenderer();
		heightRenderer = ChartFactory.createAltitudeRenderer();

		ChartFactory.applyUnitScale(naviKernel.getSettings().getMeasurementUnit(), speedRenderer, heightRenderer);

		dataset.a(speedSeries);
		dataset.a(heightSeries);
		speedSeries.a(0, 0);

		org.achartengine.b.c timeDataset = new org.achartengine.b.c();
		org.achartengine.b.d timeSpeed = new org.achartengine.b.d("Speed");
		org.achartengine.b.d timeHeight = new org.achartengine.b.d("Height");
		timeDataset.a(timeSpeed);
		timeDataset.a(timeHeight);
		timeSpeed.a(0, 0);
		timeHeight.a(0, 0);

		FrameLayout layout = (FrameLayout) findViewById(R.id.my_plot);
		plotView = org.achartengine.a_2.a(this, dataset, speedRenderer);
		plotView.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(plotView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		plotView = org.achartengine.a_2.a(this, timeDataset, heightRenderer);
		plotView.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(plotView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		backgroundView = (BackgroundView)findViewById(R.id.layout_progress_view);
		
		if(mapFragment!=null)mapFragment.pauseDrawing();
	}
	
	
	/**
	 * Shows the map tree, points compassView at the map screen's compass, re-registers the motion
	 * sensors and resumes map drawing.
	 */
	private void setupMapView()
	{
		View rootView = findViewById(R.id.pwt_map_view);
		
		if(rootView!=null)showViewTree(rootView);
		
		if (isStandalone) smallCompassView.setVisibility(View.GONE);
		
		compassView = (ImageView) findViewById(R.id.compass_map_view);
		
		registerMotionSensors();
		
		if(mapFragment!=null)mapFragment.resumeDrawing();
	}
	
	
	/**
	 * Builds the off-road screen with the skin folder background for the current orientation and
	 * binds its altitude, speed and distance labels. The calibrate button sets a flag that
	 * RotationSensorListener consumes on its next event, taking the current pitch and roll as the
	 * zero point.
	 */
	private void setupOffRoadView()
	{
		View rootView = findViewById(R.id.pwtOffRoad);
		if(rootView!=null)showViewTree(rootView);
		
		ImageView back = (ImageView) findViewById(R.id.backOffRoad);

		String backPicPath;
		
		String backPicFolder = NaviApp.getRootDir() + File.separator + SkinPaths.SKIN_FOLDER;
		
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			backPicPath = backPicFolder + "pwt_offroad_back_cockpit.gmn";
		}
		else backPicPath = backPicFolder + "pwt_offroad_back_cockpit_land.gmn";
		BitmapCache.getInstance().load(backPicPath, back, 2, backgroundView);

		pitchView = (ImageView)findViewById(R.id.offroad_pitch);
		rollView = (ImageView)findViewById(R.id.offroad_roll);
		
		compassView = (ImageView) findViewById(R.id.pwt_offroad_compass);
		
		NK_MeasurementUnit distanceUnit = naviKernel.getSettings().getMeasurementUnit();

		altitudeText = (TextView) findViewById(R.id.pwt_altitude);
		altitudeText.setTypeface(digitalTypeface);
		altitudeText.setText(unitFormatter.formatAltitude(0.0f, distanceUnit));

		speedText = (TextView) findViewById(R.id.pwt_offroad_speed);
		speedText.setTypeface(digitalTypeface);
		speedText.setText(unitFormatter.format(distanceUnit, 0));

		distanceText = (TextView) findViewById(R.id.pwt_offroad_distance);
		distanceText.setTypeface(digitalTypeface);
		distanceText.setText(unitFormatter.formatDistance(distanceUnit, unitFormatter.convertDistance(StatisticsState.distance, distanceUnit)));

		resetDistanceButton = (Button) findViewById(R.id.pwt_offroad_reset_dist);

		resetDistanceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				distanceResetRequested = true;
			}
		});
		
		compassView = (ImageView) findViewById(R.id.pwt_offroad_compass);
		
		((Button)findViewById(R.id.pwt_offroad_cal)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				calibrateRequested = true;
			}
		});
	}
	
	
	/**
	 * Builds the screen for the stored mode, ARTIFICIAL_HORIZON when none was stored yet.
	 * setupPlots runs first because every screen uses the typeface and backgroundView it sets.
	 * viewReady is only set at the end, so position updates skip trip stats until the views exist.
	 */
	private void setupCurrentView()
	{
		if(StatisticsState.mode == null)StatisticsState.mode = ScreenMode.ARTIFICIAL_HORIZON;
		
		setupPlots();
		
		switch (StatisticsState.mode) {
			case MAP_VIEW:
				setupMapView();
				break;
			case OFF_ROAD:
				setupOffRoadView();
				break;
			case STATISTICS:
				setupStatisticsView();
				break;
			case ARTIFICIAL_HORIZON:
				setupHorizonView();
				break;
			default:
				break;
		}
		viewReady = true;
	}
	
	
	/**
	 * The TimerTask only raises angleUpdateDue every 500 ms, the first time at once, and
	 * TiltSensorListener clears it on use, so the gesture check runs at most about twice a second.
	 * A new timer is only made when none exists; the tilt listener cancels and nulls it after the
	 * gesture fires.
	 */
	private void startAngleTimer()
	{		
		angleUpdateDue = false;
		
		if(angleTimer==null)
		{
			angleTimer = new Timer("angleUpdate");
			angleTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					angleUpdateDue = true;
				}
			}, 0, 500/*milliseconds*/);
		}
	}
	
	/**
	 * Shows the pending count from the app only when it is positive, GPS is fixed and the network
	 * is connected; otherwise the no-info text.
	 */
	private void showWeather()
	{
		weatherText.setVisibility(View.VISIBLE);
		int weather = mApp.getPendingCount();
		if(weather >0 && hasGpsFix && mApp.isNetworkConnected())weatherText.setText(String.valueOf(weather));
		else weatherText.setText(R.string.TXT_NO_WEATHER_INFO);
	}
	
	
	
	/**
	 * Runs once until hideReportViews clears speedCamViewsSetUp. The click starts
	 * ReportSpeedCamActivity only when a network state and a position are known, adding extras by
	 * GPS fix and network state; otherwise it may show the purchase dialog. Either way the button
	 * stays disabled until onResume.
	 */
	private void setupSpeedCamReport()
	{
		if(!shouldHideReportIcon() && !speedCamViewsSetUp)
		{
			reportSpeedCamView = (ImageView)findViewById(R.id.report_speedcam);
			weatherText = (TextView)findViewById(R.id.tv_mal_scout_nr2);
			if (safetyCamManager.isReportingEnabled()) 
			{
				reportSpeedCamView.setVisibility(View.VISIBLE);
				weatherText.setVisibility(View.VISIBLE);
				if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
				{
					showWeather();
				}
				
				reportSpeedCamView.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(final View v)
					{
						if(networkState!=null && lastPosition!=null)
						{
							final Intent intent = new Intent(ShowMapActivity.this, ReportSpeedCamActivity.class);
							if(!safetyCamManager.isLiveWarnerPurchased()) intent.putExtra("show_dialog", true);
							// Without a fix the report screen gets gps_unavailable; with a fix and
							// a CONNECTED network it gets the position wrapped in
							// ParcelableResult; DISCONNECTED gives reporting_unavailable.
							if(!hasGpsFix) intent.putExtra("gps_unavailable", false);
							else if(networkState.equals(NetworkInfo.State.CONNECTED)) intent.putExtra("nk_position", new ParcelableResult(lastPosition));
							else if(networkState.equals(NetworkInfo.State.DISCONNECTED)) intent.putExtra("reporting_unavailable", false);
							startActivity(intent);
						}
						else if(!safetyCamManager.isLiveWarnerPurchased()) showPurchaseDialog();
						// Disabled after any click, including the purchase dialog path, until
						// onResume enables it again.
						reportSpeedCamView.setEnabled(false);
						
					}
				});

				// A long click opens the safety camera info screen for request 1, only with the
				// premium feature; its answer is handled in onActivityResult.
				reportSpeedCamView.setOnLongClickListener(new OnLongClickListener()
				{
					
					@Override
					public boolean onLongClick(View v)
					{
						if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
						{
							final Intent intent = new Intent(ShowMapActivity.this, InfoScreen.class);
							intent.putExtra("title", getString(R.string.TXT_POIWARNER_OPTION_TITLE));
							intent.putExtra("text_message", getString(R.string.TXT_INFO_ADVISE_FLASH_IPHONE));
							intent.putExtra("text_checkbox", getString(R.string.TXT_POIWARNER_OPTION_TITLE));
							intent.putExtra("text_button", getString(R.string.TXT_POIWARNER_UNINSTALL_ANDROID));
							intent.putExtra("text_help_button", getString(R.string.TXT_BTN_HELP));
							intent.putExtra("checkbox_checked", getSharedPreferences("install_preferences", 0).getBoolean("speed_cams", true));
							intent.putExtra("text_confirm", getString(R.string.TXT_POIWARNER_UNINSTALL_CONFIRMATION_ANDROID));
							
							startActivityForResult(intent, 1);
						}
						
						// Returning false leaves the long click unconsumed, so Android may still
						// deliver the click when the finger lifts.
						return false;
					}
				});
				
			}
			else
			{
				// With reporting off both the button and the count text are hidden, and
				// speedCamViewsSetUp is still set, so the next call does nothing.
				reportSpeedCamView.setVisibility(View.GONE);
				weatherText.setVisibility(View.GONE);
			}
			speedCamViewsSetUp = true;
		}
	}
	
	
	/**
	 * Builds the statistics screen over the off-road background. If recording was re-armed the
	 * average speed starts at zero and the flag is cleared, so coming back to this mode without
	 * Back keeps the last shown text.
	 */
	private void setupStatisticsView()
	{	
		View rootView = findViewById(R.id.pwtStatistics);
		if(rootView!=null)showViewTree(rootView);
		
		String backPicPath;
		String backPicFolder = NaviApp.getRootDir() + File.separator + SkinPaths.SKIN_FOLDER;
		
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			backPicPath = backPicFolder + "pwt_offroad_back_cockpit.gmn";
		}
		else backPicPath = backPicFolder + "pwt_offroad_back_cockpit_land.gmn";
		
		BitmapCache.getInstance().load(backPicPath, rootView, 2, backgroundView);

		NK_MeasurementUnit distanceUnit = naviKernel.getSettings().getMeasurementUnit();

		speedText = (TextView) findViewById(R.id.pwt_statistics_speed);
		speedText.setTypeface(digitalTypeface);
		speedText.setText(unitFormatter.format(distanceUnit, 0));

		statisticsTimeText = (TextView) findViewById(R.id.pwt_statistics_avg_time);
		statisticsTimeText.setTypeface(digitalTypeface);
		statisticsTimeText.setText(unitFormatter.formatDuration(0L));

		statisticsAvgSpeedText = (TextView) findViewById(R.id.pwt_statistics_avg_speed);
		statisticsAvgSpeedText.setTypeface(digitalTypeface);

		if(StatisticsState.recording)
		{
			statisticsAvgSpeedText.setText(unitFormatter.format(distanceUnit, 0));
			StatisticsState.recording = false;
		}

		Button btnReset = (Button) findViewById(R.id.pwt_reset_statistics);
		btnReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Reset restarts the clock shown by statisticsUpdater, flags a distance reset for
				// updateTripStats and saves the route statistics in a background task.
				StatisticsState.lastRouteTime = SystemClock.uptimeMillis();
				StatisticsState.lastSampleTime = 0;
				statisticsTimeText.setText(unitFormatter.formatDuration(0L));
				distanceResetRequested = true;
				new SaveRouteStatisticsTask(naviKernel.getSettings().getMeasurementUnit(), getApplicationContext()).execute();
			}
		});

		SeekBar timeSlider = (SeekBar) findViewById(R.id.timeSlider);

		timeSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p selects a window of 2p+2 minutes: 0 gives 2 minutes, 4 gives 10.
				rebuildGraph(progress * 2 + 2);
			}
		});
	}

	private boolean isAutoSwitchAllowed() {
		// && binds tighter than ||: switching is allowed with both speed and GPS fix, or whenever
		// NMEA tracking runs.
		return hasSpeedFix && hasGpsFix || GpsNmeaProvider.tracking;
	}

	/**
	 * Always false outside the multi-mode variant; otherwise true when the shared mode equals any
	 * argument.
	 */
	private boolean isInMode(ScreenMode... modes) {
		boolean result = false;
		if (startedFromPwt) {
			for (ScreenMode screenMode : modes) {
				if (StatisticsState.mode == screenMode) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private boolean isArPedestrianAvailable() {
		// The camera gesture needs the AR feature, the rs_pref setting and the plain map screen
		// without start_pwt.
		return productInfo.supports("AR_PEDESTRIAN_NAVIGATION") && rsPref && !startedFromPwt;
	}


	private boolean shouldHideReportIcon() 
	{
		// Evaluates as isStandalone || ((either feature missing) && suppress_report_icon is
		// false), since && binds tighter than ||; with both features supported it is true only in
		// pedestrian mode.
		return isStandalone || (!productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS")
				|| !productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
				&& !appPrefs.getBoolean("suppress_report_icon", true);
	}

	private boolean isSupportedDevice()
	{
	    // Two device model names are excluded from the camera gesture.
	    return !"GT-P1000".equalsIgnoreCase(deviceModel) && !"GT-P1000T".equalsIgnoreCase(deviceModel);
    }

    /**
     * Registers only in the horizon, map and off-road modes of the multi-mode variant. The
     * listener writes gravityValues, which exists in those modes because setupPlots already ran.
     */
    private void registerGravitySensor()
	{
		if (isInMode(ScreenMode.ARTIFICIAL_HORIZON, ScreenMode.MAP_VIEW, ScreenMode.OFF_ROAD)) {
			if (sensorManager != null) {
				if (gravityListener == null)
					gravityListener = new GravitySmoothingListener();
				sensorManager.registerListener(gravityListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	/**
	 * Same mode rule as registerGravitySensor; the listeners are created only when missing, so
	 * registering again reuses them.
	 */
	private void registerMotionSensors() {
		if (isInMode(ScreenMode.ARTIFICIAL_HORIZON, ScreenMode.MAP_VIEW, ScreenMode.OFF_ROAD)) {
			if (sensorManager != null) {
				if (rotationListener == null)
					rotationListener = new RotationSensorListener();
				if (orientationListener == null)
					orientationListener = new TiltSensorListener();

				sensorManager.registerListener(rotationListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
				sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	
	/**
	 * The null check covers a timer already cancelled and cleared by the tilt listener; purge
	 * drops the cancelled tasks.
	 */
	private void cancelTimer(Timer timer)
	{
		if(timer!=null)
		{
			timer.cancel();
			timer.purge();
		}
	}
	
	
	/**
	 * Converts the bar width in pixels to a distance: width times density times map resolution,
	 * taken as meters, then converted to yards or feet. Example: 100 px at density 2 with
	 * resolution 0.5 gives 100, shown as about 109.36 in yards or 328.08 in feet. Any other unit
	 * leaves the label empty.
	 */
	private void updateScaleText(float mSpeedPx)
	{
		if(scaleView!=null && scaleText!=null)
		{
			float multiplier = getResources().getDisplayMetrics().density;
			float resolutionVal = mSpeedPx*multiplier*mapFragment.getResolution();
			String resolution = "";
			
			NK_MeasurementUnit unit = naviKernel.getSettings().getMeasurementUnit();
			
			if (unit == NK_MeasurementUnit.UNIT_METER) 
			{
				resolution = unitFormatter.format(unit, resolutionVal);
			}
			else if (unit  == NK_MeasurementUnit.UNIT_YARD) 
			{
				resolution = unitFormatter.format(unit, resolutionVal*1.0936133f);
			}
			else if (unit  == NK_MeasurementUnit.UNIT_FOOT) 
			{
				resolution = unitFormatter.format(unit, resolutionVal*3.28084f);
			}
			
			scaleText.setText(resolution);
		}
	}
	
	
	private void showGpsFixUi()
	{
		// Toolbar background, GPS bars and position cursor are switched together, mirroring
		// showNoGpsUi.
		setToolbarBackground(R.drawable.toolbar_background);
		findViewById(R.id.no_gps_bar).setVisibility(View.GONE);
		findViewById(R.id.has_gps).setVisibility(View.VISIBLE);
		findViewById(R.id.position_cursor).setVisibility(View.VISIBLE);
	}
	
	private void showNoGpsUi()
	{
		setToolbarBackground(R.color.no_gps_bar);
		findViewById(R.id.no_gps_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.has_gps).setVisibility(View.GONE);
		findViewById(R.id.position_cursor).setVisibility(View.INVISIBLE);
	}
	

	// makes the view and all its descendants visible
	private void showViewTree(View view)
	{
		// Each group is set visible and every child is visited, so nested views hidden earlier
		// with GONE appear again.
		if(view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				view.setVisibility(View.VISIBLE);
				showViewTree(((ViewGroup)view).getChildAt(i));
			} 
		}
		else view.setVisibility(View.VISIBLE);
	}
	
	
	private void setAutoZoomVisible(boolean state)
	{
		if(autoZoomView!=null)
		{
			int state2 = state? View.VISIBLE : View.GONE;
			autoZoomView.setVisibility(state2);
		}
	}
	
	//
	// inner classes and interfaces
	//
	
	private class TrackPoint 
	{
		/**
		 * Time in ms from System.currentTimeMillis when the camera was recorded; isNewSpeedCamera
		 * drops entries older than 60 s.
		 */
		long time;
		/**
		 * Latitude and longitude are copied as floats for exact matching in isNewSpeedCamera.
		 */
		float latitude;
		float longitude;
		NK_Coordinates coordinates;
		
		public String toString() {
			return time + " " + latitude + " " + longitude;
		}
	}
	
	//
	// internal classes and interfaces
	//
	
	/// The runnable used to update position information
	private final Runnable positionUpdater = new Runnable() 
	{
		// Runs on the UI thread for each kernel position. It reads lastPosition under the same
		// lock the listener writes it with, follows the country code from the street segment and
		// tracks GPS loss, where a fix means hdop >= 0. On losing the fix it shows the no-GPS UI,
		// recenters the map on the last coordinates in map mode 1 and returns before the speed and
		// limit updates.
		public void run()
		{
			NK_IPosition pos;
			
			synchronized (ShowMapActivity.this) 
			{
				pos = lastPosition;
				PositionTracker.getInstance().updatePosition(lastPosition);
			}
			
			NK_IStreetSegment street = pos.getStreetSegment();
			NK_Speed speed = pos.getSpeed();
			
			// track the country code
			if (street != null) 
			{
				String newCode = street.getCountryCode();
				// Only a real change of country is passed to the safety camera manager.
				if (newCode != null && !newCode.equals(countryCode)) 
				{
					countryCode = newCode;
					safetyCamManager.setCountryCode(countryCode);
				}
			}
			
			// check if GPS has become (un-)available and act accordingly
			boolean hasFix = pos.getHdop() >= 0;
			// Only a change of fix state refreshes the report icon; hasGpsFix starts true, so a
			// first position without a fix switches to the no-GPS UI.
			if (hasFix != hasGpsFix) {
				hasGpsFix = hasFix;
				updateSpeedCamIcon(countryCode);
				if (!hasGpsFix) {
					showNoGpsUi();
					if (!mApp.useInternet() || !mApp.isNetworkConnected())
					{
						updateReportIcon(NetworkInfo.State.DISCONNECTED);
					}
					if(mapFragment.getMapMode()==1)mapFragment.setMapCoordinates(mApp.getLastCoordinates());
					naviKernel.getDrawingEngine().redraw();
					return;
				}
			}
			
			if (hasGpsFix) {
				showGpsFixUi();
				// hasSpeedFix is only ever set to true, from the first fixed position on;
				// isAutoSwitchAllowed reads it.
				hasSpeedFix = true;
				String streetName = street != null ? street.getStreetName() : null;
				String speedString = unitFormatter.formatSpeed(speed);
				streetNameText.setText(streetName);
				speedValueText.setText(speedString);
				if(startedFromPwt && viewReady)updateTripStats(speedString, pos);
			}
			
			if (!isStandalone && speedWarnerSupported) 
			{
				updateSpeedLimit(street, speed);
			}
		}
	};
	
	
	private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			
			// Only 'speed_cams' matters here; onActivityResult writes it.
			if("speed_cams".equalsIgnoreCase(key))
			{
				updateSpeedCamIcon(countryCode);
			}
		}
	};

	/// The runnable used to update the statistics time display
	private final Runnable statisticsUpdater = new Runnable() {

		// Shows the elapsed trip time as lastSampleTime plus uptime since lastRouteTime and
		// reposts itself one second after now. Example: lastRouteTime 10000, now 70000 and
		// lastSampleTime 5000 show 65000 ms and schedule the next run at uptime 71000. It keeps
		// running in every mode and is removed in onDestroy.
		@Override
		public void run() 
		{
			long startTime = StatisticsState.lastRouteTime;
			long liveTime = SystemClock.uptimeMillis() - startTime;
			long allTime = StatisticsState.lastSampleTime + liveTime;
			
			if(StatisticsState.mode==ScreenMode.STATISTICS && statisticsTimeText!=null)
			{
				statisticsTimeText.setText(unitFormatter.formatDuration(allTime));
			}
			
			// request new update from handler
			timerHandler.postAtTime(this, startTime + liveTime + 1000);
		}
	};

	/**
	 * Runs kernel and broadcast events on the looper of the thread that created the activity;
	 * msg.what is one of the MSG_ codes declared at the end of the class.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case MSG_SPEED_CAMERA_DETECTED:
					showSpeedCamera((NK_ISpeedCamera)msg.obj);
					break;
				case MSG_SPEED_CAMERA_CLEARED:
					clearSpeedCamera();
					break;
				case MSG_NETWORK_STATE_CHANGED:
					if(safetyCamManager.isReportingEnabled()) updateReportIcon((NetworkInfo.State)msg.obj);
					break; 
				case MSG_DRAW_ROAD_SIGNS:
					// The last argument tells SpeedLimitChecker whether the speed limit sign is
					// currently hidden.
					SpeedLimitChecker.showRoadSigns(ShowMapActivity.this, (NK_IDrawingResult) msg.obj, roadSignView, secondRoadSignView, roadSignSize, !speedInfoView.isShown());
					break;
			}
		}
	};
	
	
	/// The position listener to receive GPS position updates
	private final NK_IPositionListener positionListener = new NK_IPositionListener() {
		// Called by the kernel's GPS receiver. The position is stored under the activity lock, the
		// UI update goes through runOnUiThread, and every update also queues a check that may
		// clear the current speed camera.
		public void positionUpdated(NK_IPosition pos) {
			synchronized (ShowMapActivity.this) {
				lastPosition = pos;
			}

			// update speed information on UI thread
			runOnUiThread(positionUpdater);

			// Send message to hide the speed cam on UI thread
			messageHandler.obtainMessage(MSG_SPEED_CAMERA_CLEARED, pos).sendToTarget();
		}
			
		// A camera is forwarded when 'speed_cams' is on (default true) or the live warner is
		// active, and never in pedestrian mode.
		public void speedCameraDetected(NK_ISpeedCamera cam) {
			SharedPreferences prefs = getSharedPreferences("install_preferences", 0);
			boolean speedCamsEnabled = prefs.getBoolean("speed_cams", true);
			
			Log.d(TAG, "speedCam detected");
			
			if (speedCamsEnabled || safetyCamManager.isLiveWarnerActive()) 
			{
					if(!NaviApp.isPedestrian())messageHandler.obtainMessage(MSG_SPEED_CAMERA_DETECTED, cam).sendToTarget();
			}
		}

		public void curveDetected(NK_ICurveInfo curveInfo) { }

		@Override
		public boolean synchronize(int i) {
			return false;
		}
	};
	
	
	/// Receives connectivity changes and passes the network state to the message handler
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pedestrian mode has no report icon, so network changes are ignored.
			if(isStandalone)return;
			
			// 'networkInfo' is the extra key under which the connectivity broadcast carries its
			// NetworkInfo.
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
			if(networkInfo!=null)
			{
				Log.d("ShowMapActivity", "NetworkStateReceiver : " + networkInfo.getTypeName() + " -> " + networkInfo.getState());
				messageHandler.obtainMessage(MSG_NETWORK_STATE_CHANGED, networkInfo.getState()).sendToTarget();
			}
			else Log.d("ShowMapActivity", "NetworkStateReceiver: NETWORK INFO IS NOT PROVIDED");
		}
	};

	private NK_IDrawingListener drawingListener = new NK_IDrawingListener() {
		
		@Override
		public void drawingStarted() {
			
		}
		
		@Override
		public void drawingFinished(NK_IDrawingResult mResults) {
			
			// Road sign results go to the UI thread only while the show-traffic-signs preference
			// is on, default true.
			if(PreferenceManager.getDefaultSharedPreferences(ShowMapActivity.this).getBoolean(getString(R.string.PREF_KEY_SHOW_TRAFFIC_SIGNS), true))
			{
				Message mMessage = Message.obtain();
				mMessage.what = MSG_DRAW_ROAD_SIGNS;
				mMessage.obj = mResults;
				messageHandler.sendMessage(mMessage);
			}
		}

		@Override
		public boolean synchronize(int i) {
			return false;
		}
	};
	
	
	/*
	 * Update the state of the reporting button
	 */
	private void updateSpeedCamIcon(String countryCode)
	{
		// Picks the report icon: with a GPS fix and a CONNECTED network the active icon, otherwise
		// an inactive one; the premium feature selects the scout variants and shows the pending
		// count in the inactive cases. 'CHE' hides button and text, and danger-zone countries get
		// danger-report icons. networkState is null until the first update, which counts as not
		// connected. Visibility is only ever set to GONE here; updateReportIcon sets it VISIBLE.
		if (!shouldHideReportIcon()) 
		{
			if (!isStandalone && safetyCamManager.isReportingEnabled()) 
			{
				SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING (switch of countries)"+"- GPS: " + hasGpsFix + ", network state: " + networkState + ")");
				if(hasGpsFix)
				{
					if (NetworkInfo.State.CONNECTED.equals(networkState)) 
					{
						if("CHE".equals(countryCode))
						{
							reportSpeedCamView.setVisibility(View.GONE);
							weatherText.setVisibility(View.GONE);
							SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- Switzerland");
						}
						else if (safetyCamManager.isDangerZoneCountry(countryCode)) 
						{
							SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- danger report ON");
							if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_danger_report_scout_active_wb_new));
							}
							else 
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.danger_report_new));
							}
						} 
						else 
						{
							SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- speed cam report ON");
							if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_mal_scout_active_wb));
							}
							else reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_active_new));
						}
					} 
					else 
					{
						if("CHE".equals(countryCode))
						{
							reportSpeedCamView.setVisibility(View.GONE);
							weatherText.setVisibility(View.GONE);
							SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- Switzerland");
						}
						else if (safetyCamManager.isDangerZoneCountry(countryCode)) 
						{
							SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- danger report OFF");
							if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_danger_report_scout_inactive_wb_new));
								showWeather();
							}
							else reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.danger_report_inactive_new));
						} 
						else 
						{
							SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- speed cam report OFF");
							if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_mal_scout_inactive_wb));
								showWeather();
							}
							else reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_inactive_new));
						}
					}
				}
				else
				{
					SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING- NO GPS signal, speed cam report OFF");
					if(productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
					{
						reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_mal_scout_inactive_wb));
						showWeather();
					}
					else reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_inactive_new));
				}
			} 
			else 
			{
				if (reportSpeedCamView != null) 
				{
					reportSpeedCamView.setVisibility(View.GONE);
					weatherText.setVisibility(View.GONE);
				}

			}
		}
	}
	
	
	private void updateScaleLater()
	{
		if(scaleView!=null && scaleText!=null)
		{
			// Before layout the width is 0, so the update is posted to run afterwards; if it is
			// still 0 the drawable's intrinsic width times density is used, for example 60 × 1.5 =
			// 90 px.
			if(scaleView.getWidth()>0)updateScaleText(scaleView.getWidth());
			else scaleView.post(new Runnable() {
				
				@Override
				public void run()
				{
					float mScaleWidthPx = scaleView.getWidth();
					if(mScaleWidthPx==0)
					{
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int drawableWidth = getResources().getDrawable(R.drawable.pct_scale).getIntrinsicWidth();
						mScaleWidthPx = metrics.density*drawableWidth;
					}
					updateScaleText(mScaleWidthPx);
				}
			});
		}
	}
	
	
	/**
	 * Records the network state used by the click handler and updateSpeedCamIcon, then sets icon
	 * and visibility for the app's current country. CONNECTED without a GPS fix changes nothing,
	 * DISCONNECTED always shows an inactive icon outside 'CHE', and other states leave the icons
	 * as they are.
	 */
	private void updateReportIcon(NetworkInfo.State state)
	{
		if (shouldHideReportIcon()) return;
		
		networkState = state;
		String currentCountry = mApp.getCountryCode();
		switch (state) 
		{
			case CONNECTED:
				if(hasGpsFix)
				{
					if("CHE".equalsIgnoreCase(currentCountry))
					{
						reportSpeedCamView.setVisibility(View.GONE);
						weatherText.setVisibility(View.GONE);
					}
					else if (safetyCamManager.isDangerZoneCountry(currentCountry)) 
					{
							if (productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) 
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_danger_report_scout_active_wb_new));
								showWeather();
							} 
							else 
							{
								reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.danger_report_new));
							}
							reportSpeedCamView.setVisibility(View.VISIBLE);
					} 
					else 
					{
						if (productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) 
						{
							reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_mal_scout_active_wb));
							showWeather();
						}
						else reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_active_new));
						reportSpeedCamView.setVisibility(View.VISIBLE);
					}
				}
				break;
		
			case DISCONNECTED:
				if("CHE".equalsIgnoreCase(currentCountry))
				{
					reportSpeedCamView.setVisibility(View.GONE);
					weatherText.setVisibility(View.GONE);
				}
				else if (safetyCamManager.isDangerZoneCountry(currentCountry)) 
				{
					if (productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) 
					{
						reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_danger_report_scout_inactive_wb_new));
						showWeather();
					} 
					else 
					{
						reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.danger_report_inactive_new));
					}
					reportSpeedCamView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					if (productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) 
					{
						reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_mal_scout_inactive_wb));
						showWeather();
					} 
					else 
					{
						reportSpeedCamView.setImageDrawable(getResources().getDrawable(R.drawable.icon_speedcam_inactive_new));
					}
					reportSpeedCamView.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	
	
	/**
	 * Reads the limit from the street segment, passing whether 'warn_speed_limits' equals 1. With
	 * no limit, a limit without value or one with an invalid unit everything is hidden; otherwise
	 * the number is shown, the alert marks an exceeded limit, and the dependency icon appears
	 * unless the dependency is not applicable.
	 */
	private void updateSpeedLimit(NK_IStreetSegment street, NK_Speed speed)
	{
		boolean isShowSpeedLimits = Integer.parseInt(appPrefs.getString("warn_speed_limits", getString(R.string.pref_acoustic_warning_default))) == 1;
		NK_ISpeedLimit limit = street == null ? null : street.getSpeedLimit(isShowSpeedLimits);
		
		if (limit == null) 
		{
			// no speed limit: hide the speed info
			hideSpeedInfo();
		} 
		else 
		{
			// set the speed information
			// - set the speed limit depending, and show views, if necessary
			if (limit.getValue() == null
					|| NK_MeasurementUnit.UNIT_INVALID.equals(limit.getValue().getUnit())) 
			{
				hideSpeedInfo();
			} 
			else 
			{
				speedLimitText.setVisibility(View.VISIBLE);
				speedInfoView.setVisibility(View.VISIBLE);
				
				// Showing the speed sign hides the second road sign view.
				if(secondRoadSignView.isShown())
				{
					secondRoadSignView.setVisibility(View.GONE);
				}
				
				speedLimitText.setText(String.valueOf(limit.getValue().getValue()));
				
				// The exceeded check also gets the street's urban flag and the current speed.
				if (SpeedLimitChecker.isSpeedLimitExceeded(limit, street.isUrban(), speed, getApplicationContext())) 
				{
					alertView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					alertView.setVisibility(View.GONE);
				}
				if (limit.getDependency() == NK_SpeedLimitDependency.DEPEND_NOT_APPLICABLE) 
				{
					roadInfoView.setVisibility(View.GONE);
				} 
				else 
				{
					// show the image of the limit's dependency
					roadInfoView.setVisibility(View.VISIBLE);
					roadInfoView.setImageDrawable(SpeedLimitChecker.getDependencyIcon(limit.getDependency(), getResources()));
				}
			}
		}
	}
	
	private final View.OnTouchListener noOpTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch on the view it is set on.
			return true;
		}
	};

	
	/**
	 * Called for each position update in statistics mode. Every sample is kept in
	 * StatisticsState.samples, and a cleanup task starts once more than 300 are held; only every
	 * sampleStep-th call adds a chart point, and the chart lists hold at most 101 values. Example:
	 * with sampleStep 6 the first call adds a point, then every sixth call after it.
	 */
	private void recordSpeedSample(NK_IPosition position, NK_MeasurementUnit unit)
	{
		if(StatisticsState.samples.size()>300)new SpeedSampleCleanupTask(getContentResolver(), getApplicationContext()).execute();
		
		StatisticsState.samples.addLast(ChartFactory.toSample(position));

		if(sampleCountdown<=0)
		{
			sampleCountdown = StatisticsState.sampleStep;
			
			if(StatisticsState.yValues.size()>100)
			{
				StatisticsState.yValues.removeFirst();
				StatisticsState.xValues.removeFirst();
			}
			
			// Speed goes into yValues and the unit-converted altitude into xValues; both lists
			// always change together, so index i pairs them.
			StatisticsState.yValues.addLast(position.getSpeed().getValue());
			StatisticsState.xValues.addLast(ChartFactory.toChartValue(position.getAltitude().getValue(), unit));
					
			speedSeries.c();
			heightSeries.c();

			for (int i = 0; i < StatisticsState.yValues.size(); i++) 
			{
				speedSeries.a(i, StatisticsState.yValues.get(i).intValue());
				heightSeries.a(i, StatisticsState.xValues.get(i).intValue());
			}
		}
		
		plotView.invalidate();
		
		sampleCountdown--;
	}

	
	/**
	 * Refills the chart for a window of minutes. step = minutes*60/100 aims at about 100 points,
	 * at least 1: 10 minutes give 6, 2 minutes give 1. Windows over 5 minutes first take up to 100
	 * stored rows from the statistics provider, newest first, moving step rows at a time, with
	 * speed in column 3 and altitude in column 4. Then every step-th in-memory sample of the last
	 * minutes*60 is added. viewReady is false meanwhile, so updateTripStats stays out.
	 */
	private void rebuildGraph(int minutes) {

		viewReady = false;
		int step = minutes * 60 / 100;
		if (step <= 0)
			step = 1;

		NK_MeasurementUnit unit = naviKernel.getSettings().getMeasurementUnit();

		StatisticsState.sampleStep = step;
		StatisticsState.yValues.clear();
		StatisticsState.xValues.clear();

		int points = 100;

		if (minutes > 5) 
		{
			ArrayList<PositionSample> result = new ArrayList<PositionSample>();

			Cursor c = getContentResolver().query(NaviContract.StatisticsInfos.CONTENT_URI, null, null, null,
					"date1 DESC");

			if (c != null && c.moveToFirst()) 
			{
				points = 100;
				do 
				{
					PositionSample sample = new PositionSample();
					sample.setSpeed(c.getInt(3));
					sample.setAltitude(c.getInt(4));
					result.add(sample);
					points--;

				} while (c.move(step) && points > 0);
			}

			if (c != null)
				c.close();

			if (result.size() > 0) 
			{
				for (PositionSample position : result) 
				{
					StatisticsState.yValues.addLast(position.getSpeed());
					StatisticsState.xValues.addLast(ChartFactory.toChartValue(position.getAltitude(), unit));
				}
			}
		}

		// A negative start means fewer samples than the window holds, so all of them are used.
		int fromSample = StatisticsState.samples.size() - minutes * 60;
		int counter = step;

		for (int i = fromSample < 0 ? 0 : fromSample; i < StatisticsState.samples.size(); i++) 
		{

			// counter runs step, step-1, … 1 and then wraps, so samples at offsets 0, step,
			// 2×step… from the start are taken; with step 3 that is 0, 3 and 6.
			if (counter == 0)
				counter = step;
			if (counter == step) {
				StatisticsState.yValues.addLast(StatisticsState.samples.get(i).getSpeed());
				StatisticsState.xValues.addLast(ChartFactory.toChartValue(StatisticsState.samples.get(i).getAltitude(),
						StatisticsState.samples.get(i).getUnit()));
				points--;
			}

			counter--;
		}

		speedSeries.c();
		heightSeries.c();

		for (int i = 0; i < StatisticsState.yValues.size(); i++) {
			speedSeries.a(i, StatisticsState.yValues.get(i).intValue());
			heightSeries.a(i, StatisticsState.xValues.get(i).intValue());
		}

		heightRenderer.a("Time (" + minutes + " min)");

		plotView.invalidate();
		// New samples are then added at the same spacing by recordSpeedSample.
		sampleCountdown = StatisticsState.sampleStep;
		viewReady = true;
	}

	
	/**
	 * Chooses the not-purchased dialog: a fixed set of app packages, one of them only with the NA
	 * continent selected, gets the dialog with a product id; the others get it only when the
	 * premium feature is missing, and nothing is shown otherwise.
	 */
	private void showPurchaseDialog()
	{
		if("com.rentatec.navigator_checkout_us".equalsIgnoreCase(NaviApp.getAppPackage()) || "com.rentatec.navigator_checkout_na".equalsIgnoreCase(NaviApp.getAppPackage())
				|| "com.rentatec.navigator_amazon_na".equalsIgnoreCase(NaviApp.getAppPackage()) ||
				("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals("na_selected"))
				|| "com.rentatec.navigator_hud_plus_na".equalsIgnoreCase(NaviApp.getAppPackage()))
		{
			final ItemNotPurchasedDialogFragment itemNotPurchasedDialog = ItemNotPurchasedDialogFragment.createNewInstance(R.string.TXT_LIVE_SPEEDCAM_NOT_ACTIVE, true,
					"RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS");
			DialogFragmentUtil.show(getSupportFragmentManager(), itemNotPurchasedDialog, "item_not_purchased");
		}
		else if(!productInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM"))
		{
			final ItemNotPurchasedDialogFragment dlg = ItemNotPurchasedDialogFragment.createNewInstance(R.string.TXT_LIVE_SPEEDCAM_NOT_ACTIVE, true, null);
			DialogFragmentUtil.show(getSupportFragmentManager(), dlg, "item_not_purchased");
		}
	}
	
	
	/**
	 * Warns only for a camera not seen in the last minute and outside pedestrian mode. The sound
	 * plays, and any open confirmation screen is told to finish, unless the camera has a positive
	 * dynamic POI id while the live warner is active.
	 */
	private void showSpeedCamera(NK_ISpeedCamera cam)
	{
		Log.d(TAG, "showSpeedCamera" + cam.getDistance().getValue() + " "
				+ cam.getDistance().getUnit());
		if (isNewSpeedCamera(cam) && !NaviApp.isPedestrian())
		{
			currentSpeedCamera = cam;

			if (cam.GetDynamicPOIID() <= 0 || !safetyCamManager.isLiveWarnerActive())
			{
				// finish the safety camera confirmation activity if it's started
				final Intent finishConfirmIntent = new Intent("android.intent.action.rentatec.safetycams.FINISH_SAFETY_CAM_CONFIRM_ACTIVITY");
				LocalBroadcastManager.getInstance(this).sendBroadcast(finishConfirmIntent);
				
				// The volume is a string preference parsed to an int, with a resource default.
				int val = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("speed_cams_notification_volume", getResources().getString(R.string.pref_safety_cam_notification_sound_default)));
				safetyCamManager.playWarning(val);
			}
		}
	}
	
	
	/**
	 * A camera counts as new if no history entry from the last 60 s has the same coordinates; old
	 * entries are pruned during the scan. A repeat does not refresh the time, so a camera first
	 * seen at 0 s is suppressed at 30 s and warned about again at 61 s.
	 */
	private boolean isNewSpeedCamera(NK_ISpeedCamera camera) {
		long time = System.currentTimeMillis();
		boolean newCamera = true;
		boolean contained = false;

		int i = 0;
		while (i < speedCamHistory.size()) 
		{
			TrackPoint point = speedCamHistory.get(i);
			
			if (point.time + 60000 < time) 
			{
				// older than 1 minute, discard
				speedCamHistory.remove(i);
				// No i++ here, because the removal shifts the next entry into index i.
				continue;
			} 
			if (point.latitude == camera.getCoordinates().getLatitude()
					&& point.longitude == camera.getCoordinates().getLongitude()) 
			{
				contained = true;
			}
			i++;
		}

		if (contained) 
		{
			newCamera = false;
		} 
		else {
			TrackPoint point = new TrackPoint();
			point.time = time;
			point.latitude = camera.getCoordinates().getLatitude();
			point.longitude = camera.getCoordinates().getLongitude();
			point.coordinates = camera.getCoordinates();
			speedCamHistory.add(point);
		}
		return newCamera;
	}
	
	
	/**
	 * Checked on every position update; the camera is forgotten once its distance unit reads
	 * invalid.
	 */
	private void clearSpeedCamera() {
		// check if the speed camera is not more active
		if (currentSpeedCamera != null
				&& NK_MeasurementUnit.UNIT_INVALID
						.equals(currentSpeedCamera.getDistance().getUnit())) {
			currentSpeedCamera = null;
		}
	}

	
	/**
	 * Updates the trip distance and the labels of the active mode from a fixed position;
	 * positionUpdater calls it only with start_pwt and viewReady true.
	 */
	private void updateTripStats(String speed, NK_IPosition position)
	{
		NK_MeasurementUnit unit = naviKernel.getSettings().getMeasurementUnit();
				
		// StatisticsState.distance accumulates the distance between consecutive positions. With no previous
		// coordinate, or after a reset request, the sum restarts at 0 from the current position.
		if (StatisticsState.lastCoordinates != null && !distanceResetRequested)
		{
			StatisticsState.distance += CoordinateConverter.distance(StatisticsState.lastCoordinates, position.getCoordinates());
			StatisticsState.lastCoordinates = position.getCoordinates();
		} 
		else 
		{
			StatisticsState.lastCoordinates = position.getCoordinates();
			distanceResetRequested = false;
			StatisticsState.distance = 0;
			// distanceStartTime holds the uptime of this reset and is the start time for the average
			// speed.
			StatisticsState.distanceStartTime = SystemClock.uptimeMillis();
		}
		
		// Every mode but the map shows the speed in its own speedText, which each setup method
		// rebinds.
		if(!isInMode(ScreenMode.MAP_VIEW))
		{
			speedText.setText(speed);
		}
		
		if(isInMode(ScreenMode.ARTIFICIAL_HORIZON, ScreenMode.OFF_ROAD))
		{
			if(distanceText!=null)distanceText.setText(unitFormatter.formatDistance(unit, unitFormatter.convertDistance(StatisticsState.distance, unit)));
		}

		if (StatisticsState.mode == ScreenMode.OFF_ROAD) 
		{
			if(altitudeText!=null)altitudeText.setText(unitFormatter.formatAltitude(position.getAltitude().getValue(), unit));
		}
		
		if(StatisticsState.mode == ScreenMode.STATISTICS)
		{
			// Average speed is the accumulated distance in StatisticsState.distance divided by the seconds
			// since the uptime stored in distanceStartTime. For example, 1500 over 300 s gives 5. Right
			// after a reset the divisor is close to 0.
			float avgSpeed = StatisticsState.distance/((SystemClock.uptimeMillis() - StatisticsState.distanceStartTime)/1000.0f);
			if(statisticsAvgSpeedText!=null)statisticsAvgSpeedText.setText(unitFormatter.formatSpeed(unit, (int) avgSpeed));
			
			// Samples are recorded only while the statistics screen is shown.
			recordSpeedSample(position, unit);
		}
	}

	
	/**
	 * Each rotation runs from the previous angle to the new one, so the stored angle must follow
	 * every animation; the small compass and compassView share lastCompassAngle.
	 */
	private void rotateSmallCompass(float angle)
	{
		rotateAnimation = AnimationFactory.createRotation(angle, lastCompassAngle);
		lastCompassAngle = angle;
		if(smallCompassView!=null)smallCompassView.startAnimation(rotateAnimation);
	}
	
	
	private void rotateCompassView(float angle)
	{
		rotateAnimation = AnimationFactory.createRotation(angle, lastCompassAngle);
		lastCompassAngle = angle;
		if(compassView!=null)compassView.startAnimation(rotateAnimation);
	}
	
	
	private void animatePitchRoll(float roll, float pitch)
	{
		// Roll and pitch keep separate last angles because they animate different views.
		rotateAnimation = AnimationFactory.createRotation(roll, lastRollAngle);
		lastRollAngle = roll;
		rollView.startAnimation(rotateAnimation);
		
		pitchAnimation = AnimationFactory.createRotation(pitch, lastPitchAngle);
		lastPitchAngle = pitch;
		pitchView.startAnimation(pitchAnimation);
	}
	
	
	/**
	 * Mutes voice output when a call starts from idle and restores the saved volume when the line
	 * returns to idle. While ringing the 'skipMR' preference is set to 'restart', and idle removes
	 * it again.
	 */
	private class CallStateListener extends PhoneStateListener {

		/**
		 * Starts idle, so the first ringing or off-hook event saves and mutes.
		 */
		int lastCallState = TelephonyManager.CALL_STATE_IDLE;

		public void onCallStateChanged(int state, String incomingNumber)
		{
			if(state==TelephonyManager.CALL_STATE_IDLE)
			{
				if(lastCallState!=state) soundPlayer.restoreSavedVolume();
				appPrefs.edit().remove("skipMR").apply();
			}
			else if(state==TelephonyManager.CALL_STATE_OFFHOOK ||state==TelephonyManager.CALL_STATE_RINGING){

				if(lastCallState==TelephonyManager.CALL_STATE_IDLE) soundPlayer.saveAndMute();
				
				if(state==TelephonyManager.CALL_STATE_RINGING) appPrefs.edit().putString("skipMR", "restart").apply();
			}

			lastCallState = state;
		}
	}
	
	
	/*
	 * Listener for the orientation sensor: rotates the compass and detects when the device is held up
	 */
	class TiltSensorListener implements SensorEventListener
	{
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			// TYPE_ORIENTATION delivers azimuth, pitch and roll in degrees in values 0, 1 and 2.
			float pitchAngle = event.values[1];
			float rollAngle = event.values[2];
			
			// The camera gesture is checked at most once per timer tick, and only while rsRestart
			// is false.
			if (isArPedestrianAvailable() && isAutoSwitchAllowed() && !rsRestart && angleUpdateDue && isSupportedDevice()) 
			{
				angleUpdateDue = false;

				// Upright means roll in [60, 90) or pitch between -90 and -60, with a known
				// position and a speed that is unknown or below autoZoomSpeed. When it fires, the
				// listener unregisters itself and the angle timer is cancelled, so no second
				// request follows until onResume registers and starts them again.
				if (((rollAngle>= 60 && rollAngle < 90) || (pitchAngle < -60 && pitchAngle > -90))
						&& lastPosition != null
						&& (lastPosition.getSpeed() == null || lastPosition.getSpeed().getValue() < autoZoomSpeed)) 
				{
					sensorManager.unregisterListener(this);
					rsRestart = true;
					
					if(angleTimer!=null)
					{
						angleTimer.cancel();
						angleTimer=null;
					}
					
					// The permission result arrives in onRequestPermissionsResult under code 1,
					// which opens the camera view when granted.
					if(PermissionChecker.isCameraAvailable((Context) ShowMapActivity.this) && !NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_amazon_na"))
					{
						PermissionChecker.requestPermission(ShowMapActivity.this, Manifest.permission.CAMERA, 1);
					}
				}
			}
			
			// The compass turns only for pedestrians or on the multi-mode screens.
			if(isStandalone || startedFromPwt)
			{
				float compassAngle = event.values[0];
				
				// Landscape corrections: a roll between -90 and -45 adds 180, two device models
				// get fixed offsets, and the NaviApp compass flags add per-device offsets, some
				// chosen by the last device rotation. Example: with the quarter-rotation flag and
				// a device rotation of 180 the angle drops by 90, otherwise it rises by 90.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if(rollAngle > -90 && rollAngle < -45) 
					{
						compassAngle += 180;
					}
					
					String mDevice = android.os.Build.DEVICE;
					String mModel = android.os.Build.MODEL;
					
					boolean b1 = Configuration.HARDKEYBOARDHIDDEN_NO == getResources().getConfiguration().hardKeyboardHidden;
					
					boolean b2 = mModel.equalsIgnoreCase("U20i") || mDevice.equalsIgnoreCase("SonyEricssonU20i");
					
					
					if(b2 && b1)
					{
						compassAngle -= 80;
					}
					if(mModel.equalsIgnoreCase("LG-P920"))
					{
						compassAngle += 80;
					}
					
					if(NaviApp.hasFlippedCompass())
					{
						if(lastDeviceOrientation>160 && lastDeviceOrientation<200)
						{
							compassAngle-=180;
						}
					}
					else if(NaviApp.compassRotatedQuarter)
					{
						if(lastDeviceOrientation>160 && lastDeviceOrientation<200)
						{
							compassAngle-=90;
						}
						else compassAngle += 90;
					}
					else if(NaviApp.compassRotatedHalf)
					{
						if(lastDeviceOrientation<180) 
						{
							compassAngle-=180;
						}
					}
					else if(NaviApp.compassLandscapeOffset)
					{
						compassAngle += 90;
					}
				}
				else
				{
					// Portrait: a device rotation between 150 and 200 adds 180, and the
					// quarter-rotation flag then takes those 180 away again.
					if(lastDeviceOrientation>150 && lastDeviceOrientation<200)
					{
						compassAngle+=180;
					}
					
					if(NaviApp.compassRotatedQuarter)
					{
						if(lastDeviceOrientation>150 && lastDeviceOrientation<200)
						{
							compassAngle-=180;
						}
					}
					else if(NaviApp.compassRotatedHalf)
					{
						if(lastDeviceOrientation<180) 
						{
							compassAngle-=90;
						}
						else compassAngle += 90;
					}
				}
				
				// The negated angle turns the images against the heading; compassView is turned
				// only on the multi-mode screens.
				if(startedFromPwt)rotateCompassView(-compassAngle);
				
				rotateSmallCompass(-compassAngle);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}
	
	
	/*
	 * Listener for the rotation vector sensor controlling the pitch and roll display
	 */
	class RotationSensorListener implements SensorEventListener
	{
		/**
		 * A 4×4 matrix, which getRotationMatrixFromVector accepts next to 3×3; both arrays are
		 * reused for each event.
		 */
		private float[] rotationMatrix = new float[16];
		private float[] orientation = new float[3];
		
		@Override
		public void onSensorChanged(SensorEvent event) 
		{	
			SensorManager.getRotationMatrixFromVector(rotationMatrix , event.values);
			// Mapping the device X and Y axes to world X and Z measures the angles for a device
			// held upright.
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
			SensorManager.getOrientation(rotationMatrix, orientation);
			
			// getOrientation fills azimuth, pitch and roll in radians at indices 0, 1 and 2; here
			// index 1 is named roll and index 2 pitch.
			float roll = (float)Math.toDegrees(orientation[1]);
			float pitch = (float)Math.toDegrees(orientation[2]);

			// Calibration takes the current angles as offsets, so afterwards the displayed angles
			// start at zero.
			if(calibrateRequested)
			{
				StatisticsState.rollOffset = roll;
				StatisticsState.pitchOffset = pitch;
				calibrateRequested = false;
			}
			
			if(startedFromPwt && StatisticsState.mode == ScreenMode.OFF_ROAD)
			{
				animatePitchRoll(pitch - StatisticsState.pitchOffset, roll - StatisticsState.rollOffset);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}
	
	
	class GravitySmoothingListener implements SensorEventListener
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Exponential smoothing: each reading counts 0.6 and the old value 0.4, so a step from
			// 0 to 1 gives 0.6, then 0.84, then 0.936.
			final float alpha = 0.6f;
			
			// low pass filter on the sensor values
			gravityValues[0] = event.values[0] * alpha + gravityValues[0] * (1 - alpha);
            gravityValues[1] = event.values[1] * alpha + gravityValues[1] * (1 - alpha);
            gravityValues[2] = event.values[2] * alpha + gravityValues[2] * (1 - alpha);
            
			// rotate the horizon and move the needle depending on the filtered values
            float j = gravityValues[2];
			// The x value times 6 becomes the horizon rotation and the z value times -0.02 the
			// needle offset; x = 5 turns the horizon by 30, z = 10 moves the needle by -0.2.
			float angle = gravityValues[0] * 6;
			float translate;
			
			// The filter runs in every registered mode, but only the horizon screen animates.
			if (StatisticsState.mode == ScreenMode.ARTIFICIAL_HORIZON) 
			{
				rotateAnimation = AnimationFactory.createRotation(angle, lastRollAngle);
				lastRollAngle = angle;
				if (horizonView != null)horizonView.startAnimation(rotateAnimation);

				angle = -j * 0.02f;
				translate = angle;

				translateAnimation = AnimationFactory.createTranslation(translate, lastNeedleAngle);
				lastNeedleAngle = translate;
				
				needleView.startAnimation(translateAnimation);
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}

	
	/// The speed cam history
	private LinkedList<TrackPoint> speedCamHistory = new LinkedList<TrackPoint>();
	
	/**
	 * Message codes for messageHandler; the values only need to be distinct.
	 */
	private static final int MSG_NETWORK_STATE_CHANGED = 1;
	private static final int MSG_SPEED_CAMERA_DETECTED = 2;
	private static final int MSG_SPEED_CAMERA_CLEARED = 3;
	private final static int MSG_DRAW_ROAD_SIGNS = 10;

	/**
	 * Static, so all instances share it; each onCreate rebuilds it.
	 */
	public static Intent confirmIntent = null;
	/**
	 * Start values for the next rotation or translation animation; each animate method stores its
	 * new target here.
	 */
	private float lastRollAngle = 0, lastPitchAngle = 0, lastCompassAngle = 0, lastNeedleAngle = 0;
	private NaviApp mApp;
	private NK_IProductInformation productInfo;
	private BackgroundView backgroundView;
	private boolean isLargeScreen = false;
	/**
	 * lastDeviceOrientation is -1 until the orientation listener reports, which counts as below
	 * 150, 160 and 180 in the compass checks.
	 */
	private int screenOrientation, lastDeviceOrientation=-1, screenDpi;
	private final String deviceModel = Build.MODEL;
	
	private SoundPlayer soundPlayer;
	
	private ImageView speedInfoView;
	private ImageView roadInfoView;
	private TextView speedLimitText;
	private ImageView alertView;
	private ImageView roadSignView, secondRoadSignView;
	private int roadSignSize;
	
	private View needleView, horizonView;
	private TextView speedText, distanceText, statisticsTimeText, statisticsAvgSpeedText, altitudeText;
	private Typeface digitalTypeface;
	private Button resetDistanceButton;
	private Handler timerHandler;
	/**
	 * Set when the tilt gesture fires and from the camera view's result; true blocks the gesture,
	 * and the value is saved across recreation.
	 */
	private boolean rsRestart = false;
	private ImageView reportSpeedCamView;
	private TextView weatherText;
	private NetworkInfo.State networkState;
	private RotateAnimation rotateAnimation, pitchAnimation;
	private TranslateAnimation translateAnimation;
	private ImageView compassView, smallCompassView, pitchView, rollView;
	private NaviMapFragment mapFragment;
	private ImageView autoZoomView, scaleView;
	/**
	 * False while a mode's views are rebuilt; positionUpdater skips updateTripStats then.
	 */
	boolean viewReady = false;
	
	private GraphicalView plotView;
	private org.achartengine.c.d speedRenderer;
	private org.achartengine.c.d heightRenderer;
	private org.achartengine.b.d speedSeries;
	private org.achartengine.b.d heightSeries;
	/**
	 * Calls left before recordSpeedSample adds the next chart point; rebuildGraph resets it to
	 * sampleStep.
	 */
	private int sampleCountdown;
	
	/**
	 * angleUpdateDue is raised by the angle timer and cleared by TiltSensorListener; hasGpsFix
	 * starts true so the first position without a fix changes the UI.
	 */
	private boolean isStandalone = false, startedFromPwt=false, angleUpdateDue = false,
					hasSpeedFix = false, hasGpsFix = true, rsPref = false, speedCamViewsSetUp = false;
	private String countryCode;

	private SensorManager sensorManager;
	private Sensor rotationSensor, orientationSensor ,gravitySensor;
	private SensorEventListener rotationListener, orientationListener, gravityListener;
	private OrientationEventListener deviceOrientationListener;
	
	/**
	 * Requests set by buttons and consumed by the next rotation event or trip-stats update.
	 */
	private boolean calibrateRequested, distanceResetRequested;
	private NK_INaviKernel naviKernel;
	private NK_IPosition lastPosition;
	private TextView speedValueText, streetNameText, scaleText;
	private boolean speedWarnerSupported;
	private DistanceFormatter unitFormatter;
	private NK_ISpeedCamera currentSpeedCamera;
	/**
	 * Speed bound for the tilt gesture; onCreate sets it by measurement unit.
	 */
	private double autoZoomSpeed = 20;
	
	SharedPreferences appPrefs;
	private boolean trafficSignsEnabled;
	private Timer angleTimer;
	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;
	private SafetyCamManager safetyCamManager;
	/**
	 * Map resolution at the last touch-down; -1 means none, which keeps the auto-zoom button
	 * hidden.
	 */
	private float initialResolution = -1;
	/**
	 * Smoothed acceleration values, created in setupPlots and written by GravitySmoothingListener.
	 */
	public float[] gravityValues;
	private SharedPreferences installPrefs;
	
 }
