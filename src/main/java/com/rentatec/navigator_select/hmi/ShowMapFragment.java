/*
 * Shows the map screen and an optional cockpit with four panels over it, and reacts to position,
 * sensor, network, phone-call and preference events. Kernel position callbacks store the latest
 * position under this fragment's lock and hand it to the UI thread, where mUpdatePosition
 * refreshes the street, speed, speed-limit sign, traffic alert and cockpit readouts. myHandler
 * receives camera, network and road-sign messages. Cockpit state lives in the static
 * StatisticsState, whose mode picks the visible panel and which sensors get registered. Listeners
 * attached in onCreate and onResume are removed again in onPause, onStop and onDestroy.
 */
package com.rentatec.navigator_select.hmi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.parking.ParkingHelper;
import com.rentatec.navigator_select.hmi.rs.CameraViewActivity;
import com.rentatec.navigator_select.hmi.safetycams.ItemNotPurchasedDialogFragment;
import com.rentatec.navigator_select.hmi.safetycams.ReportSpeedCamActivity;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamLog;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamManager;
import com.rentatec.navigator_select.hmi.traffic.ShowTrafficActivity;
import com.rentatec.navigator_select.hmi.traffic.TrafficUtils;
import com.rentatec.navigator_select.hmi.widget.BackgroundView;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.provider.SpeedSampleCleanupTask;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.CommonMapMenuHelper;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DensityHelper;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.ParcelableResult;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.SafetyCamCategories;
import com.rentatec.navigator_select.util.SpeedLimitChecker;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.navigator_select.util.images.BitmapCache;
import com.rentatec.navigator_select.util.images.SkinPaths;
import com.rentatec.navigator_select.util.statistics.AnimationFactory;
import com.rentatec.navigator_select.util.statistics.ChartFactory;
import com.rentatec.navigator_select.util.statistics.DeleteStatisticsFileTask;
import com.rentatec.navigator_select.util.statistics.PositionSample;
import com.rentatec.navigator_select.util.statistics.SaveRouteStatisticsTask;
import com.rentatec.navigator_select.util.statistics.StatisticsState;
import com.rentatec.navigator_select.util.statistics.StatisticsState.ScreenMode;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_IDrawingListener;
import com.rentatec.nk.iface.NK_IDrawingResult;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_ISpeedCamera;
import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_IStreetSegment;
import com.rentatec.nk.iface.NK_ITrafficManager;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_ImageType;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_PoicatSupplier;
import com.rentatec.nk.iface.NK_Radius;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedLimitDependency;
import com.rentatec.nk.iface.NK_Visibility;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import org.achartengine.GraphicalView;

/**
 * Passed as the host to the OrientationListener created in onCreate. The host overrides below
 * expose this fragment's feature flags, current position, device orientation and compass views,
 * and let that listener unregister itself through this fragment's SensorManager.
 */
public class ShowMapFragment extends Fragment implements RealityScannerHost {
	/**
	 * Screen density in dpi, taken in onCreate. In landscape, initAH raises it to 240 when it is
	 * lower, and that change stays for later image path lookups and sample-size choices.
	 */
	private int dpi;

	private boolean isXlarge = false;

	private String TAG = "ShowMapFragment";

	private int orientation;

	/**
	 * These static intents and flags are shared by every instance of the class, and each onCreate
	 * overwrites them. onOptionsItemSelected checks hadExpired2Years, then isNonOperatorUser, then
	 * hasTrialExpired, in that order, before it opens the route-profile screen.
	 */
	public static Intent confirmActivityTrialExpired = null;

	protected static boolean hadExpired2Years = false;

	protected static Intent confirmActivity = null;
	public static boolean isNonOperatorUser = false;
	public static Intent confirmActivityNonOperator = null;

	public static boolean hasTrialExpired = false;

	private static final int ACOUSTIC_WARNING_FOR_ALL_SPEED_LIMITS = 1;
	private static final int ALTITUDE_IDX = 3;
	/** how long reached cams are kept to filter out duplicates */
	private static final long DELAY_TO_KEEP_CAMS = 1000 * 60;
	private static final float EPSILON = 10.0f;
	/**
	 * Bundle and result-intent key for startedRealityScanner. It is written in
	 * onSaveInstanceState, read back in onCreate, and read from the result of the
	 * REQ_CODE_REALITY_SCANNER activity.
	 */
	private static final String EXTRA_REALITY_SCANNER_SHOUD_NOT_RESTART = "rs_restart";
	/** network state changed - id of message in Handler loop */
	private static final int ID_NETWORK_STATE_CHANGED = 1;
	/**
	 * Sent by mRoadSignsDrawingListener after a drawing pass. The handler then passes the drawing
	 * result to SpeedLimitChecker.showRoadSigns.
	 */
	private static final int ID_NEW_ROAD_SIGNS_DETECTED = 10;
	/** position updated - id of message in Handler loop */
	private static final int ID_POSITION_UPDATED = 3;
	/** speed camera updated - id of message in Handler loop */
	private static final int ID_SPEEDCAM_UPDATED = 2;
	private static final float PERSPECTIVE_ANGLE_2D = 0.0f;
	/**
	 * Request codes for startActivityForResult. onActivityResult acts on REQ_CODE_REALITY_SCANNER
	 * and on the literal code 1 used by the report button's long press. A REQ_CODE_TRAFFICLIST
	 * result only reaches the steps shared by all results.
	 */
	private static final int REQ_CODE_REALITY_SCANNER = 13;
	private static final int REQ_CODE_TRAFFICLIST = 12;
	private static final int SPEED_IDX = 4;
	private final String deviceModel = Build.MODEL;

	private TextView mSpeedText;
	private Typeface digitalTypeface;
	private boolean displayPwtData = false;
	private TextView mDestinationText;

	/**
	 * Latest kernel position. positionUpdated writes it and mUpdatePosition reads it while holding
	 * this fragment's monitor. It stays null until the first callback, and the report button's
	 * click handler checks for that before it opens the report screen.
	 */
	private NK_IPosition mCurrentPosition;
	
	/**
	 * Flag representing GPS signal status: if signal has been found
	 */
	private boolean mIsGpsSignalAvailable = true;
	
	/**
	 * False until mUpdatePosition handles its first position. That first position therefore always
	 * runs the GPS-state branch, which enables the activity and refreshes the report icon, even
	 * when the computed availability equals the initial true.
	 */
	private boolean mHasGpsSignalReceivedAtLeastOnce = false;

	private SharedPreferences mInstallPrefs;
	private NK_INaviKernel mNaviKernel;
	private NK_IProductInformation mProductInfo;
	private NetworkInfo.State mNetworkState;
	private boolean mIsTrafficSupported = false;

	private DistanceFormatter unitFormatter;

	private SensorManager sensorManager;
	private Sensor sensorRotation;

	private SensorEventListener rotationSensorEventListener;
	private Sensor sensorOrientation;

	private SensorEventListener orientationSensorEventListener;

	private float mPrevRotationDegRoll = 0;
	private float mPrevRotationDegPitch = 0;
	private RotateAnimation mRotateAnimation;
	private RotateAnimation mRotateAnimationPitch;
	private TranslateAnimation mTranslateAnimation;
	private float mPrevRotationDegCompass = 0;
	private float mPrevTranslationOffset = 0;

	private TextView mSpeedLimitSignText;

	private ImageView mSpeedInfo;

	private ImageView mSpecialSpeedLimitIcon;

	private ImageView mAlert;

	private ImageView mAutozoomView;

	private CallStateListener mPhoneStateListener;

	private TelephonyManager mTelephonyManager;

	private boolean mIsPedestrian;

	/**
	 * Last device orientation in degrees from the pedestrian OrientationEventListener. It stays -1
	 * until a non-negative reading arrives, because negative values, which mean the orientation is
	 * unknown, are skipped.
	 */
	private int mDevOrientation = -1;

	private NK_IPosition referencePosition;

	private boolean startedRealityScanner = false;

	/**
	 * Set once the first position with a GPS signal is handled. isPositionAvailable needs it
	 * together with mIsGpsSignalAvailable, unless the GPS provider has last-known coordinates.
	 */
	private boolean checkIfGPSpositionRetrieved = false;

	private SafetyCamManager mSafetyCamUtil;

	private ImageView mReportSpeedCam;

	private boolean mSpeedLimitActivated = false;
	private boolean rsOptionActivated = false;
	/**
	 * Stops initSpeedCamReport from wiring the report button twice. hideSpeedCamReport clears it,
	 * so the next allowed call sets the button up again.
	 */
	private boolean initializedSpeedCamReport = false;

	/* POWERTOOLS */
	private boolean pwtActive;

	private GraphicalView mChartView;
	private org.achartengine.b.d pwtSpeedSeries;
	private org.achartengine.b.d pwtHeightSeries;
	private BackgroundView mProgressView;

	private ImageView mFirstRoadSignSlot;
	private ImageView mSecondRoadSignSlot;

	private TextView mStatisticsElapsedTime;
	private TextView mStatisticsAvgSpeed;
	private org.achartengine.c.d rendererSpeedHeight;
	private org.achartengine.c.d rendererOverlay;
	private View mBackgroudScheibe;
	private View mHorizon;
	private ImageView mOffRoadPitch;
	private ImageView mOffRoadRoll;
	/**
	 * Counts position samples down to the next chart point. updateStatisticsGraph adds a point
	 * when it reaches zero or below and then reloads it from StatisticsState.sampleStep;
	 * updateTimeChart also resets it to that value.
	 */
	private int counterSample;
	private Button mPowerToolResetDistance;
	private ImageView mPwtCompass;
	/**
	 * Set by either reset-distance button or by the reset-statistics button. The next
	 * updatePowerTools call consumes it: it zeroes StatisticsState.distance and restarts the
	 * average-speed clock.
	 */
	private boolean mResetDist;
	/**
	 * Set by the off-road calibrate button. The next rotation sensor event stores its pitch and
	 * roll as offsets and clears the flag.
	 */
	private boolean calibrateSensors;
	/**
	 * Low-pass filtered x, y and z linear acceleration, allocated in initCommonPwtFeatures.
	 * LinearAccelerationListener reads and updates it, and that listener is registered only while
	 * the cockpit is active.
	 */
	public float[] linear_acceleration;
	private Handler mHandlerUpdateTimer;
	private SensorEventListener sensorLinearAccelerationEventListener;
	private Sensor sensorLinearAcceleration;
	private TextView mPowerToolDistance;
	private TextView mPowerToolElevation;
	private TextView mPowerToolSpeed;
	/**
	 * Map resolution at the moment the user started touching the map; -1 means there is no
	 * baseline. While a baseline is set and the current resolution differs from it, the autozoom
	 * button shows. onResume and onActivityResult reset it to -1, and onSaveInstanceState stores
	 * it only when it is set.
	 */
	private float mInitialResolution = -1f;
	private TextView mScoutNumberTv;
	private boolean isRoadSignsFeatureAvailable = false;
	/**
	 * Cameras announced within the last DELAY_TO_KEEP_CAMS milliseconds. addSpeedCam uses the list
	 * to skip repeated warnings for the same coordinates.
	 */
	private LinkedList<CamReachedEntry> camReachedList = new LinkedList<CamReachedEntry>();
	private NK_ISpeedCamera mCurrentCamera;
	private NaviApp mApp;

	private SoundPlayer mAudioController;

	private TextView mScaleValueView;

	private ImageView mScaleView;
	private String mCurrCountryCode;
	private NaviMapFragment mMapFragment;
	private ImageView mCompassView;
	private int mSpeedLimitIconHeight;
	private ImageView mTrafficAlert;
	private SharedPreferences mNaviPreferences;
	private boolean mPaused = false;
	/**
	 * Style last applied to the motorbike top bar. Because it starts at day style, a day
	 * recommendation causes no repaint until the style has changed at least once.
	 */
	private NK_MapStyle mOldMapStyle = NK_MapStyle.STYLE_DAY;

	/**
	 * Recolours the top bar only for the motorbike profile, and only when the recommended style
	 * differs from mOldMapStyle, so repeated calls with the same style do nothing. Day gives a
	 * white background with black icons. Any other style gives the dark-gray background with white
	 * icons. Views that are missing from the layout are skipped.
	 */
	private void checkTopBarColours(NK_MapStyle recommendedStyle) {
		if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE && mOldMapStyle != recommendedStyle) {

			// top bar wrapper holding the home and microphone buttons
			LinearLayout topBarWrapper = (LinearLayout) getActivity().findViewById(R.id.fast_access);
			
			mOldMapStyle = recommendedStyle;
			
			// set backgrounds to white for day style
			final int backgroundColour = mOldMapStyle == NK_MapStyle.STYLE_DAY ? Color.WHITE : getResources().getColor(R.color.background_dark_gray); 
			
			// set icons to black for day style
			final int iconColour = mOldMapStyle == NK_MapStyle.STYLE_DAY ? Color.BLACK : Color.WHITE;
			
			ImageButton goHome = (ImageButton) getActivity().findViewById(R.id.go_home);
			if (goHome != null) {
				goHome.setImageTintList(ColorStateList.valueOf(iconColour));
				goHome.refreshDrawableState();
				goHome.invalidate();
			}

			ImageButton micButton = (ImageButton) getActivity().findViewById(R.id.microphone);
			if (micButton != null) {
				micButton.setImageTintList(ColorStateList.valueOf(iconColour));
				micButton.refreshDrawableState();
				micButton.invalidate();
			}

			// change color of background wrapper
			if (topBarWrapper != null) {
				topBarWrapper.setBackgroundColor(backgroundColour);
				topBarWrapper.invalidate();
			}
		}
	}

  // on create

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mApp = (NaviApp) getActivity().getApplication();
		// Feature flags are read from the kernel's product information once, here.
		// isRealityScannerActivated and the report-icon checks still call supports() each time
		// they run.
		mNaviKernel = mApp.getKernel();
		mProductInfo = mNaviKernel.getProductInformation();

		mIsTrafficSupported = mProductInfo.supports("LIVE_TRAFFIC");
		mSpeedLimitActivated = mProductInfo.supports("SPEED_WARNER");
		isRoadSignsFeatureAvailable = mApp.isRoadSignsSupported();

		// reload data from existing instance
		
		if (savedInstanceState != null) {
		  // Restores whether the reality scanner was already started, and the autozoom baseline.
		  // When the scanner key is missing the flag is forced to false. When the resolution key
		  // is missing, the -1 sentinel stays.
		  if (savedInstanceState.containsKey(EXTRA_REALITY_SCANNER_SHOUD_NOT_RESTART)) {
  		  startedRealityScanner = savedInstanceState.getBoolean(EXTRA_REALITY_SCANNER_SHOUD_NOT_RESTART);
		  }
		  else {
        startedRealityScanner = false;
      }
		  
		  if (savedInstanceState.containsKey("initial_resolution")) {
  		  mInitialResolution = savedInstanceState.getFloat("initial_resolution");
		  }
		}
		
		// Built on every create with the feature-not-activated message. The subscription check
		// further down rebuilds it with the same extras, but only for two app package variants.
		confirmActivityTrialExpired = new Intent(getActivity(), ConfirmScreen.class);
		confirmActivityTrialExpired.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
		confirmActivityTrialExpired.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
		confirmActivityTrialExpired.putExtra("cancelable", true);
		
		rsOptionActivated = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("rs_pref", false);
		mSafetyCamUtil = SafetyCamManager.getInstance(((NaviApp) getActivity().getApplication()));
		mCurrCountryCode = ((NaviApp) getActivity().getApplication()).getCountryCode();
		mSafetyCamUtil.setCountryCode(mCurrCountryCode);

		mInstallPrefs = getActivity().getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
		mNaviPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Listening on the install preferences lets a change of the speed_cams key refresh the
		// report icon. onDestroy removes this registration.
		mInstallPrefs.registerOnSharedPreferenceChangeListener(mOnPreferenceChangedListener);

		mApp.applyStreetNames3d(mProductInfo, mNaviPreferences);

		// get the value from our menu options
		if (getActivity().getIntent().getIntExtra("start_pwt", 0) > 0) {
			pwtActive = true;
		} else {
			pwtActive = false;
		}

		DisplayMetrics dm = new DisplayMetrics();
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		orientation = getResources().getConfiguration().orientation;
		d.getMetrics(dm);
		dpi = dm.densityDpi;
		// dpi, orientation and the xlarge flag are captured once here. Later they choose the
		// cockpit background images in initAH, initOffRoad and initStatistics.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			isXlarge = true;
		}

		// Starting reference for the traffic-alert distance and time check in mUpdatePosition. It
		// may be null, in which case the first handled position becomes the reference.
		referencePosition = ((NaviApp) getActivity().getApplication()).getKernel().getGpsReceiver().getLastPosition();
		mIsPedestrian = NaviApp.isPedestrian();
		unitFormatter = DistanceFormatter.getInstance(getActivity().getApplicationContext());

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensorRotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		sensorOrientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		rotationSensorEventListener = new RotationSensorListener();

		orientationSensorEventListener = new OrientationListener(getActivity(), this);
		// The rotation-vector and orientation listeners are registered now and again in onResume,
		// and onPause and onStop unregister them. The linear acceleration sensor is only looked up
		// here; it is registered later, and only for the cockpit.
		sensorManager.registerListener(rotationSensorEventListener, sensorRotation, SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(orientationSensorEventListener, sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);

		// linear acceleration
		sensorLinearAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		// Connectivity broadcasts go through mNetworkStateReceiver to the handler. onDestroy
		// unregisters the receiver and ignores any exception from that call.
		getActivity().registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		mPhoneStateListener = new CallStateListener();
		// The telephony manager is obtained only when call permission and telephony are both
		// present. Otherwise it stays null, and onStart and onDestroy skip call-state listening.
		if (mApp.hasCallPermission()) {
			if (mApp.hasTelephony()) {
				mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			}
		}

		mAudioController = new SoundPlayer(mNaviKernel, mNaviPreferences);
		mAudioController.setCallback(new SoundPlayer.SoundCallback() {
			@Override
			public void onSoundPlayed() {
			}
		});

		// From here on the kernel's GPS receiver calls mPositionListener. onPause detaches it and
		// onResume attaches it again.
		mNaviKernel.getGpsReceiver().attachListener(mPositionListener);
		
		// For one app package variant, a product that supports the basic level but not the starter
		// level marks the user as non-operator. It also prepares the confirm screen that the
		// route-profile menu entry then opens.
		if (NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_orange_at")) {
		  if (((NaviApp) getActivity().getApplication()).getKernel().getProductInformation().supports("SELECT_BASIC") && 
		    !((NaviApp) getActivity().getApplication()).getKernel().getProductInformation().supports("SELECT_STARTER")) {
		    isNonOperatorUser = true;
        confirmActivityNonOperator = new Intent(getActivity(), ConfirmScreen.class);
        confirmActivityNonOperator.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
        confirmActivityNonOperator.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
        confirmActivityNonOperator.putExtra("cancelable", true);
		 }
		}
		
		// For two package variants the subscription state comes from MainMenuActivity. If the
		// subscription has expired, the trial-expired intent is rebuilt, and hasTrialExpired makes
		// later menu choices show it.
		if (NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_orange_at")
				|| "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage())) {
			MainMenuActivity mainMenuActivity = (MainMenuActivity) getActivity();
			hasTrialExpired = MainMenuActivity.isSubscriptionExpired(getActivity());
			if(hasTrialExpired){
				confirmActivityTrialExpired = new Intent(getActivity(), ConfirmScreen.class);
				confirmActivityTrialExpired.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
				confirmActivityTrialExpired.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
				confirmActivityTrialExpired.putExtra("cancelable", true);
			}
		}

		// The two-year expiry flag comes only from the fragment arguments. Without arguments it
		// keeps its earlier static value.
		Bundle args = getArguments();
		if (args != null) {
			hadExpired2Years = args.getBoolean("had_expired_2_years", false);
		}
	}

  // on create view
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.show_map, container, false);

		mSpeedText = (TextView) rootView.findViewById(R.id.speed_text);
		mDestinationText = (TextView) rootView.findViewById(R.id.bottom_text);

		GuidanceBarView gb = (GuidanceBarView) rootView.findViewById(R.id.guidance_bar_view);
		gb.setDisableClickListener(true);
		
		int resIcon;
		// European-style signs, and Mexico as an exception, use the EU speed-info icon. Every
		// other case uses the US icon, and below it also gets extra top padding for the limit
		// text. The icon's height is later passed to SpeedLimitChecker when road signs are drawn.
		if (SpeedLimitChecker.isEuropeanSignStyle()
				|| "MEX".equalsIgnoreCase(mApp.getCountryCode())) {
			// get eu speed Info icon
			resIcon = R.drawable.pct_speedinfo_eu;
		} else {
			// get usa speed Info icon
			resIcon = R.drawable.pct_speedinfo_usa;
		}

		mSpeedInfo = (ImageView) rootView.findViewById(R.id.speed_info);
		// mConsumingEventListener swallows touches on the sign icons, so they do not fall through
		// to the map.
		mSpeedInfo.setOnTouchListener(mConsumingEventListener);
		mSpeedInfo.setImageResource(resIcon);

		mSpecialSpeedLimitIcon = (ImageView) rootView.findViewById(R.id.road_info);
		mSpecialSpeedLimitIcon.setOnTouchListener(mConsumingEventListener);

		mAlert = (ImageView) rootView.findViewById(R.id.alert);
		mAlert.setOnTouchListener(mConsumingEventListener);

		mSpeedLimitSignText = (TextView) rootView.findViewById(R.id.speed_limit_sign_text);
		if (!SpeedLimitChecker.isEuropeanSignStyle() && !"MEX".equalsIgnoreCase(mApp.getCountryCode())) {
			int paddingTopUs = getResources().getDimensionPixelSize(R.dimen.speed_limit_text_padding_top_us);
			mSpeedLimitSignText.setPadding(0, paddingTopUs, 0, 0);
		}

		mFirstRoadSignSlot = (ImageView) rootView.findViewById(R.id.road_sign_imv);
		mSecondRoadSignSlot = (ImageView) rootView.findViewById(R.id.road_sign_second_imv);

		mSpeedLimitIconHeight = DensityHelper.getDrawableHeight(resIcon, getResources());

		// The map child fragment must be set up before the cockpit, because initCommonPwtFeatures
		// pauses its drawing.
		initMapFragment();

		mCompassView = (ImageView) rootView.findViewById(R.id.compass_sm);
		// powertool stuff
		if (pwtActive) {
			initPowerTools();
		}
		// Registration checks StatisticsState.mode, which initPowerTools has just set to the
		// artificial horizon if it was null. The sensor therefore goes live only for panels that
		// use it.
		if (pwtActive) {
			registerLinearAccelerationSensor();
		}
		// Pedestrians get no report button, a compass unless the cockpit is open, a
		// device-orientation listener that feeds getDevOrientation, and hidden traffic on the map.
		// Other profiles get the report button unless isReportIconHidden rules it out.
		if (mIsPedestrian) {
			hideSpeedCamReport(rootView);
			if(!pwtActive){
				displayCompass();
			}
			myOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int orientation) {
					if (orientation >= 0) {
						mDevOrientation = orientation;
					}
				}
			};
			if (myOrientationEventListener != null) {
				if (myOrientationEventListener.canDetectOrientation()) {
					myOrientationEventListener.enable();
				}
			}
			
			((NaviApp) getActivity().getApplication()).enableTrafficHide(mMapFragment);
		}
		else if(isReportIconHidden()) {
			hideSpeedCamReport(rootView);
		} 
		else {
			// show report speed cam button
			initSpeedCamReport(rootView);
			updateReportSpeedcamType(mCurrCountryCode);
		}

		// The autozoom button exists only outside the cockpit. Pressing it re-centres and zooms
		// the map, restores the resolution saved in mInitialResolution, redraws, hides the button
		// and refreshes the scale.
		if (!pwtActive) {
			mAutozoomView = (ImageView) rootView.findViewById(R.id.autozoom);
			mAutozoomView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNaviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_CENTER_AND_ZOOM);
					mMapFragment.setResolution(mInitialResolution);
					mNaviKernel.getDrawingEngine().redraw();
					toggleAutozoomVisibility(false); 
					updateScale();
				}
			});
		}
		// The reality scanner activation limit is 12.43 for foot and yard units and 20 for every
		// other unit. getRealityScannerActivationSpeedLimit returns it.
		if (mNaviKernel != null) {
			if (mNaviKernel.getSettings().getMeasurementUnit() == NK_MeasurementUnit.UNIT_FOOT) {
				realityScannerActivationSpeedLimit = 12.43;
			} else if (mNaviKernel.getSettings().getMeasurementUnit() == NK_MeasurementUnit.UNIT_YARD) {
				realityScannerActivationSpeedLimit = 12.43;
			} else {
				realityScannerActivationSpeedLimit = 20;
			}
		}
		((OrientationListener) orientationSensorEventListener).start();
		
		// When internet use is not allowed or there is no connection, the report icon starts in
		// its disconnected look rather than waiting for a connectivity broadcast.
		if (!((NaviApp) getActivity().getApplication()).useInternet()
				|| !((NaviApp) getActivity().getApplication()).isNetworkConnected()) {
			updateSpeedCamReportIcon(NetworkInfo.State.DISCONNECTED);
		}
		
		
		
		// The motorbike profile hides the guidance bar and the tab shadow. checkTopBarColours
		// later restyles its top bar.
		if (NaviApp.getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
		    // hide guidance bar view
		    rootView.findViewById(R.id.guidance_bar_view).setVisibility(View.GONE);
	      // hide tab shadow
	      rootView.findViewById(R.id.tab_shadow).setVisibility(View.GONE);
		  }
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Looks up the NaviMapFragment declared in the inflated layout, so it must run after
	 * inflation. It wires resolution and size callbacks that drive the autozoom button and the
	 * scale. Outside the cockpit it also installs a touch listener that can open
	 * ScrollingMapActivity.
	 */
	private void initMapFragment() {
		mMapFragment = (NaviMapFragment)getChildFragmentManager().findFragmentById(R.id.map_fragment);
		mMapFragment.initCommonParams(mNaviKernel, ((NaviApp) getActivity().getApplication()).getLastCoordinates(), 1);
		mMapFragment.setOnResolutionChangedListener(new NaviMapFragment.OnResolutionChangedListener() {
			
			@Override
			public void onResolutionChanged(float resolution) {
			    if (!pwtActive) {
			    	// Resolutions are compared to two decimals by truncating resolution times 100.
			    	// For example, 1.234 and 1.239 both give 123 and count as unchanged. A -1
			    	// baseline always hides the button.
			    	if (mInitialResolution != -1 && (int)(resolution * 100) != (int)(mInitialResolution * 100)) {
			    		toggleAutozoomVisibility(true);
			    	} else {
			    		toggleAutozoomVisibility(false);
			    	}
			    }
				
				if ((mScaleView != null) && mScaleView.isShown()) {
					updateScale();
				}								
			}
		});

		mMapFragment.setOnMapSizeChangedListener(new NaviMapFragment.MapSizeChangedListener() {
			
			@Override
			public void onMapSizeChanged(int w, int h) {
				// A new map size refreshes the tracker's display mode. Outside the cockpit it also
				// re-decides whether the scale is shown and updates the scale text.
				PositionTracker.getInstance().refreshDisplayMode();

				if (!pwtActive) {
					displayScale();
					updateScale();
				} 
			}
		});
	
		if (!pwtActive) {
			mMapFragment.setOnTouchListener(new MapTouchListener(mNaviKernel, 1) {
				@Override
			  public boolean onTouch(View v, MotionEvent event) {
					boolean result;
          // On a finger-down while the autozoom button is hidden, the current resolution becomes
          // the baseline, so a later zoom by the user makes the button appear. Touches while the
          // button is visible keep the old baseline.
          if (event.getAction() == MotionEvent.ACTION_DOWN && mAutozoomView.isShown()== false) {
				    	mInitialResolution = mMapFragment.getResolution();
				    	result = super.onTouch(v, event);
				  } else {
				    result = super.onTouch(v, event);
				  }
						
					return result;
				}
			});

			mMapFragment.getMapTouchListener().setContext(getActivity());
			Intent scrollingMapActivityIntent = new Intent(getActivity(), ScrollingMapActivity.class);
			mMapFragment.getMapTouchListener().setIntent(scrollingMapActivityIntent);
	
		} else {
			// In cockpit mode the map takes no touch input.
			mMapFragment.setOnTouchListener(null);
		}

	}
	
	// on create menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.navigation_menu, menu);

		menu.findItem(R.id.menu_poi_on_route).setVisible(false);
		menu.findItem(R.id.menu_routing).setVisible(false);

		// Traffic is offered only for non-pedestrian, non-bicycle profiles that have the
		// LIVE_TRAFFIC feature. The cockpit entry follows the COCKPIT feature.
		if (mIsPedestrian || NaviApp.isBicycleProfile() || !mIsTrafficSupported) {
			menu.findItem(R.id.menu_traffic).setVisible(false);
		} else {
			menu.findItem(R.id.menu_traffic).setVisible(true);
		}
		menu.findItem(R.id.menu_cockpit).setVisible(mProductInfo.supports("COCKPIT"));
		menu.findItem(R.id.menu_settings).setVisible(true);
		menu.findItem(R.id.menu_route_profile).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Re-evaluated before each display, so parking follows the current country code and the
		// parking switch.
		menu.findItem(R.id.menu_parking).setVisible(mApp.isInCommaList(mApp.getCountryCode()) && NaviApp.isParkingEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean stillHandled = true;
		switch (item.getItemId()) {

		// Each matched case starts its screen and returns true. Unmatched ids go to
		// CommonMapMenuHelper, and its answer is returned.
		case R.id.menu_cockpit:
			intent = new Intent(getActivity(), ShowMapActivity.class);
			// open the power tools
			intent.putExtra("start_pwt", 1);
			startActivity(intent);
			break;
		case R.id.menu_parking:
			ParkingHelper.showParking(mApp, getActivity(), null, mApp.findLocation(mApp
					.getLastCoordinates()));
			break;

		case R.id.menu_route_profile:
			Intent routeProfileIntent = new Intent(getActivity(), RouteProfileActivity.class);
			// Checks the two-year expiry flag, the non-operator flag and the trial flag in that
			// order. It starts the confirm intent of the first one that is set, or the
			// route-profile screen when none is set.
			if (hadExpired2Years) {
				startActivity(confirmActivity);
			} else if (isNonOperatorUser) {
			    startActivity(confirmActivityNonOperator);
			} else if (hasTrialExpired) {
                startActivity(confirmActivityTrialExpired);
            } else {
              startActivity(routeProfileIntent);
            }
     
			if ("com.rentatec.navigator_select_orange_at".equalsIgnoreCase(NaviApp.getAppPackage())
	    			|| "com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {
				if (MainMenuActivity.isSubscriptionExpired(getActivity())) {
					startActivity(confirmActivityTrialExpired);
				} else {
					startActivity(routeProfileIntent);
				}
			} else {
				startActivity(routeProfileIntent);
			}
			break;
		case R.id.menu_store_position:
			intent = new Intent(getActivity(), GpsInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_traffic:
			intent = new Intent(getActivity(), ShowTrafficActivity.class);
			intent.setAction("android.intent.action.rentatec.ACTION_SHOW_TRAFFIC_GENERAL");
			// Started for a result with REQ_CODE_TRAFFICLIST. When it returns, onActivityResult
			// only resets the autozoom state, unless the result code is -10.
			startActivityForResult(intent, REQ_CODE_TRAFFICLIST);
			break;

		default:
			stillHandled = CommonMapMenuHelper.handleMenuItem(item, getActivity(), null, null);
		}
		return stillHandled;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    // Every returning screen clears the autozoom baseline and hides the button.
    mInitialResolution = -1f;
    toggleAutozoomVisibility(false);

		// 1 - SpeedCams
		if (requestCode == 1) {
			NK_IPoiCatalog poiCat = mApp.getKernel().getPoiCatalog();
			SharedPreferences.Editor editor = mInstallPrefs.edit();
			if (resultCode == 1) {
				// SpeedCams are ON
				editor.putBoolean("speed_cams", true);

				for (Integer catid : SafetyCamCategories.SAFETY_CAM_CATEGORIES) {
					NK_IPoiCategory cat = poiCat.getCategory(catid);
					// Make visible current POIs
					if (cat != null) {
						NK_PoicatSupplier supplier = cat.getSupplier();
						// A live-warner category is made visible only when the live warner is
						// purchased. Each category that is shown is also removed from
						// hiddenCategoryIds, so the hidden list matches the visibility.
						if ((supplier != NK_PoicatSupplier.SUPPLIER_LIVE_WARNER)
								|| SafetyCamManager.getInstance(mApp).isLiveWarnerPurchased()) {
							cat.setVisibility(NK_Visibility.VISIBILITY_TRUE);
							SafetyCamCategories.hiddenCategoryIds.remove(Integer.valueOf(cat.getIdentifier()));
						}
					}
				}

			} else if (resultCode == 0 || resultCode == 2) {
				// SpeedCams are OFF
				editor.putBoolean("speed_cams", false);
				for (Integer catid : SafetyCamCategories.SAFETY_CAM_CATEGORIES) {
					NK_IPoiCategory cat = poiCat.getCategory(catid);
					// Make currently visible POI not visible
					if (cat != null) {
						cat.setVisibility(NK_Visibility.VISIBILITY_FALSE);
						SafetyCamCategories.markHidden(cat.getIdentifier());
					}
				}
				if (resultCode == 2) {
					editor.putBoolean("speed_cams_uninstalled", true);
				}
			}
			editor.apply();
			((NaviApp) getActivity().getApplication()).onSettingsChanged("Safety Cam setting changed");
		}
		if (requestCode == REQ_CODE_REALITY_SCANNER && resultCode == Activity.RESULT_OK && data != null) {
			startedRealityScanner = data.getBooleanExtra(EXTRA_REALITY_SCANNER_SHOUD_NOT_RESTART, false);
		}

		// A -10 result from any child screen is passed up: the activity finishes with the same
		// code.
		if (resultCode == -10) {
			getActivity().setResult(-10);
			getActivity().finish();

		}

	}

	/**
	 * Kernel GPS callbacks. Camera and position events are forwarded through myHandler, and
	 * positions also through runOnUiThread, so view work is done there rather than inside the
	 * callback.
	 */
	private final NK_IPositionListener mPositionListener = new NK_IPositionListener() {

		@Override
		public void curveDetected(NK_ICurveInfo arg0) {
			// a curve ahead: the speed is to be watched
			mAudioController.playWatchSpeed();
		}

		public boolean synchronize(int arg0) {
			return false;
		}

		public void speedCameraDetected(NK_ISpeedCamera camera) {
			// A camera is dropped only when the speed_cams preference is off and the live warner
			// is also inactive; either one being on lets it through. Pedestrians never get camera
			// messages.
			boolean liveSafetyCamsEnabled = mInstallPrefs.getBoolean("speed_cams", true);
			Log.d(TAG, "speedCam detected");

			if (!liveSafetyCamsEnabled && !mSafetyCamUtil.isLiveWarnerActive()) {
				return;
			}
			if (!NaviApp.isPedestrian()) {
				myHandler.obtainMessage(ID_SPEEDCAM_UPDATED, camera).sendToTarget();
			}

		}

		public void positionUpdated(NK_IPosition ipos) {
			// The position is stored under the fragment's lock before both hand-offs, so
			// mUpdatePosition reads this position or a newer one.
			synchronized (ShowMapFragment.this) {
				mCurrentPosition = ipos;
			}
			getActivity().runOnUiThread(mUpdatePosition);
			myHandler.obtainMessage(ID_POSITION_UPDATED, ipos).sendToTarget();

		}

	};

	/**
	 * Created without a Looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment. Every message id handled here is sent by a listener in this class.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_POSITION_UPDATED: {
				// Each position only clears a remembered camera whose distance has become invalid;
				// nothing is shown here.
				updateCurrentSpeedCam();
			}
				break;
			
			case ID_NETWORK_STATE_CHANGED: {
				// Network changes reach the report icon only while reporting is enabled. Otherwise
				// mNetworkState keeps its last value.
				if (mSafetyCamUtil.isReportingEnabled()) {
					NetworkInfo.State state = (NetworkInfo.State) msg.obj;
					updateSpeedCamReportIcon(state);
				}
				
				
			}
				break;
			case ID_SPEEDCAM_UPDATED: {
				showSpeedCamera((NK_ISpeedCamera) msg.obj);

			}
				break;
			case ID_NEW_ROAD_SIGNS_DETECTED: {
				// The last argument tells SpeedLimitChecker whether the speed-info icon is
				// currently hidden.
				SpeedLimitChecker.showRoadSigns(getActivity(), (NK_IDrawingResult) msg.obj, mFirstRoadSignSlot, mSecondRoadSignSlot,
						mSpeedLimitIconHeight, !mSpeedInfo.isShown());
			}
				break;
			default:
				break;
			}
		}
	};

	private OrientationEventListener myOrientationEventListener;

	@Override
	public boolean isRealityScannerActivated() {
		// Needs the AR pedestrian feature, the rs_pref option (re-read in onResume) and a closed
		// cockpit.
		return mProductInfo.supports("AR_PEDESTRIAN_NAVIGATION")
				&& rsOptionActivated
				&& !pwtActive;
	}

	@Override
	public boolean isPositionAvailable() {
		// True once the first position with a live GPS signal has been handled and the signal is
		// still there. It is also true whenever the GPS provider has last-known coordinates, even
		// without a signal.
		return (checkIfGPSpositionRetrieved && mIsGpsSignalAvailable)
				|| ((NaviApp) getActivity().getApplication()).getGpsProvider().getLastKnownCoordinates() != null;
	}

	@Override
	public boolean isSupportedDevice() {
		// Two device models are excluded by model string; every other device counts as supported.
		return !"GT-P1000".equalsIgnoreCase(deviceModel) && !"GT-P1000T".equalsIgnoreCase(deviceModel);
	}

	@Override
	public void updatePowerToolsMapView(float degree) {
		// This method and rotateCompass both build a rotation from the previous angle to the new
		// one and then remember the new angle. They share mPrevRotationDegCompass, so whichever
		// runs next starts from the last angle drawn by either of them.
		mRotateAnimation = AnimationFactory.createRotation(degree,
				mPrevRotationDegCompass);
		mPrevRotationDegCompass = degree;
		if (mPwtCompass != null) {
			mPwtCompass.startAnimation(mRotateAnimation);
		}
	}

	@Override
	public void rotateCompass(float degCompass) {
		mRotateAnimation = AnimationFactory.createRotation(degCompass,
				mPrevRotationDegCompass);
		mPrevRotationDegCompass = degCompass;
		if (mCompassView != null) {
			mCompassView.startAnimation(mRotateAnimation);
		}
	}

	@Override
	public boolean isRealityScannerStarted() {

		return startedRealityScanner;
	}

	@Override
	public NK_IPosition getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public void onRealityScannerStarter(boolean b) {
		startedRealityScanner = true;
	}

	private double realityScannerActivationSpeedLimit = 20;

	@Override
	public double getRealityScannerActivationSpeedLimit() {
		return realityScannerActivationSpeedLimit;
	}

	@Override
	public boolean isPwtActive() {
		return pwtActive;
	}

	@Override
	public boolean isPedestrian() {
		return mIsPedestrian;
	}

	@Override
	public int getDevOrientation() {
		return mDevOrientation;
	}
	
	/**
	 * Lets the orientation listener remove itself from the same SensorManager it was registered
	 * with.
	 */
	@Override
	public void unregisterListener(OrientationListener listener) {
		sensorManager.unregisterListener(listener);
	}

    /**
     * Shows the artificial-horizon panel and loads its portrait or landscape background and its
     * horizon disc through BitmapCache. The speed and distance fields are re-pointed at this
     * panel's views, so updatePowerTools writes here while this mode is active.
     */
    private void initAH() {
        int density = dpi;

        mPwtCompass = (ImageView) getView().findViewById(R.id.pwt_ah_compass);

        View layout = getView().findViewById(R.id.pwtAh);
        if (null != layout) {
            showViews(layout);
        }

        ImageView bk_img = (ImageView) getView().findViewById(R.id.backDec);
        String backDecPth = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          backDecPth = BitmapCache.getImagePath("back_cockpit.gmn", dpi, isXlarge);

            // The density used for the horizon disc is at least 240. In landscape, dpi itself is
            // also raised to 240, so the landscape background is looked up at 240 or more.
            if (density <= 240)
                density = 240;
        } else {
            if (density <= 240) {
                density = 240;
                dpi = 240;
            }

          backDecPth = BitmapCache.getImagePath("back_cockpit_land.gmn", dpi, isXlarge);
        }

        int SAMPLE_SIZE = 1;
        // Images are decoded at sample size 2 when dpi is 240 or more on a screen that is not
        // xlarge, for example dpi 320 on a normal screen. All other cases use full size.
        if (dpi >= 240 && !isXlarge) {
            SAMPLE_SIZE = 2;
        }
        
        BitmapCache.getInstance().load(backDecPth, bk_img, SAMPLE_SIZE, mProgressView);

      mBackgroudScheibe = getView().findViewById(R.id.horizon_scheibe);
      backDecPth = BitmapCache.getImagePath("horizon_scheibe.gmn", density, isXlarge);
      BitmapCache.getInstance()
            .load(backDecPth, mBackgroudScheibe, 1, mProgressView);
        mHorizon = getView().findViewById(R.id.needle);

        mPowerToolSpeed = (TextView) getView().findViewById(R.id.pwt_speed);
        mPowerToolDistance = (TextView) getView().findViewById(R.id.pwt_distance);
        mPowerToolResetDistance = (Button) getView().findViewById(R.id.reset_dist);
        
        NK_MeasurementUnit unit = mNaviKernel.getSettings().getMeasurementUnit();
        mPowerToolSpeed.setTypeface(digitalTypeface);
        mPowerToolSpeed.setText(unitFormatter.formatSpeedValue(unit, 0));
        mPowerToolDistance.setTypeface(digitalTypeface);
        mPowerToolDistance.setText(unitFormatter.formatDistance(unit, unitFormatter.convertDistance(StatisticsState.distance, unit)));

        mPowerToolResetDistance.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mResetDist = true;
            }
        });
    }

  /**
   * Moves the cockpit to the previous panel: off-road to horizon, statistics to off-road, map view
   * to statistics, and horizon to map view, the reverse of togglePwtViewRight. displayPwtData is
   * false while a panel's views are set up, so position updates skip updatePowerTools. The mode is
   * set before sensors are registered, because registration checks the mode.
   */
  public void togglePwtViewLeft(ScreenMode mode) {
        switch (mode) {
            case OFF_ROAD:
                View layout = getView().findViewById(R.id.pwtOffRoad);
                if (null != layout) {
                    layout.setWillNotCacheDrawing(true);
                    layout.setVisibility(View.GONE);
                }
                displayPwtData = false;

                initAH();

                displayPwtData = true;
            StatisticsState.mode = ScreenMode.ARTIFICIAL_HORIZON;
                registerLinearAccelerationSensor();
                break;

            case STATISTICS:
                layout = getView().findViewById(R.id.pwtStatistics);
                if (null != layout) {
                    layout.setWillNotCacheDrawing(true);
                    layout.setVisibility(View.GONE);
                }
                displayPwtData = false;

                initOffRoad();

                displayPwtData = true;
            StatisticsState.mode = ScreenMode.OFF_ROAD;
                registerLinearAccelerationSensor();
                registerOrientationSensor();
                break;

            // Leaving the map panel drops the rotation and orientation listeners, and map drawing
            // is paused while statistics is shown.
            case MAP_VIEW:
                if (null != sensorManager) {
                    sensorManager.unregisterListener(rotationSensorEventListener);
                    sensorManager.unregisterListener(orientationSensorEventListener);
                }

                layout = getView().findViewById(R.id.pwt_map_view);
                if (null != layout) {
                    layout.setWillNotCacheDrawing(true);
                    layout.setVisibility(View.GONE);
                }
                displayPwtData = false;
                initStatistics();
                displayPwtData = true;
            StatisticsState.mode = ScreenMode.STATISTICS;

                mMapFragment.pauseDrawing();
                break;

            // Leaving the horizon stops the acceleration listener that animates it. initMapView
            // then registers rotation and orientation again.
            case ARTIFICIAL_HORIZON:
                displayPwtData = false;
                if (null != sensorManager) {
                    sensorManager.unregisterListener(sensorLinearAccelerationEventListener);
                }
                layout = getView().findViewById(R.id.pwtAh);
                if (null != layout) {
                    layout.setWillNotCacheDrawing(true);
                    layout.setVisibility(View.GONE);
                }
                initMapView();
                displayPwtData = true;
            StatisticsState.mode = ScreenMode.MAP_VIEW;
                break;

            default:
                break;
        }

    }

  /**
   * Moves to the next panel: horizon to off-road, off-road to statistics, statistics to map view,
   * and map view to horizon. Stored animation objects are dropped when a panel that used them is
   * left.
   */
  public void togglePwtViewRight(ScreenMode mode) {
        switch (mode) {
            case OFF_ROAD:
                // off
                displayPwtData = false;
                if (null != sensorManager) {
                    sensorManager.unregisterListener(rotationSensorEventListener);
                    sensorManager.unregisterListener(orientationSensorEventListener);
                }

                View layout = getView().findViewById(R.id.pwtOffRoad);
                if (null != layout) {
                    layout.setVisibility(View.GONE);
                    layout.setWillNotCacheDrawing(true);
                }
                registerLinearAccelerationSensor();
                mTranslateAnimation = null;
                mRotateAnimationPitch = null;
                mRotateAnimation = null;
            StatisticsState.mode = ScreenMode.STATISTICS;
                initStatistics();
                displayPwtData = true;
                break;

            case STATISTICS:
                if (null != sensorManager)
                    sensorManager.unregisterListener(sensorLinearAccelerationEventListener);
                layout = getView().findViewById(R.id.pwtStatistics);
                if (null != layout) {
                    layout.setWillNotCacheDrawing(true);
                    layout.setVisibility(View.GONE);
                }
                displayPwtData = false;

                initMapView();

                displayPwtData = true;
            StatisticsState.mode = ScreenMode.MAP_VIEW;
                registerOrientationSensor();
                break;

            case MAP_VIEW:
                layout = getView().findViewById(R.id.pwt_map_view);
                mRotateAnimation = null;
                if (null != layout) {
                    layout.setWillNotCacheDrawing(true);
                    layout.setVisibility(View.GONE);
                }
                initAH();

                displayPwtData = true;
            StatisticsState.mode = ScreenMode.ARTIFICIAL_HORIZON;
                registerLinearAccelerationSensor();

                mMapFragment.pauseDrawing();
                break;

            case ARTIFICIAL_HORIZON:
                if (null != sensorManager) {
                    sensorManager.unregisterListener(sensorLinearAccelerationEventListener);
                }
                layout = getView().findViewById(R.id.pwtAh);
                if (null != layout) {
                    layout.setVisibility(View.GONE);
                    layout.setWillNotCacheDrawing(true);
                }
                registerLinearAccelerationSensor();

                if (null != mTranslateAnimation) {
                    mTranslateAnimation = null;
                }

                if (null != mRotateAnimation) {
                    mRotateAnimation = null;
                }

                displayPwtData = false;

                initOffRoad();

                StatisticsState.mode = ScreenMode.OFF_ROAD;
                displayPwtData = true;
                break;

            default:
                break;
        }
    }

	/**
	 * Releases what onCreate and later steps attached: the GPS listener, call-state listening, the
	 * road-sign drawing listener, the network receiver, the device-orientation listener, the
	 * preference listener, the sound player and the orientation listener. With the cockpit on, it
	 * also stops the timer, deletes the statistics file and empties the chart lists.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mNaviKernel.getGpsReceiver().detachListener(mPositionListener);
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
		if (isRoadSignsFeatureAvailable) {
			mNaviKernel.getDrawingEngine().detachListener(NK_ImageType.IMAGE_ROAD_SIGNS, mRoadSignsDrawingListener);
			mNaviKernel.getDrawingEngine().getDrawingOptions().setVisibility(NK_DisplayElement.ELEMENT_CURVE_WARNER, false);
		}

		if (NaviApp.isArEnabled()) {
		}
		
		try {
			getActivity().unregisterReceiver(mNetworkStateReceiver);
		} catch (Exception e) {
			// ignore
		}
		if (myOrientationEventListener != null) {
			myOrientationEventListener.disable();
		}
		
		if (pwtActive) {
			mHandlerUpdateTimer.removeCallbacks(mUpdateTimeTask);
			new DeleteStatisticsFileTask(getActivity().getApplicationContext()).execute();
			// xValues and yValues are static and shared, so each is cleared under its own monitor.
			synchronized (StatisticsState.xValues) {
				StatisticsState.xValues.clear();
			}
			synchronized (StatisticsState.yValues) {
				StatisticsState.yValues.clear();
			}
		}
		HudController.disconnect();
		HudService.detachHud();
		if (mInstallPrefs != null) {
			mInstallPrefs.unregisterOnSharedPreferenceChangeListener(mOnPreferenceChangedListener);
		}
		mAudioController.release();
		((OrientationListener) orientationSensorEventListener).stop();
		System.gc();
	}
	
	/**
	 * Sets mPaused first so that a queued mUpdatePosition does nothing, then detaches the position
	 * listener and the sensor listeners. The compass animation is cleared when mRotateAnimation is
	 * set. With a ready kernel, NMEA tracking stops when Bluetooth output is on, and road-sign
	 * drawing is detached.
	 */
	@Override
	public void onPause() {
		mPaused = true;
		mNaviKernel.getGpsReceiver().detachListener(mPositionListener);
		
		if (sensorManager != null) {
			sensorManager.unregisterListener(rotationSensorEventListener);
			sensorManager.unregisterListener(orientationSensorEventListener);
			if (mRotateAnimation != null) {
			    mCompassView.clearAnimation();
  				mRotateAnimation = null;
  		}
			if (sensorLinearAccelerationEventListener != null) {
				sensorManager.unregisterListener(sensorLinearAccelerationEventListener);
			}

		}

		if (((NaviApp) getActivity().getApplication()).isKernelReady()) {
			if (((NaviApp) getActivity().getApplication()).isBtOutputEnabled() && GpsNmeaProvider.tracking) {
				((NaviApp) getActivity().getApplication()).getGpsProvider().stopTracking();
			}
			if (isRoadSignsFeatureAvailable) {
				mNaviKernel.getDrawingEngine().detachListener(NK_ImageType.IMAGE_ROAD_SIGNS, mRoadSignsDrawingListener);
				mNaviKernel.getDrawingEngine().getDrawingOptions().setVisibility(NK_DisplayElement.ELEMENT_CURVE_WARNER, false);
			}
		}
		super.onPause();
	}
	
	/**
	 * Mirrors onPause: clears mPaused, attaches the position listener and resets the autozoom
	 * baseline. The rest runs only with a ready kernel. It restarts tracking, re-reads rs_pref and
	 * the profile, registers the sensors again, refreshes unit-dependent cockpit text, reattaches
	 * road-sign drawing and applies the map style to the top bar.
	 */
	@Override
	public void onResume() {
	  // attach listeners
	  super.onResume();
		mPaused = false;
		mNaviKernel.getGpsReceiver().attachListener(mPositionListener);
		mInitialResolution = -1f;
    toggleAutozoomVisibility(false);

		if (((NaviApp) getActivity().getApplication()).isKernelReady()) {
			if (!GpsNmeaProvider.tracking) {
				((NaviApp) getActivity().getApplication()).getGpsProvider().startTracking();
			}
			rsOptionActivated = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("rs_pref", false);
			
			// attach linear acceleration sensor and also rotation sensor
			// used in 2d compass and pwt
			if (sensorManager != null) {
				sensorManager.registerListener(rotationSensorEventListener, sensorRotation, SensorManager.SENSOR_DELAY_NORMAL);
				sensorManager.registerListener(orientationSensorEventListener, sensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
				if (pwtActive) {
					registerLinearAccelerationSensor();
				}
			}
			// The profile may have changed while the screen was paused, so pedestrian mode is read
			// again. Pedestrians lose the speed-limit images and the report button. Other profiles
			// lose the compass and get the report button enabled again after the click that
			// disabled it.
			mIsPedestrian = NaviApp.isPedestrian();
			if (mIsPedestrian) {
				disableSpeedLimitImages();
				hideSpeedCamReport(getView());
				
				if(!pwtActive){
					displayCompass();
				}
			} else {
			    mCompassView.clearAnimation();

				mCompassView.setVisibility(View.GONE);

				if (mReportSpeedCam != null) {
					mReportSpeedCam.setEnabled(true);
				}
				if (isReportIconHidden()) {
					hideSpeedCamReport(getView());
				} else {
					initSpeedCamReport(getView());
				}
			}
			// update the unit formatter, if we have changed the unit system
			unitFormatter = DistanceFormatter.getInstance(getActivity().getApplicationContext());
			((OrientationListener) orientationSensorEventListener).start();
			// Chart scaling and the zeroed speed, average and distance texts are redone in the
			// current unit for the current panel. Every panel except map view keeps map drawing
			// paused.
			if (pwtActive) {
				NK_MeasurementUnit measurementUnit = mNaviKernel.getSettings().getMeasurementUnit();
				ChartFactory.applyUnitScale(measurementUnit, 
						rendererSpeedHeight, rendererOverlay);
				if (StatisticsState.mode != ScreenMode.MAP_VIEW) {
					mPowerToolSpeed.setText(unitFormatter.formatSpeedValue(measurementUnit, 0));
					mMapFragment.pauseDrawing();
				}

				if (StatisticsState.mode == ScreenMode.STATISTICS) {
					mStatisticsAvgSpeed.setText(unitFormatter.formatSpeedValue(measurementUnit, 0));
				}

				if (StatisticsState.mode == ScreenMode.OFF_ROAD
						|| StatisticsState.mode == ScreenMode.ARTIFICIAL_HORIZON) {
					mPowerToolDistance.setText(unitFormatter.formatDistance(measurementUnit, 
							unitFormatter.convertDistance(StatisticsState.distance, measurementUnit)));
				}
			}
			
			// Curve-warner visibility follows the traffic-signs preference. Both road-sign slots
			// start hidden until the next drawing result fills them.
			if (isRoadSignsFeatureAvailable) {
				mNaviKernel.getDrawingEngine().attachListener(NK_ImageType.IMAGE_ROAD_SIGNS, mRoadSignsDrawingListener);
				mNaviKernel.getDrawingEngine().getDrawingOptions().setVisibility(NK_DisplayElement.ELEMENT_CURVE_WARNER,
						PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
								getString(R.string.PREF_KEY_SHOW_TRAFFIC_SIGNS), true));

				mFirstRoadSignSlot.setVisibility(View.GONE);
				mSecondRoadSignSlot.setVisibility(View.GONE);
				
			}
			if (!((NaviApp) getActivity().getApplication()).useInternet()
					|| !((NaviApp) getActivity().getApplication()).isNetworkConnected()) {
				updateSpeedCamReportIcon(NetworkInfo.State.DISCONNECTED);
			}
			mSafetyCamUtil.setCountryCode(mCurrCountryCode);

			// Pedestrian and bicycle profiles hide traffic on the map; all other profiles show it.
			if (mIsPedestrian || NaviApp.isBicycleProfile()) {
        ((NaviApp) getActivity().getApplication()).enableTrafficHide(mMapFragment);
			} else {
        ((NaviApp) getActivity().getApplication()).disableTrafficHide(mMapFragment);
			}	

			getActivity().supportInvalidateOptionsMenu();
			
			checkTopBarColours(mNaviKernel.getDrawingEngine().getDrawingOptions().getMapStyle());
		}
	}
	
	@Override
	public void onStart() {
	  // attach listeners
	  super.onStart();
		// Call-state listening lasts from start until destroy. CallStateListener saves and mutes
		// the navigation audio around calls and restores it afterwards.
		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The autozoom baseline is saved only when it is set, which matches onCreate restoring it
		// only when the key exists.
		outState.putBoolean(EXTRA_REALITY_SCANNER_SHOUD_NOT_RESTART, startedRealityScanner);
		if (mInitialResolution != -1f) {
			outState.putFloat("initial_resolution", mInitialResolution);
		}
	}

	@Override
	public void onStop() {  
	  // detach listeners
		super.onStop();
		// The rotation and orientation sensors are dropped on stop as well as on pause. The
		// cockpit's acceleration listener is only dropped in onPause.
		if (sensorManager != null) {
			sensorManager.unregisterListener(rotationSensorEventListener);
			sensorManager.unregisterListener(orientationSensorEventListener);
		}

		if (!((NaviApp) getActivity().getApplication()).isKernelReady()) {
		}
	}

	private void disableSpeedLimitImages() {
		mSpeedLimitSignText.setVisibility(View.GONE);
		mSpecialSpeedLimitIcon.setVisibility(View.GONE);
		mSpeedInfo.setVisibility(View.GONE);
		mAlert.setVisibility(View.GONE);
	}

	/**
	 * Searches a fresh traffic snapshot for messages within range of the coordinates. When
	 * announce_traffic is anything but "0" (default "1"), it returns true on the first message
	 * whose getDelayMinutes value is at least 5 or is -1. When it is "0", any message counts. Null
	 * coordinates give false.
	 */
	private boolean areFoundTrafficMessages(
			int range, NK_Coordinates coordinates) {
		NK_Radius maxRadius = AltitudeConverter.createRadius(coordinates, range);
		if (null != coordinates) {
			NK_ITrafficManager tm = mNaviKernel.getTrafficManager();
			NK_IObjectArray<NK_ITrafficMessage> messages = tm.getTrafficFilterFactory().createFilter(maxRadius)
					.getTrafficMessages(tm.createTrafficSnapshot());
			String announceTrafficPref = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
					"announce_traffic", "1");
			if (!announceTrafficPref.equalsIgnoreCase("0")) {
				for (int i = 0; i < messages.getCount(); i++) {
					int delay = TrafficUtils.getDelayMinutes(messages.getArrayObject(i).getDelay());
					if (delay >= 5 || delay == -1) {
						return true;
					}
				}
				return false;

			} else {
				if (messages.getCount() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void displayCompass() {
		mCompassView.setVisibility(View.VISIBLE);
	}

	/**
	 * The scale bar shows only for a flat map (perspective angle 0), with a night or day image and
	 * text style; in a tilted view it is hidden. mScaleView stays null until the first flat-map
	 * call, and updateScale and onResolutionChanged check for that.
	 */
	private void displayScale() {
		if (mNaviKernel.getDrawingEngine().getViewControl().getPerspectiveAngle() == 0) {
			mScaleView = (ImageView) getView().findViewById(R.id.scale);
			mScaleValueView = (TextView) getView().findViewById(R.id.scale_value);

			if (mNaviKernel.getDrawingEngine().getDrawingOptions().getMapStyle() == NK_MapStyle.STYLE_NIGHT) {
			  mScaleView.setImageResource(R.drawable.pct_scale_night);
			  mScaleValueView.setTextAppearance(getActivity(), R.style.TextAppearance_Large_Normal);
			}
			else {
			  mScaleView.setImageResource(R.drawable.pct_scale);
			  mScaleValueView.setTextAppearance(getContext(), R.style.TextAppearance_Large_Normal_Black);
			}

			mScaleView.setVisibility(View.VISIBLE);
			mScaleValueView.setVisibility(View.VISIBLE);
		} else {
			if (mScaleView != null && mScaleValueView != null) {
				mScaleView.setVisibility(View.GONE);
				mScaleValueView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pedestrians always hide the icon, and with no activity attached it counts as shown.
	 * Otherwise it shows only when eula_privacy is true and either both traffic-control features
	 * are supported or suppress_report_icon is true. Both preferences default to true. For
	 * example, without the features and with suppress_report_icon false, the icon is hidden.
	 */
	private boolean isReportIconHidden(){
		if (mIsPedestrian) {
			return true;
		}
		FragmentActivity activity = getActivity();
		if(activity == null){
			return false;
		}
		
		boolean hidden = !(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("eula_privacy", true)
				&& (mProductInfo
				.supports("LIVE_MOBILE_TRAFFIC_CONTROLS")
				&& mProductInfo
						.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")
				|| mNaviPreferences.getBoolean(
						"suppress_report_icon", true)));
		return hidden;
	}
	
	/**
	 * Clearing initializedSpeedCamReport lets initSpeedCamReport wire the button again once it is
	 * allowed.
	 */
	private void hideSpeedCamReport(View rootView) {
		rootView.findViewById(R.id.report_speedcam).setVisibility(View.GONE);
		rootView.findViewById(R.id.tv_mal_scout_nr2).setVisibility(View.GONE);

		initializedSpeedCamReport = false;
	}

	private void hideTrafficAlert() {
	  
	  if (mTrafficAlert != null && mTrafficAlert.isShown()) {
	    mTrafficAlert.setVisibility(View.GONE);
	  }
	}
	
	/**
	 * Shared cockpit setup called by initPowerTools. It creates the acceleration array, the
	 * digital font, the left and right panel buttons, the elapsed-time ticker and two stacked
	 * charts in my_plot. Map drawing is paused at the end; initMapView resumes it when the map
	 * panel is chosen.
	 */
	private void initCommonPwtFeatures() {
	  
		linear_acceleration = new float[3];

		digitalTypeface = Typeface.createFromAsset(getActivity().getAssets(), "digital_7.ttf");

		Button switchRight = (Button) getView().findViewById(R.id.switch_right);
		switchRight.setVisibility(View.VISIBLE);

		switchRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePwtViewRight(StatisticsState.mode);
			}
		});

		Button switchLeft = (Button) getView().findViewById(R.id.switch_left);
		switchLeft.setVisibility(View.VISIBLE);

		switchLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePwtViewLeft(StatisticsState.mode);
			}
		});

		mHandlerUpdateTimer = new Handler();
		// While recording, the elapsed-time clock restarts from now, so mUpdateTimeTask adds only
		// the time since this setup to lastSampleTime.
		if (StatisticsState.recording) {
			StatisticsState.lastRouteTime = SystemClock.uptimeMillis();
		}
		mHandlerUpdateTimer.removeCallbacks(mUpdateTimeTask);
		// Removing first leaves a single ticker. The first tick comes after 100 ms, and each tick
		// then reposts itself.
		mHandlerUpdateTimer.postDelayed(mUpdateTimeTask, 100);

		org.achartengine.b.c mDataset = new org.achartengine.b.c();
		org.achartengine.b.c mOverlayDataset = new org.achartengine.b.c();

		pwtSpeedSeries = new org.achartengine.b.d("Speed");
		pwtHeightSeries = new org.achartengine.b.d("Height");
		rendererSpeedHeight = ChartFactory.createAltitudeRenderer();
		rendererOverlay = ChartFactory.createSpeedRenderer();
		ChartFactory.applyUnitScale(mNaviKernel.getSettings().getMeasurementUnit(),
				rendererSpeedHeight, rendererOverlay);

		mDataset.a(pwtSpeedSeries);
		mDataset.a(pwtHeightSeries);
		pwtSpeedSeries.a(0.0, 0.0);

		org.achartengine.b.d speedSeries = new org.achartengine.b.d("Speed");
		org.achartengine.b.d heightSeries = new org.achartengine.b.d("Height");
		mOverlayDataset.a(speedSeries);
		mOverlayDataset.a(heightSeries);
		speedSeries.a(0.0, 0.0);
		heightSeries.a(0.0, 0.0);

		FrameLayout chartOverlayLayout = (FrameLayout) getView().findViewById(R.id.my_plot);

		mChartView = org.achartengine.a_2.a(getActivity(), mDataset, rendererSpeedHeight);
		mChartView.setBackgroundColor(Color.TRANSPARENT);
		chartOverlayLayout.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// the overlay
		mChartView = org.achartengine.a_2.a(getActivity(), mOverlayDataset, rendererOverlay);
		mChartView.setBackgroundColor(Color.TRANSPARENT);
		chartOverlayLayout.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mProgressView = (BackgroundView) getView().findViewById(R.id.layout_progress_view);
		
		if (mMapFragment != null) {
		  mMapFragment.pauseDrawing();
		}

	}

	/**
	 * Map panel: shows it, hides the pedestrian compass, points mPwtCompass at this panel's
	 * compass, registers the rotation and orientation listeners, and resumes map drawing.
	 */
	private void initMapView() {
        View layout = getView().findViewById(R.id.pwt_map_view);
        if (null != layout) {
            showViews(layout);
        }

        if (mIsPedestrian) {
            mCompassView.setVisibility(View.GONE);
        }

        mPwtCompass = (ImageView) getView().findViewById(R.id.compass_map_view);
        registerOrientationSensor();
        if (mMapFragment != null) {
            mMapFragment.resumeDrawing();
        }
    }


	/**
	 * Off-road panel: loads its portrait or landscape background at sample size 2. It re-points
	 * the speed, distance, elevation and compass fields at this panel's views, and wires reset and
	 * calibrate buttons that set flags consumed by later events.
	 */
	private void initOffRoad() {
        View layout = getView().findViewById(R.id.pwtOffRoad);
        if (null != layout) {
            showViews(layout);
        }

        ImageView bk_img = (ImageView) getView().findViewById(R.id.backOffRoad);
        
        String backOffRoadPth = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          backOffRoadPth = NaviApp.getRootDir()
							+ File.separator + SkinPaths.cockpitFolder + "pwt_offroad_back_cockpit.gmn";
        } else {
          backOffRoadPth = NaviApp.getRootDir()
              + File.separator + SkinPaths.cockpitFolder + "pwt_offroad_back_cockpit_land.gmn";
        }

        BitmapCache.getInstance().load(backOffRoadPth, bk_img, 2, mProgressView);

        mOffRoadPitch = (ImageView) getView().findViewById(R.id.offroad_pitch);
        mOffRoadRoll = (ImageView) getView().findViewById(R.id.offroad_roll);
        mPwtCompass = (ImageView) getView().findViewById(R.id.pwt_offroad_compass);
        
        NK_MeasurementUnit unit = mNaviKernel.getSettings().getMeasurementUnit();
        mPowerToolElevation = (TextView) getView().findViewById(R.id.pwt_altitude);
        mPowerToolElevation.setTypeface(digitalTypeface);
        mPowerToolElevation.setText(unitFormatter.formatAltitude(0.0f, unit));

        mPowerToolSpeed = (TextView) getView().findViewById(R.id.pwt_offroad_speed);
        mPowerToolSpeed.setTypeface(digitalTypeface);
        mPowerToolSpeed.setText(unitFormatter.formatSpeedValue(unit, 0));
        
        mPowerToolDistance = (TextView) getView().findViewById(R.id.pwt_offroad_distance);
        mPowerToolDistance.setTypeface(digitalTypeface);
        mPowerToolDistance.setText(unitFormatter.formatDistance(unit, unitFormatter.convertDistance(StatisticsState.distance, unit)));
        
        mPowerToolResetDistance = (Button) getView().findViewById(R.id.pwt_offroad_reset_dist);
        mPowerToolResetDistance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mResetDist = true;
            }
        });
        mPwtCompass = (ImageView) getView().findViewById(R.id.pwt_offroad_compass);

        Button resetDorsiera = (Button) getView().findViewById(R.id.pwt_offroad_cal);
        resetDorsiera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibrateSensors = true;
            }
        });
    }

	/**
	 * Opens the cockpit on the panel stored in the static StatisticsState.mode, defaulting to the
	 * artificial horizon the first time. A new screen therefore resumes the panel chosen last.
	 */
	private void initPowerTools() {
      if (null == StatisticsState.mode) {
          StatisticsState.mode = ScreenMode.ARTIFICIAL_HORIZON;
      }

      initCommonPwtFeatures();
      switch (StatisticsState.mode) {
          case ARTIFICIAL_HORIZON:
              initAH();
              break;

          case OFF_ROAD:
              initOffRoad();
              break;

          case STATISTICS:
              initStatistics();
              break;

          case MAP_VIEW:
              initMapView();
              break;

          default:
              break;
      }

      displayPwtData = true;
  }

	/**
	 * Shows the pending count only when it is positive and there is both a GPS signal and a
	 * network connection; otherwise it shows a fixed text. It relies on mScoutNumberTv, which is
	 * set in initSpeedCamReport.
	 */
	private void updateNumberOfScouts() {
		mScoutNumberTv.setVisibility(View.VISIBLE);
		int numberOfScouts = mApp.getPendingCount();
		if (numberOfScouts > 0 && mIsGpsSignalAvailable
				&& ((NaviApp) getActivity().getApplication()).isNetworkConnected()) {
			mScoutNumberTv.setText(String.valueOf(numberOfScouts));
		} else {
			mScoutNumberTv
					.setText(R.string.TXT_NO_WEATHER_INFO);
		}
	}

	/**
	 * Wires the report button once, while the icon is allowed. With reporting disabled, it hides
	 * the button and the count instead.
	 */
	private void initSpeedCamReport(View rootView) {
		if (!isReportIconHidden()
				&& !initializedSpeedCamReport) {
			mReportSpeedCam = (ImageView) rootView.findViewById(R.id.report_speedcam);

			mScoutNumberTv = (TextView) rootView.findViewById(R.id.tv_mal_scout_nr2);

			if (mSafetyCamUtil.isReportingEnabled()) {

				mReportSpeedCam.setVisibility(View.VISIBLE);
				mScoutNumberTv.setVisibility(View.VISIBLE);

				if (mProductInfo
						.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
					updateNumberOfScouts();
				}

				mReportSpeedCam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click needs both a known network state and a position. The intent then
						// gets show_dialog when the live warner is not purchased, and then
						// gps_unavailable without GPS, or the position when connected, or
						// reporting_unavailable when disconnected. Without state or position, a
						// missing purchase shows the purchase dialog instead. Either way the
						// button is disabled until onResume enables it again.
						if (mNetworkState != null && mCurrentPosition != null) {
							Intent intent = new Intent(getActivity(), ReportSpeedCamActivity.class);
							if (!mSafetyCamUtil.isLiveWarnerPurchased()) {
								intent.putExtra("show_dialog", true);
							}

							if (!mIsGpsSignalAvailable) {
								intent.putExtra("gps_unavailable", false);
							} else if (mNetworkState.equals(NetworkInfo.State.CONNECTED)) {
								intent.putExtra("nk_position", new ParcelableResult(mCurrentPosition));
							} else if (mNetworkState.equals(NetworkInfo.State.DISCONNECTED)) {
								intent.putExtra("reporting_unavailable", false);
							}
							startActivity(intent);
						} else if (!mSafetyCamUtil.isLiveWarnerPurchased()) {
							checkMALInAppPurchasedState();
						}
						mReportSpeedCam.setEnabled(false);
					}
				});

				// A long press with the premium feature opens InfoScreen with request code 1.
				// onActivityResult turns its result into the speed_cams settings.
				mReportSpeedCam.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						if (mProductInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
							Intent intent = new Intent(getActivity(), InfoScreen.class);
							intent.putExtra("title", getString(R.string.TXT_POIWARNER_OPTION_TITLE));
							intent.putExtra("text_message", getString(R.string.TXT_INFO_ADVISE_FLASH_IPHONE));

							intent.putExtra("text_checkbox", getString(R.string.TXT_POIWARNER_OPTION_TITLE));
							intent.putExtra("text_button", getString(R.string.TXT_POIWARNER_UNINSTALL_ANDROID));
							intent.putExtra("text_help_button", getString(R.string.TXT_BTN_HELP));

							intent.putExtra("checkbox_checked", mInstallPrefs.getBoolean("speed_cams", true));
							intent.putExtra("text_confirm", getString(R.string.TXT_POIWARNER_UNINSTALL_CONFIRMATION_ANDROID));
	
							startActivityForResult(intent, 1);
	
						}
						return false;

					}
				});
			} else {
				mReportSpeedCam.setVisibility(View.GONE);
				mScoutNumberTv.setVisibility(View.GONE);

			}

			initializedSpeedCamReport = true;
		}
	}

	/**
	 * Statistics panel: background, speed, elapsed-time and average-speed fields, a reset button
	 * and a time slider. If recording was on, the average is zeroed and recording is switched off.
	 */
	private void initStatistics() {

        View layout = getView().findViewById(R.id.pwtStatistics);
        if (null != layout) {
            showViews(layout);
        }

        String backOffRoadPth = null;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          backOffRoadPth = NaviApp.getRootDir()
              + File.separator + SkinPaths.cockpitFolder + "pwt_offroad_back_cockpit.gmn";
        } else {
          backOffRoadPth = NaviApp.getRootDir()
              + File.separator + SkinPaths.cockpitFolder + "pwt_offroad_back_cockpit_land.gmn";
        }

        BitmapCache.getInstance().load(backOffRoadPth, layout, 2, mProgressView);
 
        NK_MeasurementUnit unit = mNaviKernel.getSettings().getMeasurementUnit();
        mPowerToolSpeed = (TextView) getView().findViewById(R.id.pwt_statistics_speed);
        mPowerToolSpeed.setTypeface(digitalTypeface);
        mPowerToolSpeed.setText(unitFormatter.formatSpeedValue(unit, 0));

        mStatisticsElapsedTime = (TextView) getView().findViewById(R.id.pwt_statistics_avg_time);
        mStatisticsElapsedTime.setTypeface(digitalTypeface);
        mStatisticsElapsedTime.setText(unitFormatter.formatDuration(0L));

        mStatisticsAvgSpeed = (TextView) getView().findViewById(R.id.pwt_statistics_avg_speed);
        mStatisticsAvgSpeed.setTypeface(digitalTypeface);
        if (StatisticsState.recording) {
            mStatisticsAvgSpeed.setText(unitFormatter.formatSpeedValue(unit, 0));
            StatisticsState.recording = false;
        }

        Button resetStatistics = (Button) getView().findViewById(R.id.pwt_reset_statistics);
        // Reset restarts the elapsed clock and the distance, and saves the route statistics in a
        // background task using the current unit.
        resetStatistics.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatisticsState.lastRouteTime = SystemClock.uptimeMillis();
                StatisticsState.lastSampleTime = 0l;
                mStatisticsElapsedTime.setText(unitFormatter.formatDuration(0L));
                mResetDist = true;

            	new SaveRouteStatisticsTask(mNaviKernel.getSettings().getMeasurementUnit(),
            			getActivity().getApplicationContext()).execute();
            }
        });

        SeekBar timeSlider = (SeekBar) getView().findViewById(R.id.timeSlider);
        timeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

 
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // every slider step adds two minutes, starting at two
                updateTimeChart(progress * 2 + 2);
            }
        });
    }

	/**
	 * True only with the cockpit on and the current mode among those passed; an empty argument
	 * list gives false.
	 */
	private boolean isPowerToolCompActive(ScreenMode... modes) {
		boolean foundMode = false;

		if (pwtActive) {
			for (ScreenMode m : modes) {
				if (StatisticsState.mode == m) {
					foundMode = true;
					break;
				}
			}
		}

		return foundMode;
	}

	/**
	 * Elapsed time is lastSampleTime plus the uptime since lastRouteTime. For example, 5000 ms
	 * stored plus 3000 ms since the start shows 8 seconds. The text changes only on the statistics
	 * panel, but the task always reposts for one second after now until onDestroy removes it.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			final long start = StatisticsState.lastRouteTime;
			long millis = SystemClock.uptimeMillis() - start;
			long elapsed = StatisticsState.lastSampleTime + millis;

			if ((StatisticsState.mode == ScreenMode.STATISTICS)
					&& (mStatisticsElapsedTime != null)) {
				mStatisticsElapsedTime.setText(unitFormatter.formatDuration(elapsed));
			}

			mHandlerUpdateTimer.postAtTime(this, start + millis + 1000);
		}
	};

	/**
	 * Registers the acceleration listener only with the cockpit on the horizon, map or off-road
	 * panel, and creates the listener the first time.
	 */
	private void registerLinearAccelerationSensor() {
		if (isPowerToolCompActive(ScreenMode.ARTIFICIAL_HORIZON, ScreenMode.MAP_VIEW, ScreenMode.OFF_ROAD)
				&& (null != sensorManager)) {

			if (null == sensorLinearAccelerationEventListener) {
				sensorLinearAccelerationEventListener = new LinearAccelerationListener();
			}

			sensorManager.registerListener(sensorLinearAccelerationEventListener, sensorLinearAcceleration,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Uses the same mode gate for the rotation and orientation listeners. Both are created in
	 * onCreate, so the null checks only matter if one is missing.
	 */
	private void registerOrientationSensor() {
		if (isPowerToolCompActive(ScreenMode.ARTIFICIAL_HORIZON, ScreenMode.MAP_VIEW, ScreenMode.OFF_ROAD)
				&& (null != sensorManager)) {

			if (null == rotationSensorEventListener) {
				rotationSensorEventListener = new RotationSensorListener();
			}

			if (null == orientationSensorEventListener) {
				orientationSensorEventListener = new OrientationListener(getActivity(), this);
			}

			sensorManager.registerListener(rotationSensorEventListener, sensorRotation, SensorManager.SENSOR_DELAY_NORMAL);

			sensorManager.registerListener(orientationSensorEventListener, sensorOrientation,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Turns the scale image width into a distance: resolution times display density times pixels.
	 * For example, resolution 2, density 1.5 and 100 pixels give 300 meters, shown as about 328
	 * yards or 984 feet in those units. Any other unit leaves the text empty.
	 */
	private void setScaleText(float scalePixels) {
		if((mScaleView != null) && (mScaleValueView != null)) {
			float scaleSteps = getResources().getDisplayMetrics().density;
			float resolution = mMapFragment.getResolution();

			String scaleText = "";
			float scaleMeters = resolution * (scaleSteps * scalePixels);

			NK_MeasurementUnit measurementUnit = mNaviKernel.getSettings().getMeasurementUnit();

			if (measurementUnit == NK_MeasurementUnit.UNIT_METER) {
				scaleText = unitFormatter.formatScaleDistance(measurementUnit, scaleMeters);
			} else if (measurementUnit == NK_MeasurementUnit.UNIT_YARD) {
				// meters to yards
				scaleText = unitFormatter.formatScaleDistance(measurementUnit, 1.0936133f * scaleMeters);
			} else if (measurementUnit == NK_MeasurementUnit.UNIT_FOOT) {
				// meters to feet
				scaleText = unitFormatter.formatScaleDistance(measurementUnit, 3.28084f * scaleMeters);
			}

			mScaleValueView.setText(scaleText);
		}
	}
	
	/**
	 * Shows the alert icon, which opens the general traffic list when a touch ends on it.
	 * Returning true keeps touches from reaching the map.
	 */
	private void showTrafficAlert() {
		mTrafficAlert = (ImageView) getView().findViewById(R.id.traffic_alert);
		if (mTrafficAlert != null) {
			mTrafficAlert.setVisibility(View.VISIBLE);
			mTrafficAlert.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent e) {
		      if (e.getAction() == MotionEvent.ACTION_UP) {
		        Intent intent = new Intent(getActivity(), ShowTrafficActivity.class);
		        intent.setAction("android.intent.action.rentatec.ACTION_SHOW_TRAFFIC_GENERAL");
		        startActivity(intent);
		      }
		      
		      return true;
		    }
				
			});
		}
	}

	/**
	 * Makes the view and, recursively, every descendant visible, which undoes the GONE set by the
	 * panel toggles.
	 */
	private void showViews(View layout) {
		if (layout instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
				layout.setVisibility(View.VISIBLE);
				showViews(((ViewGroup) layout).getChildAt(i));				
			}
		} else {
			layout.setVisibility(View.VISIBLE);
		}

	}
	
	private void toggleAutozoomVisibility(boolean isZoomed) {
    
	  if (mAutozoomView != null) {
      int visibility = isZoomed ? View.VISIBLE : View.GONE;
	    mAutozoomView.setVisibility(visibility);
	  }
	}

	private void updatePowerTools(String speed, NK_IPosition p) {
	  
		NK_MeasurementUnit unit = mNaviKernel.getSettings().getMeasurementUnit();

		// On the first sample, or after a reset button set mResetDist, the accumulators restart.
		// StatisticsState.distance holds the distance travelled since then, and distanceStartTime
		// holds the uptime of the restart, which the average speed below uses.
		if (StatisticsState.lastCoordinates == null || mResetDist) {
			StatisticsState.lastCoordinates = p.getCoordinates();
			mResetDist = false;
			StatisticsState.distance = 0;
			StatisticsState.distanceStartTime = SystemClock.uptimeMillis();

		} else {

			StatisticsState.distance += CoordinateConverter.distance(StatisticsState.lastCoordinates, p.getCoordinates());
			StatisticsState.lastCoordinates = p.getCoordinates();

		}

		if (!isPowerToolCompActive(ScreenMode.MAP_VIEW)) {
			mPowerToolSpeed.setText(speed);
		}

		if (isPowerToolCompActive(ScreenMode.ARTIFICIAL_HORIZON, ScreenMode.OFF_ROAD)
				&& mPowerToolDistance != null) {
			mPowerToolDistance.setText(unitFormatter.formatDistance(unit, unitFormatter.convertDistance(StatisticsState.distance, unit)));
		}

		if (StatisticsState.mode == ScreenMode.OFF_ROAD
				&& mPowerToolElevation != null) {

			mPowerToolElevation.setText(unitFormatter.formatAltitude(p.getAltitude().getValue(), unit));
		}

		if (StatisticsState.mode == ScreenMode.STATISTICS) {
			long millisElapsed = SystemClock.uptimeMillis() - StatisticsState.distanceStartTime;

			// The average is the distance since the last reset over the seconds elapsed, truncated
			// to int before formatting. For example, 1500 over 300000 ms gives 5. The statistics
			// graph is then extended with this position.
			float avgSpeedUnConverted = StatisticsState.distance / (millisElapsed / 1000.0f);
			if (mStatisticsAvgSpeed != null) {
				mStatisticsAvgSpeed.setText(unitFormatter.formatAverageSpeed(unit, (int) avgSpeedUnConverted));
			}

			updateStatisticsGraph(p, unit);
		}
	}

	/**
	 * Rotates the off-road roll and pitch images from their previous angles. Those angles are kept
	 * so that each animation continues from the last drawn angle.
	 */
	private void updateRollAndPitch(float roll, float pitch) {
		mRotateAnimation = AnimationFactory.createRotation(roll, mPrevRotationDegRoll);

		mPrevRotationDegRoll = roll;
		mOffRoadRoll.startAnimation(mRotateAnimation);

		mRotateAnimationPitch = AnimationFactory.createRotation(pitch,
				mPrevRotationDegPitch);
		mPrevRotationDegPitch = pitch;
		mOffRoadPitch.startAnimation(mRotateAnimationPitch);
	}

	/**
	 * Picks the report icon from the country, the GPS state and mNetworkState. Switzerland hides
	 * the button and count, danger-zone countries get a danger-report icon, and others a
	 * speed-camera icon. Each is active when connected and inactive otherwise, with scout variants
	 * for the premium feature. Without GPS, the inactive camera icon is used whatever the country;
	 * a null network state counts as not connected.
	 */
	private void updateReportSpeedcamType(String countryCode) {
		if (!isReportIconHidden()) {
			if (!mIsPedestrian && mSafetyCamUtil.isReportingEnabled()) {
				SafetyCamLog.log(TAG, "SPEED CAM/DANGER ZONE REPORTING"
						+ " (switch of countries)" + "- GPS: "
						+ mIsGpsSignalAvailable + ", network state: "
						+ mNetworkState + ")");
				if (mIsGpsSignalAvailable) {
					if (NetworkInfo.State.CONNECTED.equals(mNetworkState)) {
						if ("CHE".equals(countryCode)) {
							mReportSpeedCam.setVisibility(View.GONE);
							mScoutNumberTv.setVisibility(View.GONE);
							SafetyCamLog.log(TAG,
									"SPEED CAM/DANGER ZONE REPORTING"
											+ "- Switzerland");
						} else if (mSafetyCamUtil.isDangerZoneCountry(countryCode)) {
							SafetyCamLog
									.log(TAG,
											"SPEED CAM/DANGER ZONE REPORTING"
													+ "- danger report ON");
							if (mProductInfo
									.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_danger_report_scout_active_wb_new));
							} else {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.danger_report_new));
							}
						} else {
							SafetyCamLog
									.log(TAG,
											"SPEED CAM/DANGER ZONE REPORTING"
													+ "- speed cam report ON");

							if (mProductInfo
									.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_speedcam_mal_scout_active_wb));
							} else {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_speedcam_active_new));

							}
						}
					} else {
						if ("CHE".equals(countryCode)) {
							mReportSpeedCam.setVisibility(View.GONE);
							mScoutNumberTv.setVisibility(View.GONE);
							SafetyCamLog.log(TAG,
									"SPEED CAM/DANGER ZONE REPORTING"
											+ "- Switzerland");
						} else if (mSafetyCamUtil.isDangerZoneCountry(countryCode)) {
							SafetyCamLog
									.log(TAG,
											"SPEED CAM/DANGER ZONE REPORTING"
													+ "- danger report OFF");

							if (mProductInfo
									.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_danger_report_scout_inactive_wb_new));
								updateNumberOfScouts();
							} else {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.danger_report_inactive_new));
							}
						} else {
							SafetyCamLog
									.log(TAG,
											"SPEED CAM/DANGER ZONE REPORTING"
													+ "- speed cam report OFF");

							if (mProductInfo
									.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_speedcam_mal_scout_inactive_wb));
								updateNumberOfScouts();
							} else {
								mReportSpeedCam
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_speedcam_inactive_new));
							}
						}
					}

				} else {
					SafetyCamLog.log(TAG,
							"SPEED CAM/DANGER ZONE REPORTING"
									+ "- NO GPS signal" + ", speed cam"
									+ " report OFF");

					if (mProductInfo
							.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
						mReportSpeedCam.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.icon_speedcam_mal_scout_inactive_wb));
						updateNumberOfScouts();
					} else {
						mReportSpeedCam.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.icon_speedcam_inactive_new));
					}

				}

			}  else {
				// With reporting disabled, the button and the count are hidden if they were wired.
				if (mReportSpeedCam != null) {
					mReportSpeedCam.setVisibility(View.GONE);
					mScoutNumberTv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Uses the scale image width once it is laid out. Before that it retries after layout, falling
	 * back to the drawable's intrinsic width times the density, and it swallows the exceptions
	 * thrown once the fragment is detached.
	 */
	private void updateScale() {
		if ((mScaleView != null) && (mScaleValueView != null)) {
			if (mScaleView.getWidth() > 0) {
				setScaleText(mScaleView.getWidth());
			} else {
				// width not known yet, retry after layout
				mScaleView.post(new Runnable () {

					@Override
					public void run() {
						try {
							float scalePixels = mScaleView.getWidth();
							if (scalePixels == 0) {
								DisplayMetrics displayMetrics = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

								float intrinsicWidth = getResources().getDrawable(R.drawable.pct_scale).getIntrinsicWidth();
								scalePixels = displayMetrics.density * intrinsicWidth;
							}

							setScaleText(scalePixels);
						}
						catch (NullPointerException e) {
							Log.d(TAG, "not attached to fragment");
						}
						catch (IllegalStateException e) {
							Log.d(TAG, "not attached to fragment");
						}
					}
				});
			}

		}  
	}

	/**
	 * Records state as mNetworkState and shows the matching icon, unless the icon is hidden or the
	 * fragment is not added. Connected without GPS changes only mNetworkState, and so does any
	 * state other than connected or disconnected.
	 */
	private void updateSpeedCamReportIcon(NetworkInfo.State state) {
		if (!isReportIconHidden() && isAdded()) {
	      mNetworkState = state;
	      String country = ((NaviApp) getActivity().getApplication()).getCountryCode();
	      switch (state) {
				case CONNECTED: {
					if (mIsGpsSignalAvailable) {
						if ("CHE".equalsIgnoreCase(country)) {
							mReportSpeedCam.setVisibility(View.GONE);
							mScoutNumberTv.setVisibility(View.GONE);
	      } 
	      else {
							if (mSafetyCamUtil.isDangerZoneCountry(country)) {
								if (mProductInfo
										.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
									mReportSpeedCam
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.icon_danger_report_scout_active_wb_new));
									updateNumberOfScouts();

								} else {
									mReportSpeedCam
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.danger_report_new));
								}

				mReportSpeedCam.setVisibility(View.VISIBLE);

							} else {
					if (mProductInfo
							.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
										mReportSpeedCam.setImageDrawable(getResources()
						.getDrawable(
																R.drawable.icon_speedcam_mal_scout_active_wb));
					updateNumberOfScouts();
				} else {
										mReportSpeedCam.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.icon_speedcam_active_new));
								}
								mReportSpeedCam.setVisibility(View.VISIBLE);
						}
						}
					}
					break;
				}
				case DISCONNECTED: {
					if ("CHE".equalsIgnoreCase(country)) {
						mReportSpeedCam.setVisibility(View.GONE);
						mScoutNumberTv.setVisibility(View.GONE);
		}
					else {
						if (mSafetyCamUtil.isDangerZoneCountry(country)) {
							if (mProductInfo
									.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
								mReportSpeedCam.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.icon_danger_report_scout_inactive_wb_new));

								updateNumberOfScouts();
							} else {
								mReportSpeedCam.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.danger_report_inactive_new));
							}
							mReportSpeedCam.setVisibility(View.VISIBLE);
						} else {
				if (mProductInfo
						.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
					mReportSpeedCam
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.icon_speedcam_mal_scout_inactive_wb));
					updateNumberOfScouts();
				} else {
					mReportSpeedCam.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.icon_speedcam_inactive_new));
				}
				mReportSpeedCam.setVisibility(View.VISIBLE);
						}
						}
					break;
				}
				default:
					break;
	      }
		}
		 
	}

	/**
	 * Shows the current segment's limit, and the alert when SpeedLimitChecker reports it exceeded.
	 * No segment, no limit, a null value or an invalid unit hides all limit images.
	 */
	private void updateSpeedLimitInfo(NK_IStreetSegment streetSegment, NK_Speed currentSpeed) {
		// warn_speed_limits is stored as a string. The value 1 passes true to getSpeedLimit; any
		// other number passes false.
		boolean warnAllSpeedLimits = Integer.parseInt(mNaviPreferences.getString("warn_speed_limits", getString(R.string.pref_acoustic_warning_default))) == ACOUSTIC_WARNING_FOR_ALL_SPEED_LIMITS;
		NK_ISpeedLimit currentSpeedLimit = null;
		if (streetSegment != null) {
			currentSpeedLimit = streetSegment.getSpeedLimit(warnAllSpeedLimits);
		}
		if (currentSpeedLimit == null) {
			disableSpeedLimitImages();
			return;
		}
		NK_Speed limitValue = currentSpeedLimit.getValue();
		if (limitValue != null
				&& !NK_MeasurementUnit.UNIT_INVALID.equals(limitValue.getUnit())) {
			mSpeedLimitSignText.setVisibility(View.VISIBLE);
			mSpeedInfo.setVisibility(View.VISIBLE);
			if (mSecondRoadSignSlot.isShown()) {
				mSecondRoadSignSlot.setVisibility(View.GONE);
			}

			// Speed limit
			mSpeedLimitSignText.setText(String.valueOf(currentSpeedLimit.getValue().getValue()));

			// streetSegment is not null here, because a limit was found on it.
			if (SpeedLimitChecker.isSpeedLimitExceeded(currentSpeedLimit, streetSegment.isUrban(), currentSpeed, getActivity()
					.getApplicationContext())) {
				mAlert.setVisibility(View.VISIBLE);
			} else {
				mAlert.setVisibility(View.GONE);
			}
			// the attention sound when the limit is first exceeded
			mAudioController.updateAttention(mAlert.getVisibility() == View.VISIBLE, false);

			// A limit with a dependency other than not-applicable also shows the icon that
			// SpeedLimitChecker picks for it.
			boolean hasDependency = currentSpeedLimit.getDependency() != NK_SpeedLimitDependency.DEPEND_NOT_APPLICABLE;
			if (hasDependency) {
				mSpecialSpeedLimitIcon.setVisibility(View.VISIBLE);
				Drawable drawable2 = SpeedLimitChecker.getDependencyIcon(currentSpeedLimit.getDependency(),
						getResources());
				mSpecialSpeedLimitIcon.setImageDrawable(drawable2);
			} else {

				mSpecialSpeedLimitIcon.setVisibility(View.GONE);
			}

		} else {
			disableSpeedLimitImages();
		}

	}

	/**
	 * Every position is stored in StatisticsState.samples, but only every sampleStep-th call adds
	 * a chart point. With sampleStep 3 and counterSample 0, calls 1, 4 and 7 add points. Once
	 * there are more than 300 samples, a cleanup task is started.
	 */
	private void updateStatisticsGraph(NK_IPosition ipos, NK_MeasurementUnit unit) {
		
		if (StatisticsState.samples.size() > 300) {
			new SpeedSampleCleanupTask(getActivity().getContentResolver(), getActivity().getApplicationContext()).execute();
		}

		StatisticsState.samples.addLast(ChartFactory.toSample(ipos));
		if (counterSample <= 0) {
			counterSample = StatisticsState.sampleStep;
			// Dropping the oldest point before adding one keeps at most 101 points: 101 becomes
			// 100, then 101 again.
			if (StatisticsState.xValues.size() > 100) {
				StatisticsState.xValues.removeFirst();
				StatisticsState.yValues.removeFirst();
			}

			StatisticsState.xValues.addLast(ipos.getSpeed().getValue());
			StatisticsState.yValues.addLast(ChartFactory.toChartValue(ipos.getAltitude().getValue(), unit));
			pwtSpeedSeries.c();
			pwtHeightSeries.c();

			for (int i = 0; i < StatisticsState.xValues.size(); i++) {
				pwtSpeedSeries.a(i, StatisticsState.xValues.get(i).intValue());
				pwtHeightSeries.a(i, StatisticsState.yValues.get(i).intValue());
			}
		}

		mChartView.invalidate();
		counterSample--;
	}

	/**
	 * Rebuilds the chart for the last given minutes. The step is minutes*60/100, at least 1: 2
	 * minutes give 1 and 10 minutes give 6. Above 5 minutes, up to 100 stored rows are read newest
	 * first, moving step rows at a time. In-memory samples are added after them, and
	 * displayPwtData is off during the rebuild.
	 */
	private void updateTimeChart(int minutes) {

		displayPwtData = false;

		int step = minutes * 60 / 100;
		if (step <= 0) {
			step = 1;
		}

		NK_MeasurementUnit unit = mNaviKernel.getSettings().getMeasurementUnit();
		StatisticsState.sampleStep = step;
		int limit = 100;
		StatisticsState.xValues.clear();
		StatisticsState.yValues.clear();

		// first process DB records, if necessary
		if (minutes > 5) {

			ArrayList<PositionSample> samples = new ArrayList<PositionSample>();
			Cursor cursor = getActivity()
					.getContentResolver()
					.query(NaviContract.StatisticsInfos.CONTENT_URI,
							null, null, null, "date1 DESC");

			if ((cursor != null) && cursor.moveToFirst()) {
				limit = 100;
				do {
					PositionSample sample = new PositionSample();
					// Columns 3 and 4 of each row are read as speed and altitude.
					sample.setSpeed(cursor.getInt(3));
					sample.setAltitude(cursor.getInt(4));

					samples.add(sample);
					limit--;

				} while (cursor.move(step)
						&& (limit > 0));
			}

			if (cursor != null) {
				cursor.close();
			}

			if (samples.size() > 0) {
				for (PositionSample sample : samples) {
					StatisticsState.xValues.addLast(sample.getSpeed());
					StatisticsState.yValues
							.addLast(ChartFactory.toChartValue(
									sample.getAltitude(), unit));

				}
			}
		}

		// Starts minutes*60 entries before the end, for example 600 from the end for 10 minutes,
		// or at 0 if there are fewer. stepIdx takes the first entry and then every step-th one.
		int startPos = StatisticsState.samples.size()
				- (minutes * 60);
		int idx = (startPos < 0) ? 0 : startPos;
		int stepIdx = step;
		
		while (idx < StatisticsState.samples.size()) {
			if (stepIdx == 0) {
				stepIdx = step;
			}

			if (stepIdx == step) {
				StatisticsState.xValues.addLast(StatisticsState.samples.get(idx)
						.getSpeed());
				StatisticsState.yValues.addLast(ChartFactory
						.toChartValue(
								StatisticsState.samples.get(idx).getAltitude(),
								StatisticsState.samples.get(idx).getUnit()));
				limit--;
			}

			stepIdx--;
			idx++;
		}

		pwtSpeedSeries.c();
		pwtHeightSeries.c();

		for (int i = 0; i < StatisticsState.xValues.size(); i++) {
			pwtSpeedSeries.a(i, StatisticsState.xValues.get(i).intValue());
			pwtHeightSeries.a(i, StatisticsState.yValues.get(i).intValue());
		}

		rendererOverlay.a("Time ("
				+ minutes + " min" + ")");

		mChartView.invalidate();
		// Chart points from new positions now follow the chosen step.
		counterSample = StatisticsState.sampleStep;
		displayPwtData = true;

	}

	/**
	 * For a fixed list of package variants, one of them only with the na_selected continent, it
	 * shows the not-purchased dialog with a purchase item id. For other variants it shows the
	 * dialog without an id, and only when the premium traffic-control feature is missing.
	 */
	private void checkMALInAppPurchasedState() {
		if ("com.rentatec.navigator_checkout_us".equalsIgnoreCase(NaviApp
				.getAppPackage())
				|| "com.rentatec.navigator_checkout_na"
						.equalsIgnoreCase(NaviApp.getAppPackage())
				|| "com.rentatec.navigator_amazon_na"
						.equalsIgnoreCase(NaviApp.getAppPackage())
				|| ("com.rentatec.navigator_select_sony_eu"
						.equals(NaviApp.getAppPackage()) && NaviApp.continentSelection
						.equals("na_selected"))
				|| "com.rentatec.navigator_hud_plus_na"
						.equalsIgnoreCase(NaviApp.getAppPackage())) {
			ItemNotPurchasedDialogFragment dialog =
					ItemNotPurchasedDialogFragment.createNewInstance(
							R.string.TXT_LIVE_SPEEDCAM_NOT_ACTIVE, true, "RENTATEC_ANDROID_SELECT_MN7_LIVE_MOBILE_TRAFFIC_CONTROLS");
			DialogFragmentUtil.showDialog(getActivity().getSupportFragmentManager(), dialog, "item_not_purchased");
		}
		else if(!mProductInfo.supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")){
			ItemNotPurchasedDialogFragment dialog =
					ItemNotPurchasedDialogFragment.createNewInstance(
							R.string.TXT_LIVE_SPEEDCAM_NOT_ACTIVE, true, null);
			DialogFragmentUtil.showDialog(getActivity().getSupportFragmentManager(), dialog, "item_not_purchased");
		}
	}

	/**
	 * Tracks the previous call state, which starts at 0, the idle value. Leaving idle for ringing
	 * or off-hook saves the volume and mutes; a later idle restores it. Ringing writes skipMR as
	 * restart, and idle removes it.
	 */
	private class CallStateListener extends PhoneStateListener {
		int lastCallState = 0;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if(state == TelephonyManager.CALL_STATE_IDLE){
				if(lastCallState != state){
					mAudioController.restoreSavedVolume();
				}
				mNaviPreferences.edit().remove("skipMR").apply();
			} else if(state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING){
				if(lastCallState == TelephonyManager.CALL_STATE_IDLE){
					mAudioController.saveAndMute();
				}
				if(state == TelephonyManager.CALL_STATE_RINGING){
					mNaviPreferences.edit().putString("skipMR", "restart").apply();
				}
			}
			lastCallState = state;
		}
	}
	
	class LinearAccelerationListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// low-pass filter
			float alpha = 0.6f;
			// Each axis moves 60 percent toward the new reading. For example, a reading of 5
			// against a stored 0 gives 3.
			linear_acceleration[0] = alpha * event.values[0] + (1 - alpha) * linear_acceleration[0];
			linear_acceleration[1] = alpha * event.values[1] + (1 - alpha) * linear_acceleration[1];
			linear_acceleration[2] = alpha * event.values[2] + (1 - alpha) * linear_acceleration[2];

			float ay = linear_acceleration[2];
			// Drives only the horizon panel. Filtered x times 6 gives the disc's roll, so 2.5
			// gives 15 degrees, and filtered z times -0.02 shifts the needle, so 10 gives -0.2.
			float degree = linear_acceleration[0] * 6.0f;

			if (StatisticsState.mode == ScreenMode.ARTIFICIAL_HORIZON) {
				mRotateAnimation = AnimationFactory.createRotation(degree, mPrevRotationDegRoll);
				mPrevRotationDegRoll = degree;

				if (null != mBackgroudScheibe) {
					mBackgroudScheibe.startAnimation(mRotateAnimation);
				}

				float value = -ay * 0.02f;
				mTranslateAnimation = AnimationFactory.createTranslation(value, mPrevTranslationOffset);
				mPrevTranslationOffset = value;
				mHorizon.startAnimation(mTranslateAnimation);

			}

		}

	}
	
	/**
	 * Time and position of an announced camera. addSpeedCam compares its float latitude and
	 * longitude exactly.
	 */
	private class CamReachedEntry {
		@Override
		public String toString() {
			return reachedTimeMillis + " " + latitude + " " + longitude;
		}

		long reachedTimeMillis;
		float latitude;
		float longitude;
		NK_Coordinates coordinates;
	}

	
	/** handles network state changes */
	private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pedestrian screens ignore connectivity. Other screens pass the new state to the
			// handler.
			if(!mIsPedestrian){
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					Log.d("ShowMapActivity", "NetworkStateReceiver : " + info.getTypeName() + " -> " + info.getState());
					myHandler.obtainMessage(ID_NETWORK_STATE_CHANGED, info.getState()).sendToTarget();
				} else {
					Log.d("ShowMapActivity", "NetworkStateReceiver: " + "NETWORK INFO IS NOT PROVIDED");
				}
			}
		}
	};
	
	/**
	 * Turns rotation vectors into pitch and roll in degrees after remapping the axes (X stays X, Y
	 * becomes Z). It draws only on the cockpit's off-road panel, using angles relative to the
	 * calibrated offsets.
	 */
	class RotationSensorListener implements SensorEventListener {

		private float[] mRotationMatrix = new float[16];
		private float[] orientationVals = new float[3];

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {

			SensorManager.getRotationMatrixFromVector(mRotationMatrix, sensorEvent.values);
			SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z,
					mRotationMatrix);
			SensorManager.getOrientation(mRotationMatrix, orientationVals);

			// for painting pitch and roll
			float pitch = (float) Math.toDegrees(orientationVals[1]);
			float roll = (float) Math.toDegrees(orientationVals[2]);

			// A calibrate press stores the current pitch in StatisticsState.pitchOffset and the current roll in
			// StatisticsState.rollOffset. Later angles are drawn relative to these, so a pitch of 8
			// degrees with an offset of 8 shows as 0.
			if (calibrateSensors) {
				StatisticsState.pitchOffset = pitch;
				StatisticsState.rollOffset = roll;

				calibrateSensors = false;
			}

			if (pwtActive && StatisticsState.mode == ScreenMode.OFF_ROAD) {
				updateRollAndPitch(roll - StatisticsState.rollOffset, pitch - StatisticsState.pitchOffset);
			}
		}

	}

	/**
	 * Registered on the install preferences in onCreate. A speed_cams change recomputes the report
	 * icon for the current country.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mOnPreferenceChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("speed_cams".equalsIgnoreCase(key)) {
				updateReportSpeedcamType(mCurrCountryCode);
			}
		}
	};
	/**
	 * Runs on the UI thread for each position, and does nothing when paused or detached. It copies
	 * the shared position and updates PositionTracker under the lock, and applies the recommended
	 * style to the top bar while night_mode is "0". It then follows country changes and handles
	 * GPS state, street and speed text, speed limits and the traffic alert.
	 */
	private final Runnable mUpdatePosition = new Runnable() {
		@Override
		public void run() {
		  
			if (!mPaused && getActivity() != null) {
			
				NK_IPosition ipos;
				synchronized (ShowMapFragment.this) {
					ipos = mCurrentPosition;
					PositionTracker.getInstance().updatePosition(ipos);
				}
				// follow the recommended map style with the top bar colours
				if (getContext() != null && PreferenceManager.getDefaultSharedPreferences(getContext()).getString("night_mode","0").equals("0")) {
					checkTopBarColours(ipos.getRecommendedMapStyle());
				}
				
				NK_IStreetSegment streetSegment = ipos.getStreetSegment();
				NK_Speed currentSpeed = ipos.getSpeed();
				if(streetSegment != null){
					String cCode = streetSegment.getCountryCode();
					// A new non-null country code from the street segment goes to the safety
					// camera manager, and the report icon uses it on the next GPS state change.
					if(cCode != null && !cCode.equals(mCurrCountryCode)){
						mCurrCountryCode = cCode;
						mSafetyCamUtil.setCountryCode(mCurrCountryCode);
					}
				}

				// A non-negative HDOP counts as a GPS signal.
				boolean isGpsSignalAvailable = (ipos.getHdop() >= 0);
	
				// Only the first position and changes of signal state enter here. Losing the
				// signal also redraws the map at the last known coordinates when the map mode is
				// 1, and returns before the speed-limit and traffic steps.
				if(!mHasGpsSignalReceivedAtLeastOnce || (isGpsSignalAvailable != mIsGpsSignalAvailable)){
					mIsGpsSignalAvailable = isGpsSignalAvailable;
					mHasGpsSignalReceivedAtLeastOnce = true;
					((NaviCallback)getActivity()).setEnabled(mIsGpsSignalAvailable);
					updateReportSpeedcamType(mCurrCountryCode);
					if (!mIsGpsSignalAvailable) {
						if (!((NaviApp) getActivity().getApplication()).useInternet()
								|| !((NaviApp) getActivity().getApplication()).isNetworkConnected()) {
							updateSpeedCamReportIcon(NetworkInfo.State.DISCONNECTED);
						}
						if (mMapFragment.getMapMode() == 1) {
              mMapFragment.setMapCoordinates(((NaviApp) getActivity().getApplication()).getLastCoordinates());
            }
						mNaviKernel.getDrawingEngine().redraw();
						return;
					}
				}
	
				// With a signal, the street name goes to the bottom text and the speed and
				// altitude to the activity. The cockpit readouts are updated unless a panel switch
				// has cleared displayPwtData.
				if (mIsGpsSignalAvailable) {
					if (!checkIfGPSpositionRetrieved) {
						checkIfGPSpositionRetrieved = true;
					}
					
					String destination = (streetSegment != null) ? streetSegment.getStreetName() : null;
					String speed = unitFormatter.formatSpeed(currentSpeed);
					mDestinationText.setText(destination);
					
					NaviCallback callback = (NaviCallback) getActivity();
					callback.setTitle(speed);
					NK_MeasurementUnit unit = mNaviKernel.getSettings().getMeasurementUnit();
					callback.setSubtitle(unitFormatter.formatAltitude(ipos.getAltitude().getValue(), unit));
					if (pwtActive && displayPwtData) {
						updatePowerTools(speed, ipos);
					}
				}
	
				// speed limit info
				if (!mIsPedestrian && mSpeedLimitActivated) {
					updateSpeedLimitInfo(streetSegment, currentSpeed);
				}

				if (!mIsTrafficSupported || mIsPedestrian) {
					hideTrafficAlert();
				} else {
					NK_Coordinates coordinates = ipos.getCoordinates();
					// The traffic check runs again once the position is 500 or more from the
					// reference, or the time difference reaches 20. That position becomes the new
					// reference, and the search covers a range of 10000.
					if (referencePosition == null) {
						referencePosition = ipos;
					}

					float mDistance = CoordinateConverter.distance(coordinates, referencePosition.getCoordinates());
					long mTimeFix = AltitudeConverter.timeDifference(referencePosition.getTime(), ipos.getTime());
	
          if (mDistance >= 500 || mTimeFix >= 20) {
            referencePosition = ipos;
            boolean foundTrafficMessages = areFoundTrafficMessages(10000, coordinates);
            if (foundTrafficMessages) {
              showTrafficAlert();
            } else {
              hideTrafficAlert();
            }
          }
				}
			}
		}
	};
		
	/**
	 * Forgets the remembered camera once the kernel reports its distance with an invalid unit.
	 */
	private void updateCurrentSpeedCam() {
		if (mCurrentCamera != null) {
			if (NK_MeasurementUnit.UNIT_INVALID.equals(mCurrentCamera
					.getDistance().getUnit())) {
				mCurrentCamera = null;
			}
		}
	}

	/**
	 * Warns only for cameras that addSpeedCam has not seen within DELAY_TO_KEEP_CAMS, and never
	 * for pedestrians. A camera with a dynamic POI id of 0 or less, or any camera while the live
	 * warner is inactive, triggers a local broadcast to finish the confirm screen and a warning at
	 * the preferred volume.
	 */
	private void showSpeedCamera(NK_ISpeedCamera camera) {
		Log.d(TAG, "showSpeedCamera" + camera.getDistance().getValue() + " "
				+ camera.getDistance().getUnit());
		if (addSpeedCam(camera)) {
			if (!NaviApp.isPedestrian()) {
				mCurrentCamera = camera;

				// notification
				if (mCurrentCamera.GetDynamicPOIID() <= 0
						|| !mSafetyCamUtil.isLiveWarnerActive()) {
					LocalBroadcastManager.getInstance(getActivity())
							.sendBroadcast(
									new Intent(
											"android.intent.action.rentatec.safetycams.FINISH_SAFETY_CAM_CONFIRM_ACTIVITY"));
					int volume = Integer
							.parseInt(PreferenceManager
									.getDefaultSharedPreferences(getActivity())
									.getString(
											"speed_cams_notification_volume",
											getResources()
													.getString(
															R.string.pref_safety_cam_notification_sound_default)));
					mSafetyCamUtil.playWarning(volume);
				}
			}
		}
	}

	/**
	 * Drops entries older than DELAY_TO_KEEP_CAMS while scanning, then adds the camera unless a
	 * remaining entry has the same latitude and longitude. For example, a camera seen 30 s ago
	 * blocks a repeat. One seen 61 s ago is removed first, so the camera is announced again.
	 * Returns true only for a new entry.
	 */
	private boolean addSpeedCam(NK_ISpeedCamera camera) {
		// remove cams in list with age > 60 sec
		long currentTime = System.currentTimeMillis();
		int idx = 0;
		boolean foundEquivalent = false;
		while (idx < camReachedList.size()) {
			CamReachedEntry entry = camReachedList.get(idx);

			if (entry.reachedTimeMillis
					+ DELAY_TO_KEEP_CAMS < currentTime) {
				// Removing without advancing idx leaves the next entry at the same index.
				camReachedList.remove(idx);
			} else {
				if (entry.latitude == camera.getCoordinates().getLatitude()
						&& entry.longitude == camera.getCoordinates()
								.getLongitude()) {
					foundEquivalent = true;
				}
				idx++;
			}
		}

		// if the list did not contain the cam
		// the cam is added
		if (!foundEquivalent) {
			CamReachedEntry entry = new CamReachedEntry();
			entry.reachedTimeMillis = currentTime;
			entry.latitude = camera.getCoordinates().getLatitude();
			entry.longitude = camera.getCoordinates().getLongitude();
			entry.coordinates = camera.getCoordinates();

			camReachedList.add(entry);
		}
		return !foundEquivalent;
	}

	/**
	 * The result comes back under REQ_CODE_REALITY_SCANNER, where its extra sets
	 * startedRealityScanner.
	 */
	public void startRealityScanner() {
		Intent intent = new Intent(getActivity(), CameraViewActivity.class);
		intent.setAction("android.intent.action.rentatec.ACTION_NAV_TO_RSPOI");
		intent.putExtra("started_from", 0);
		startActivityForResult(intent, REQ_CODE_REALITY_SCANNER);
	}

	/**
	 * Consumes every touch so that taps on the speed icons do not reach the map underneath.
	 */
	private final View.OnTouchListener mConsumingEventListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Attached in onResume and detached in onPause and onDestroy. Finished drawings go to the
	 * handler for road-sign display while the traffic-signs preference is on, which is its
	 * default.
	 */
	private NK_IDrawingListener mRoadSignsDrawingListener = new NK_IDrawingListener() {

		public void drawingStarted() {

		}

		public void drawingFinished(NK_IDrawingResult drawingResult) {
			boolean showTrafficSigns = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
					getString(R.string.PREF_KEY_SHOW_TRAFFIC_SIGNS), true);

			if (showTrafficSigns) {
				Message msg = Message.obtain();
				msg.what = ID_NEW_ROAD_SIGNS_DETECTED;
				msg.obj = drawingResult;
				myHandler.sendMessage(msg);
			}
		}

		public boolean synchronize(int arg0) {
			return false;
		}
	};
}
