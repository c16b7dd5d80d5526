/*
 * Runs the app's main screen. It sets up a side drawer, a map fragment in the content frame, a
 * search field with voice input and home/work shortcuts, and, for the motorbike profile, a
 * four-page pager with quick commands. onCreate picks the pager pages before it calls the
 * superclass; the main setup runs in onAllViewsCreated, which hands off to the start screen and
 * finishes if the kernel is not ready. Licence and subscription state sit in static flags and
 * prepared intents, which the shortcut buttons and the drawer check before they start navigation.
 * onResume refreshes the command states, then handles a pending external route, a navigation
 * restore or the trip-log start. It also attaches a GPS listener whose attached state is a flag
 * shared with onPause and onDestroy. Results from dialogs, commands, permissions, other activities
 * and the news query come back through the callbacks further down.
 */
package com.rentatec.navigator_select.hmi;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.vending.amazon_billing.AmazonInAppPurchaseActivity;
import com.android.vending.billing.GoogleInAppPurchaseActivity;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.PreferenceObfuscator;
import com.crashlytics.android.Crashlytics;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.VehicleProfile.VehicleType;
import com.rentatec.navigator_select.hmi.gear.GalaxyGearService;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudConnectionManager;
import com.rentatec.navigator_select.hmi.hud.HudFirmwareUpdater;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.hmi.mapmanagement.MapManager;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandException;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager.CommandType;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandResultListener;
import com.rentatec.navigator_select.hmi.motorbike.command.StartStopTripLogCommand;
import com.rentatec.navigator_select.hmi.motorbike.pager.CommandListFragment;
import com.rentatec.navigator_select.hmi.motorbike.pager.PoiViewPagerFragment;
import com.rentatec.navigator_select.hmi.motorbike.pager.QuickLinksFragment;
import com.rentatec.navigator_select.hmi.nameBrowsing.OnlineSearchFragment;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchActivity;
import com.rentatec.navigator_select.hmi.news.NewsActivity;
import com.rentatec.navigator_select.hmi.news.NewsQueryHelper;
import com.rentatec.navigator_select.hmi.routePlanning.RoutePlanningActivity;
import com.rentatec.navigator_select.hmi.routePlanning.RoutePlanningDetailsActivity;
import com.rentatec.navigator_select.hmi.routePlanning.RoutePlanningFragment;
import com.rentatec.navigator_select.hmi.safetycams.MALCountrySelectionActivity;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamManager;
import com.rentatec.navigator_select.hmi.select.SelectShowResultsActivity;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.hmi.shop.ShopActivity;
import com.rentatec.navigator_select.hmi.tcenter.TCenterActivity;
import com.rentatec.navigator_select.hmi.tripLog.TripLogListActivity;
import com.rentatec.navigator_select.hmi.tripLog.TripLogRecorder;
import com.rentatec.navigator_select.hmi.tripLog.TripLogSummaryActivity;
import com.rentatec.navigator_select.hmi.version.VersionProvider;
import com.rentatec.navigator_select.http.chromium.ConnectivityChecker;
import com.rentatec.navigator_select.util.AddressLookup;
import com.rentatec.navigator_select.util.AsyncDeleteHandler;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.navigator_select.util.NavigationRestoreHelper;
import com.rentatec.navigator_select.util.NotificationUtil;
import com.rentatec.navigator_select.util.PermissionChecker;
import com.rentatec.navigator_select.util.PermissionChecker2;
import com.rentatec.navigator_select.util.RouteManager;
import com.rentatec.navigator_select.util.WidgetRefreshThread;
import com.rentatec.navigator_select.util.configFile.FcdInfo;
import com.rentatec.navigator_select.util.flags.RequestFlags;
import com.rentatec.navigator_select.util.sound.SoundSettings;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_ISpeedCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.flinc.base.data.FlincRideOffer;
import org.json.JSONException;

/**
 * Also serves as the NaviCallback target, so setEnabled, setTitle and setSubtitle drive the
 * toolbar's GPS-fix look and its speed and altitude texts. It is the CommandResultListener for
 * command-page results, the pause dialog's resume listener, and the AsyncDeleteHandler query
 * listener that trims the drawer when no news exists.
 */
public class MainMenuActivity extends QuickLinkViewPagerActivity implements PauseNavigationDialogFragment.OnNavigationResumedListener, NaviCallback,
		CommandResultListener, AsyncDeleteHandler.QueryListener {

	/**
	 * Static handle to the live activity. onAllViewsCreated sets it to this and onDestroy sets it
	 * back to null, so getAppContext returns null before the first setup and after destruction.
	 * The shop drawer item, onNavigationResumed and NetworkChangeReceiver read it while the
	 * activity is alive.
	 */
	private static Context appContext;

	/**
	 * Static, so it outlives activity recreation; onAllViewsCreated builds it only while it is
	 * still null. onStart reads the last licence response from it and skips the licence check
	 * while it is null.
	 */
	protected static PreferenceObfuscator licenseChecker;

	/**
	 * Set to true in onAllViewsCreated when every condition of the two-year check holds, and only
	 * ever set to true in this class. While true, both shortcut buttons and the start-navigation
	 * drawer entry open the prepared confirm screen instead, and createMapFragment passes the flag
	 * to the map fragment.
	 */
	protected static boolean hadExpiredTwoYears = false;
	protected static Intent expiredTwoYearsIntent = null;

	/**
	 * Set for one package when the product supports the basic feature but not the starter feature.
	 * While set, the home and work buttons open the prepared "not activated" confirm screen.
	 */
	public static boolean basicNotActivated = false;
	public static Intent basicNotActivatedIntent = null;

	/**
	 * Computed by isSubscriptionExpired for two packages only. The matching intent is built only
	 * when the flag is true, so the intent stays null whenever the flag is false.
	 */
	public static boolean subscriptionExpired = false;
	public static Intent subscriptionExpiredIntent = null;

	/**
	 * Request codes for startActivityForResult. 1 is the map-management note, 2 is the HUD+ trial
	 * reminder, and 3 is the exit screen, where a cancel result closes the app. Other results
	 * arrive under literal codes: 0 settings, 4 map manager, 5 download mode, 6 trip summary, 7001
	 * shop, 1234 speech.
	 */
	protected static int REQUEST_DOWNLOAD_MODE = 1;
	protected static int HUD_TRIAL_DIALOG_CODE = 2;
	protected static int REQUEST_EXIT = 3;

	// drawer declarations
	enum DrawerMenuItem {
		/**
		 * Each entry holds its drawer position plus title and icon resources. The drawer build
		 * loop walks positions 0 to 9 through fromPosition, so position, not declaration order,
		 * sets the list order; the two match here.
		 */
		START_NAVIGATION(0, R.string.TXT_ENTER_DESTINATION, R.drawable.ic_start_navigation), PLAN_A_ROUTE(1, R.string.TXT_ROUTENPLANNING, R.drawable.icon_main_route), TRIPLOG(2,
				R.string.TXT_TRIPLOG_TRIPS, R.drawable.icon_main_triplog), MAP_MANAGER(3, R.string.TXT_MAPMANAGER, R.drawable.mapmanage), DIRECT_HELP(4, R.string.TXT_DIRECTHELP,
				R.drawable.icon_direct_help), TCENTER(5, R.string.TXT_TCENTER, R.drawable.icon_opt_tcenter), SHOP(6, R.string.TXT_GOOGLE_SHOP, R.drawable.icon_main_shop), MESSAGES(7,
				R.string.TXT_STORED_NOTIFICATIONS, R.drawable.news), SETTINGS(8, R.string.TXT_SETTINGS, R.drawable.icon_main_settings), EXIT_APP(9, R.string.TXT_QUIT,
				R.drawable.icon_main_close_app);

		private int		position;
		private int		titleRes;
		private int		iconRes;

		private DrawerMenuItem(final int position, final int titleRes, final int iconRes) {
			this.position = position;
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}

		public int getPosition() {
			return position;
		}

		public int getTitleRes() {
			return titleRes;
		}

		public int getIconRes() {
			return iconRes;
		}

		/**
		 * Linear search over all entries. It returns null for a position no entry owns, such as 10
		 * or -1. onAllViewsCreated only asks for 0 up to values().length - 1, and every one of
		 * those exists.
		 */
		public static DrawerMenuItem fromPosition(final int position) {
			for (final DrawerMenuItem entry : DrawerMenuItem.values()) {
				if (entry.getPosition() == position) {
					return entry;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			// Prints the title and icon as raw resource ids, not resolved text.
			return "MainMenu{" + "position=" + position + ", title='" + titleRes + ", imageId=" + iconRes + '}';
		}
	}

	private String[]									drawerTitles;
	private NaviApp										app;
	private TextView									speedText;
	private TextView									altitudeText;
	private SharedPreferences							soundPreferences;
	private DrawerLayout								drawerLayout;
	private View										drawerTop;
	private TextView									drawerTopText;
	private ListView									drawerList;
	private LinearLayout								leftDrawer;
	private SharedPreferences							installPreferences;
	private SharedPreferences							defaultPreferences;
	private SafetyCamManager							safetyCamManager;
	private AsyncDeleteHandler							contentQueryHandler;
	/**
	 * Holds the action of the latest intent delivered through onNewIntent. onResume shows the
	 * rating dialog while it equals "action_user_rating". It keeps that value until another new
	 * intent arrives, so every resume in between sees the same action.
	 */
	private String										lastAction;

	/**
	 * Either created fresh or recovered from the fragment manager after recreation.
	 * showMapFragment puts this same instance back into the content frame, and the permission
	 * callback calls into it when it is a ShowMapFragment.
	 */
	Fragment											mapFragment;

	/**
	 * Both are built lazily by registerNetworkReceiver, which startHudService calls only on
	 * devices below Lollipop.
	 */
	private IntentFilter								networkFilter			= null;
	private NetworkChangeReceiver						networkReceiver			= null;

	/**
	 * Guards against attaching positionListener twice. onAllViewsCreated and onResume attach only
	 * while it is false. onPause detaches only when app.shouldStartTracking() is true; otherwise
	 * the flag stays true through the pause and the listener keeps running. onDestroy detaches
	 * whatever is still attached.
	 */
	private boolean										gpsListenerAttached;
	/**
	 * Only positionUpdated does any work; curves and speed cameras are ignored and synchronize
	 * always answers false. Each usable fix goes to the trip-log recorder, but only while a trip
	 * is started.
	 */
	private final NK_IPositionListener					positionListener		= new NK_IPositionListener() {

		@Override
		public void curveDetected(final NK_ICurveInfo info) {
		}

		@Override
		public void positionUpdated(final NK_IPosition position) {
			// A negative HDOP is dropped before anything else: a fix with HDOP -1 never reaches
			// the recorder, while 0.0 or 1.5 pass.
			if (position.getHdop() >= 0.0) {
				Log.d(tag, "position updated");
				// The recorder is fed on the UI thread, the same thread onResume and the command
				// callbacks use to start and stop trips. isStarted is checked when the runnable
				// runs, not when the fix arrived, so a trip stopped in between gets no further
				// points.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (TripLogRecorder.getInstance().isStarted()) {
							TripLogRecorder.getInstance().onPositionUpdate(position);
						}
					}
				});
			}
		}

		@Override
		public void speedCameraDetected(final NK_ISpeedCamera camera) {
		}

		@Override
		public boolean synchronize(final int value) {
			return false;
		}
	};

	private EditText									searchInput;
	private ImageButton									microphoneButton, goHomeButton, goToWorkButton;
	/**
	 * Starts as true. onAllViewsCreated later sets it from a query for activities that handle the
	 * speech-recognition intent. startVoiceSearch still catches the case where no such activity
	 * exists.
	 */
	private boolean										speechAvailable	= true;

	/**
	 * Handles any message by swapping the map back into the content frame, and reports every
	 * message as handled.
	 */
	Handler.Callback									showMapCallback	= new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			showMapFragment();
			return true;
		}
	};

	/**
	 * Returns null before onAllViewsCreated has run and after onDestroy.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * The toolbar becomes the action bar for every vehicle profile except motorbike. This matches
	 * onAllViewsCreated giving motorbike no toolbar navigation button.
	 */
	@Override
	protected boolean registerToolBarAsActionBar() {
		return NaviApp.getVehicleProfileType() != VehicleType.MOTORBIKE;
	}

	/**
	 * Must run before any of these four views is configured. adjustLandscapeLayout also moves
	 * three of them, so it depends on them being bound here.
	 */
	private void bindMainButtons() {
		searchInput = (EditText) findViewById(R.id.input);
		microphoneButton = (ImageButton) findViewById(R.id.microphone);
		goHomeButton = (ImageButton) findViewById(R.id.go_home);
		goToWorkButton = (ImageButton) findViewById(R.id.go_to_work);
	}

	/**
	 * Main setup, done once the views exist. The order matters: preferences and views first, then
	 * the out-of-date check, then a bail-out to the start screen if the kernel is not ready. After
	 * that come the drawer, the licence flags, the map fragment, the news query, the
	 * map-management or MAL/HUD checks, display scaling, sound, shortcut actions, one-time
	 * dialogs, permissions, HUD and GPS.
	 */
	@Override
	public void onAllViewsCreated(final Bundle savedInstanceState) {
		super.onAllViewsCreated(savedInstanceState);

		app = (NaviApp) getApplication();
		// Sets the static context that getAppContext returns; onDestroy clears it.
		appContext = this;

		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Private preference file that many later checks share: subscription state, the
		// trial-start counter, the MAL home country, HUD+ markers and the licensing switch read in
		// onStart.
		installPreferences = getSharedPreferences("install_preferences", MODE_PRIVATE);

		safetyCamManager = SafetyCamManager.getInstance(app);

		bindMainButtons();
		String searchHint;
		// One package gets a "search within" hint followed by the region matching
		// continentSelection: eu_selected, na_selected or au_selected. For example, na_selected
		// adds the North America region text. Any other value leaves only the prefix and ": ". All
		// other packages use the online-search hint.
		if (NaviApp.getAppPackage().equals("com.rentatec.navigator_one")) {
			searchHint = getResources().getString(R.string.TXT_SEARCH_WITHIN) + ": ";
			if (NaviApp.continentSelection.equals("eu_selected")) {
				searchHint += getResources().getString(R.string.COUNTRYNAME_EUROPE);
			} else if (NaviApp.continentSelection.equals("na_selected")) {
				searchHint += getResources().getString(R.string.TXT_MAP_REGION_NA);
			} else if (NaviApp.continentSelection.equals("au_selected")) {
				searchHint += getResources().getString(R.string.TXT_WP_AUSTRALIA_DESCRIPTION_CROSS_MARKETING_COUNTRYLIST);
			}
		} else {
			searchHint = getResources().getString(R.string.TXT_NBR_ONLINE);
		}

		searchInput.setHint(searchHint);
		// Only the IME Done action starts a search; see editorActionListener.
		searchInput.setOnEditorActionListener(editorActionListener);

		OnClickListener inputListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceSearch();
			}
		};

		microphoneButton.setVisibility(speechAvailable ? View.VISIBLE : View.GONE);
		microphoneButton.setOnClickListener(inputListener);

		// The checks run in a fixed order: two-year expiry, then basic-not-activated, then
		// subscription expiry (ignored for one package), and only then the home destination. If
		// both the two-year flag and the subscription flag are set, only the two-year screen
		// appears.
		OnClickListener favoriteClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hadExpiredTwoYears) {
					startActivity(expiredTwoYearsIntent);
				} else if (basicNotActivated) {
					startActivity(basicNotActivatedIntent);
				} else if (subscriptionExpired && !"com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {
					startActivity(subscriptionExpiredIntent);
				} else {
					openHomeDestination();
				}
			}

		};

		goHomeButton.setOnClickListener(favoriteClickListener);

		// Same gating order as the home button, ending in the work destination.
		OnClickListener workClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hadExpiredTwoYears) {
					startActivity(expiredTwoYearsIntent);
				} else if (basicNotActivated) {
					startActivity(basicNotActivatedIntent);
				} else if (subscriptionExpired && !"com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {
					startActivity(subscriptionExpiredIntent);
				} else {
					openWorkDestination();
				}
			}

		};

		goToWorkButton.setOnClickListener(workClickListener);

		// The custom top bar goes in before bindTopBarViews looks up the speed and altitude views.
		// setEnabled, setTitle and setSubtitle accept those views being null.
		setToolbarCustomContent(R.layout.showmap_top_bar);
		if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
			setToolbarNavigationType(NavigatorBaseActivity.ToolbarNavigationType.NONE);
		} else {
			setToolbarNavigationType(NavigatorBaseActivity.ToolbarNavigationType.HOME);
		}
		bindTopBarViews();

		// drawer top
		drawerTop = findViewById(R.id.drawer_top);
		// In landscape the drawer header is hidden and in portrait it is shown; a layout without
		// that header is left alone.
		if (drawerTop != null) {
			if (isLandscape()) {
				drawerTop.setVisibility(View.GONE);
			} else {
				drawerTop.setVisibility(View.VISIBLE);
			}
		}
		drawerTopText = (TextView) findViewById(R.id.drawer_top_text_big);
		if (drawerTopText != null) {
			// Opens the shop with request code 7001, the same code the drawer's shop entry uses.
			drawerTopText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainMenuActivity.this, ShopActivity.class);
					startActivityForResult(intent, 7001);
				}
			});
		}

		// Applies only to the platform build. The product must support the region product for the
		// selected continent: for example, continent na_selected without "MOBILE_NAVIGATOR_NA"
		// gives out of date. Any other continent value leaves it false.
		boolean isOutOfDate = false;

		if (NaviApp.isRentatecPlatform()) {
			if (NaviApp.continentSelection.equals("eu_selected")) {
				if (!app.getKernel().getProductInformation().supports("MOBILE_NAVIGATOR_EU"))
					isOutOfDate = true;
			} else if (NaviApp.continentSelection.equals("na_selected")) {
				if (!app.getKernel().getProductInformation().supports("MOBILE_NAVIGATOR_NA"))
					isOutOfDate = true;
			} else if (NaviApp.continentSelection.equals("au_selected")) {
				if (!app.getKernel().getProductInformation().supports("MOBILE_NAVIGATOR_AU"))
					isOutOfDate = true;
			}
		}

		// check voice recognition available:
		speechAvailable = getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() > 0;

		// Stored on the application before the banner below is set up.
		app.setOutOfDate(isOutOfDate);

		// If out of date, the motorbike profile gets the short text but stays INVISIBLE, so it
		// keeps its space without showing. Other profiles get the coloured trial-ended bar. If not
		// out of date, the banner is removed from layout with GONE.
		if (drawerTopText != null) {
			if (isOutOfDate) {
				if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
					drawerTopText.setText(R.string.TXT_USAGE_TIME_EXPIRED_SHORT);
					drawerTopText.setVisibility(View.INVISIBLE);
				} else {
					drawerTopText.setBackgroundColor(ContextCompat.getColor(this, R.color.drawer_text_bar_ood));
					drawerTopText.setText(this.getString(R.string.TXT_TRIAL_PERIOD_ENDED_DETAILS));
				}
			} else {
				drawerTopText.setVisibility(View.GONE);
			}
		}

		// Without a ready kernel the start screen is launched with this activity's own launch
		// intent, and the activity finishes. Everything below is skipped, including the licence
		// checker, the HUD start and the GPS listener.
		if (!app.isKernelReady()) {
			app.startStartScreen(getIntent(), this);
			finish();
		} else {

			// Walks positions 0 to 9 and drops three entries: direct help when the product lacks
			// that feature, T-Center outside one package, and the shop in one other package.
			// Titles are stored at the enum position, so a dropped entry leaves that slot
			// unfilled. listDatas keeps the kept entries in position order for the adapter.
			drawerTitles = new String[DrawerMenuItem.values().length];
			List<DrawerMenuItem> listDatas = new ArrayList<DrawerMenuItem>();

			// drawer content
			for (int i = 0; i < DrawerMenuItem.values().length; i++) {
				DrawerMenuItem menuItem = DrawerMenuItem.fromPosition(i);
				// Remove DIRECT HELP if it is not enabled
				if ((menuItem == DrawerMenuItem.DIRECT_HELP) && !app.getKernel().getProductInformation().supports("DIRECT_HELP")) {
					continue;
				}
				// Remove TCENTER if it is not select
				if (menuItem == DrawerMenuItem.TCENTER && !"com.rentatec.navigator_select".equalsIgnoreCase(NaviApp.getAppPackage())) {
					continue;
				}
				// Remove shop for this package
				if (menuItem == DrawerMenuItem.SHOP && "com.rentatec.navigator_amazon_eu40_underground".equals(NaviApp.getAppPackage())) {
					continue;
				}

				drawerTitles[i] = this.getString(menuItem.getTitleRes());
				listDatas.add(menuItem);
			}

			// The scrim value is ARGB with alpha 0x80, so about half-transparent black covers the
			// content while the drawer is open.
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			if (drawerLayout != null) {
				drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
				drawerLayout.setScrimColor(Color.parseColor("#80000000"));
			}
			leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
			drawerList = (ListView) findViewById(R.id.drawer_list);
			if (drawerList != null) {
				drawerList.setAdapter(new DrawerListAdapter(this, listDatas));
				drawerList.setOnItemClickListener(new DrawerItemClickListener());
			}

			// All five conditions must hold for the two-year limit: not a checkout build, not
			// HUD+, no select-mobile-navigator product support, neither of the two listed
			// packages, and not the platform build.
			if (!NaviApp.isCheckoutBuild() && !NaviApp.isHudPlus() && //
					!app.getKernel().getProductInformation().supports("SELECT_MOBILE_NAVIGATOR") && //
					!NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_orange_at") && !NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_sony_eu")
					&& !NaviApp.isRentatecPlatform()) {
				hadExpiredTwoYears = true;

				// ConfirmScreen reads the message text, the button text and whether back can
				// dismiss it from these three extras. The two intents below use the same three
				// extras.
				expiredTwoYearsIntent = new Intent(this, ConfirmScreen.class);
				expiredTwoYearsIntent.putExtra("text_message", getString(R.string.TXT_SELECT_2_YEAR_LIMIT));
				expiredTwoYearsIntent.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
				expiredTwoYearsIntent.putExtra("cancelable", true);
			}

			// Only one package can set this flag. It needs the basic product supported and the
			// starter product missing.
			if (NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_orange_at") && app.getKernel().getProductInformation().supports("SELECT_BASIC")
					&& !app.getKernel().getProductInformation().supports("SELECT_STARTER")) {
				basicNotActivated = true;

				basicNotActivatedIntent = new Intent(this, ConfirmScreen.class);
				basicNotActivatedIntent.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
				basicNotActivatedIntent.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
				basicNotActivatedIntent.putExtra("cancelable", true);
			}

			// Only these two packages evaluate subscription expiry. For every other package the
			// static flag keeps whatever value it already had.
			if (NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_orange_at") || "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage())) {
				subscriptionExpired = isSubscriptionExpired(this);

				if (subscriptionExpired) {
					subscriptionExpiredIntent = new Intent(this, ConfirmScreen.class);
					subscriptionExpiredIntent.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
					subscriptionExpiredIntent.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
					subscriptionExpiredIntent.putExtra("cancelable", true);
				}
			}
			// After recreation the fragment manager has already restored its fragments, so the
			// existing ShowMapFragment is reused instead of adding a second one. If none is found,
			// a new one is only created, not added; showMapFragment adds it later.
			if (savedInstanceState != null) {
				// retrieve already instantiated fragments
				FragmentManager fragmentManager = getSupportFragmentManager();
				List<Fragment> fragments = fragmentManager.getFragments();
				for (final Fragment frg : fragments) {
					if (frg instanceof ShowMapFragment) {
						mapFragment = frg;
						break;
					}
				}

				if (mapFragment == null) {
					createMapFragment();
				}

				// also show toolbar on restore state if search results are
				// displayed
				if (isSearchResultsShown()) {
					// Restores the search-results chrome: the bottom bar stays hidden, and the
					// toolbar is hidden only for the motorbike profile outside landscape.
					setBottomBarVisibility(View.GONE);
					if (!(NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
						toolbar.setVisibility(View.VISIBLE);
					} else {
						toolbar.setVisibility(View.GONE);
					}
				}

			} else {
				// A first start creates the map and puts it in the content frame under
				// "fragment_tag_map", the tag isMapShown looks for.
				createMapFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mapFragment, "fragment_tag_map").commit();
				if (drawerLayout != null) {
					drawerLayout.closeDrawer(leftDrawer);
				}
			}

			// The news query uses token 1. onQueryComplete checks that token before it drops the
			// Messages entry.
			contentQueryHandler = new AsyncDeleteHandler(getContentResolver());
			contentQueryHandler.setQueryListener(this);
			NewsQueryHelper.startQuery(contentQueryHandler, 1, this);
			app.onMainMenuCreated();

			// The map-management flag is read and cleared in one step. If it was not set, the FCD
			// version is recorded, the MAL policy is applied and the HUD+ trial is checked. If it
			// was set, the order depends on the map count, as below.
			if (!consumeMapManagementFlag()) {

				FcdInfo.version = new VersionProvider(app).getVersion();

				applyMalCountryPolicy(savedInstanceState);
				checkHudTrialExpiration();
			} else {

				// With more than one installed map, a note is shown under REQUEST_DOWNLOAD_MODE,
				// and the HUD trial check runs later from onActivityResult. With zero or one map,
				// only the MAL policy runs on this path.
				if (MapManager.getInstance().getInstalledMapCount() > 1) {
					NaviApp.startConfirmById(this, R.string.TXT_MM_NOTE, R.string.TXT_BTN_POPUP_OK, REQUEST_DOWNLOAD_MODE);
				} else {
					applyMalCountryPolicy(savedInstanceState);
				}
			}
			new WidgetRefreshThread(getContentResolver(), app.getApplicationContext()).start();
			// Screen density goes into the shared DisplayConfig. The scale is capped by the longer
			// screen side: a 1920x1080 screen has max 1920, so the scale is 1334/1920, about
			// 0.695. Screens whose longer side is 1334 or less leave the scale unchanged.
			DisplayMetrics dm = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			DisplayConfig.density = dm.density; // Set density
			DisplayConfig.densityDpi = dm.densityDpi;
			// Set Height & Width
			Point point = new Point();
			display.getSize(point);
			int max = (point.x > point.y) ? point.x : point.y;
			// Limit display size
			if (max > 1334.0) {
				DisplayConfig.scale = (float) (1334.0 / max);
			}

			// sound setting
			soundPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Applies the stored sound settings to the kernel's audio system at start-up.
			SoundSettings.apply(app.getKernel().getAudioSystem(), soundPreferences, app);

			// Shortcut launch actions open the matching destination at once. If the address is
			// missing, the dialog's "No" path can exit, because of this same action.
			if ("com.rentatec.action.start_home".equals(getIntent().getAction())) {
				openHomeDestination();
			} else if ("com.rentatec.action.start_work".equals(getIntent().getAction())) {
				openWorkDestination();
			}

			// Shows dialog 1 at most once every 30 days, for one package without
			// select-mobile-navigator support. 30 * 24 * 3600 is an int (2,592,000); the final
			// 1000L makes the product the long 2,592,000,000 ms instead of overflowing an int. The
			// stored default of 0 means the first run always qualifies.
			if (NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_orange_at") && //
					!app.getKernel().getProductInformation().supports("SELECT_MOBILE_NAVIGATOR") && //
					defaultPreferences.getLong("once_per_30_days_expired_dialog", 0) + 30 * 24 * 3600 * 1000L < System.currentTimeMillis()) {

				// The timestamp is saved before the dialog is shown, so a crash or dismissal still
				// counts as this period's showing.
				defaultPreferences.edit().putLong("once_per_30_days_expired_dialog", System.currentTimeMillis()).apply();

				showDialog(1);
			}

			if (NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_sony_eu")) {

				// Counts trial starts for one package while no purchase is recorded (state not 0)
				// and the starter product carries an expiry. The counter defaults to 1 and is
				// incremented before saving, so the first counted start stores 2. The ninth
				// counted start stores 10 and shows the notification, then again at 20, 30 and so
				// on.
				if (getSharedPreferences("install_preferences", MODE_PRIVATE).getInt("subscription_purchase_state", -1) != 0 && //
						app.getKernel().getProductInformation().supports("SELECT_STARTER") && //
						app.getKernel().getProductInformation().getExpirationDate("SELECT_STARTER").getYear() != 0) {
					installPreferences = getSharedPreferences("install_preferences", MODE_PRIVATE);
					int startCounter = installPreferences.getInt("number_of_sony_trial_starts", 1) + 1;
					installPreferences.edit().putInt("number_of_sony_trial_starts", startCounter).apply();
					if (startCounter % 10 == 0) {
						NotificationUtil.displayNotification(this, getString(R.string.TXT_ANDROID_SELECT_SONY_10_START), false);
					}
				}

				// A recorded purchase (state 0) whose validity check flag is false and that the
				// app has not verified gets a reminder notification on each start.
				if (getSharedPreferences("install_preferences", MODE_PRIVATE).getInt("subscription_purchase_state", -1) == 0
						&& !getSharedPreferences("install_preferences", MODE_PRIVATE).getBoolean("subscription_validity_check", true)) {
					if (!app.isSubscriptionVerified()) {
						NotificationUtil.displayNotification(this, getString(R.string.TXT_ANDROID_SELECT_VERIFY_SUBSCRIPTION_VALIDITY), false);
					}
				}
			}

			// A one-time info dialog for the basic tier of one package. Only whether the marker
			// key exists matters, not its stored value.
			if (NaviApp.getAppPackage().equals("com.rentatec.navigator_select") && app.isSelectBasic() && //
					!installPreferences.contains("freenet_message_rendered")) {
				installPreferences.edit().putString("freenet_message_rendered", "").apply();
				showDialog(5);
			}

			// Request code 1 asks for location and storage together; onRequestPermissionsResult
			// handles code 1 and code 2.
			PermissionChecker.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE }, 1);

			// The checker reads the licensing preference file through the app's licence policy. It
			// is built only once per process, because the field is static.
			SharedPreferences publicPref = getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE);
			if (licenseChecker == null) {
				licenseChecker = new PreferenceObfuscator(publicPref, NaviApp.getLicensePolicy());
			}

			// apply preference flags
			app.updateGlUsage();

			GalaxyGearService.isApplicationStarted = true;

			// The HUD service starts for every non-HUD+ build. HUD+ builds start it only within 30
			// days of the last HUD connection.
			if (!isHudConnectionExpired() || !NaviApp.isHudPlus()) {
				startHudService();
			}

			// The motorbike pager opens on its default page. The soft keyboard closes on each page
			// change so the search field's keyboard does not linger over other pages.
			if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
				pagerController.showDefaultPage();

				// hide the soft keyboard when switching pages
				pagerController.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						View view = getCurrentFocus();
						if (view != null) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
					}
				});
			}

			// Guarded by the flag, so a listener already attached in onResume is not attached a
			// second time.
			if (!gpsListenerAttached) {
				app.getKernel().getGpsReceiver().attachListener(positionListener);
				gpsListenerAttached = true;
			}

			adjustLandscapeLayout();
		}
	}

	/**
	 * The fragment gets the two-year flag as it stands now. onAllViewsCreated computes that flag
	 * before it creates the fragment, so the value passed is current.
	 */
	private void createMapFragment() {
		mapFragment = new ShowMapFragment();
		Bundle args = new Bundle();
		args.putBoolean("had_expired_2_years", hadExpiredTwoYears);
		mapFragment.setArguments(args);
	}

	/**
	 * The root layout and the pager pages are set before super.onCreate runs. Motorbike uses four
	 * pages: command list, quick links, main menu, POI pager. It starts on page 1 with page 2 as
	 * default, and its quick-command list is the set onResume disables in the full command list.
	 * Other profiles have one main-menu page at index 0.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setRootLayoutId(R.layout.root_drawer_layout);
		if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
			pagerController.pages = new TabInfo[] { //
					new TabInfo(R.layout.all_functions_list, CommandListFragment.class), //
					new TabInfo(R.layout.fragment_quick_links, QuickLinksFragment.class), //
					new TabInfo(R.layout.activity_main, MainMenuFragment.class), //
					new TabInfo(R.layout.fragment_poi_view_pager, PoiViewPagerFragment.class), //
			};

			startPage = 1;
			pagerController.defaultPage = 2;

			quickCommands = new ArrayList<>();
			quickCommands.add(CommandType.QUIT_NAVIGATION);
			quickCommands.add(CommandType.ADD_INTERIM_DESTINATION);
			quickCommands.add(CommandType.GLYMPSE);
			quickCommands.add(CommandType.BLOCK_ROUTE);
			quickCommands.add(CommandType.SHOW_ENTIRE_ROUTE);
			quickCommands.add(CommandType.SKIP_INTERIM_DESTINATION);
			quickCommands.add(CommandType.PAUSE_NAVIGATION);

		} else {
			pagerController.pages = new TabInfo[] { //
					new TabInfo(R.layout.activity_main, MainMenuFragment.class), //
			};
			pagerController.defaultPage = 0;
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * A stored time of 0 (never connected) always counts as expired. For example, a last
	 * connection 10 days ago leaves about 20 days, which is not expired.
	 */
	private boolean isHudConnectionExpired() {
		long connectionDate = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("hud_latest_device_connected_time", 0l);
		long remainingTime = connectionDate + 30 * 24 * 60 * 60 * 1000L - System.currentTimeMillis();

		return remainingTime <= 0;
	}

	/**
	 * Needs a network connection; without one it shows a no-internet dialog. The recognizer gets a
	 * free-form model and the device language, and its result returns under code 1234. If no
	 * activity handles the speech intent, a store page for a speech app is opened, first through
	 * the market URI and then through the web URL.
	 */
	private void startVoiceSearch() {
		if (app.isNetworkConnected()) {
			try {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());
				// call Android speech recognizer
				startActivityForResult(intent, 1234);
			} catch (ActivityNotFoundException e) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
				} catch (ActivityNotFoundException anf) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
				}
			}
		} else {
			DialogFragment df = DialogFragmentUtil.create(this, DialogFragmentUtil.DEFAULT_TITLE, R.string.TXT_NO_INTERNET_WARNING_MESSAGE, R.string.TXT_BTN_OK, true);
			DialogFragmentUtil.show(getSupportFragmentManager(), df, null);
		}
	}

	// method to start the home destination
	public void openHomeDestination() {
		// Address slot 1 is the home address. When it is set, the destination overview opens with
		// the take-me-home action; otherwise a dialog offers to enter one.
		if (AddressLookup.isAddressSet(this, 1)) {
			Intent intent = new Intent();
			intent.setClass(this, DestinationOverviewActivity.class);
			intent.setAction("android.intent.action.rentatec.TAKE_ME_HOME");
			startActivity(intent);
		} else {
			AlertDialog.Builder setHome = new AlertDialog.Builder(this);
			setHome.setMessage(R.string.TXT_HOME_ENTER_ADRESS);
			setHome.setPositiveButton(R.string.TXT_YES, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(MainMenuActivity.this, CityInputActivity.class);
					intent.setAction("android.intent.action.rentatec.EDIT_HOME");
					startActivity(intent);

				}

			});

			// Declining exits only when the activity was launched through a home or work shortcut
			// action; in a normal launch the dialog just closes.
			setHome.setNegativeButton(R.string.TXT_NO, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if ("com.rentatec.action.start_home".equals(getIntent().getAction()) || "com.rentatec.action.start_work".equals(getIntent().getAction())) {
						handleExitRequest();
					}
				}
			});
			setHome.show();
		}
	}

	// method to start the work destination
	public void openWorkDestination() {
		// Address slot 2 is the work address, with the take-me-to-work action. Declining the
		// prompt only closes the dialog.
		if (AddressLookup.isAddressSet(this, 2)) {
			Intent intent = new Intent();
			intent.setClass(this, DestinationOverviewActivity.class);
			intent.setAction("android.intent.action.rentatec.TAKE_ME_TO_WORK");
			startActivity(intent);
		} else {
			AlertDialog.Builder setWork = new AlertDialog.Builder(this);
			setWork.setMessage(R.string.TXT_HOME_ENTER_ADRESS);
			setWork.setPositiveButton(R.string.TXT_YES, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(MainMenuActivity.this, CityInputActivity.class);
					intent.setAction("android.intent.action.rentatec.EDIT_WORK");
					startActivity(intent);

				}

			});

			setWork.setNegativeButton(R.string.TXT_NO, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();

				}

			});

			setWork.show();
		}
	}

	/**
	 * Echoes the query into the search field through the view's message queue. It needs a last
	 * known position; without one it hides the keyboard and shows a no-GPS dialog. With one, it
	 * replaces the content frame with OnlineSearchFragment under
	 * "fragment_tag_online_search_results", the tag isSearchResultsShown checks. onBackPressed and
	 * onResume later swap the map back in.
	 */
	void startSearch(final String input) {
		searchInput.post(new Runnable() {

			@Override
			public void run() {
				searchInput.setText(input);
			}
		});

		if (app.getLastPosition() != null) {
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			Bundle args = new Bundle();
			args.putBoolean("started_from_super_fast", true);
			args.putString("super_fast_input", input);
			Fragment searchFragment = new OnlineSearchFragment();
			searchFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, searchFragment, "fragment_tag_online_search_results").commit();

			// hide toolbar if search results are displayed
			if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					toolbar.setVisibility(View.GONE);
				}
				setBottomBarVisibility(View.GONE);
			}
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

			DialogFragment df = DialogFragmentUtil.create(searchInput.getContext(), R.string.TXT_CAUTION, R.string.TXT_AT_THE_MOMENT_NO_GPS, R.string.TXT_BTN_POPUP_OK, false);
			DialogFragmentUtil.show(getSupportFragmentManager(), df, null);
		}
	}

	/**
	 * Handles only IME_ACTION_DONE. Any other action returns false so the system's default
	 * handling still applies.
	 */
	private final OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				String input = searchInput.getText().toString();
				startSearch(input);

				handled = true;
			}
			return handled;
		}
	};

	/**
	 * A GPS fix gives the normal toolbar background and shows speed and altitude. No fix switches
	 * to the no-GPS colour and hides both texts with GONE.
	 */
	@Override
	public void setEnabled(final boolean hasGPSFix) {
		int visibility = View.GONE;
		if (hasGPSFix == true) {
			setToolbarBackground(R.drawable.toolbar_background);
			visibility = View.VISIBLE;
		} else {
			setToolbarBackground(R.color.no_gps_bar);
		}
		if (speedText != null) {
			speedText.setVisibility(visibility);
		}
		if (altitudeText != null) {
			altitudeText.setVisibility(visibility);
		}

	}

	@Override
	public void setTitle(final String speedTitle) {
		if (speedText != null) {
			speedText.setText(speedTitle);
		}
	}

	@Override
	public void setSubtitle(final String alititudeString) {
		if (altitudeText != null) {
			altitudeText.setText(alititudeString);
		}
	}

	/**
	 * The home button toggles the drawer. It hides the keyboard before opening and scrolls the
	 * list back to the top. It reports the item as handled even when the layout has no drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (drawerLayout != null) {
				if (!drawerLayout.isDrawerOpen(leftDrawer)) {
					// hide soft keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);

					drawerLayout.openDrawer(leftDrawer);
					drawerList.smoothScrollToPositionFromTop(0, 0);
				} else {
					drawerLayout.closeDrawer(leftDrawer);
				}
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Click listener for the drawer.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		/**
		 * Passes the adapter position on; onDrawerItemSelected resolves it through the adapter,
		 * not through the enum.
		 */
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			onDrawerItemSelected(position);
		}
	}

	/**
	 * Catches the drawer list click and handles connected Intents.
	 *
	 * @param position
	 */
	private void onDrawerItemSelected(int position) {
		// List positions differ from enum positions once entries are filtered. If direct help was
		// dropped, list position 4 is T-Center (enum position 5), so the adapter is asked, not
		// fromPosition.
		final DrawerMenuItem menuItem = ((DrawerListAdapter) drawerList.getAdapter()).getItem(position);
		Intent i = new Intent();
		// Start navigation goes through the same licence gates as the shortcut buttons, with
		// package exceptions, before it opens the search screen.
		if (menuItem == DrawerMenuItem.START_NAVIGATION) {
			if (hadExpiredTwoYears) {
				startActivity(expiredTwoYearsIntent);
				return;
			} else if (basicNotActivated && !"com.rentatec.navigator_select_orange_at".equalsIgnoreCase(NaviApp.getAppPackage())) {
				startActivity(basicNotActivatedIntent);
				return;
			} else if (subscriptionExpired //
					&& !"com.rentatec.navigator_select_orange_at".equalsIgnoreCase(NaviApp.getAppPackage()) && !"com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(NaviApp.getAppPackage())) {
				startActivity(subscriptionExpiredIntent);
				return;
			} else {
				i.setClass(MainMenuActivity.this, SearchActivity.class);
			}

		} else if (menuItem == DrawerMenuItem.PLAN_A_ROUTE) {
			i.setClass(MainMenuActivity.this, RoutePlanningActivity.class);

		} else if (menuItem == DrawerMenuItem.TRIPLOG) {
			i.setClass(MainMenuActivity.this, TripLogListActivity.class);

		} else if (menuItem == DrawerMenuItem.MAP_MANAGER) {
			// Map management opens the download-mode screen under code 4, with the flag asking it
			// to download files.
			i.setClass(MainMenuActivity.this, SelectDownloadModeActivity.class);
			i.putExtra("download_files", true);
			startActivityForResult(i, 4);
			return;

		} else if (menuItem == DrawerMenuItem.DIRECT_HELP) {
			i.setClass(MainMenuActivity.this, DirectHelpActivity.class);

		} else if (menuItem == DrawerMenuItem.TCENTER) {
			i.setClass(MainMenuActivity.this, TCenterActivity.class);

		} else if (menuItem == DrawerMenuItem.MESSAGES) {
			i.setClass(MainMenuActivity.this, NewsActivity.class);

		} else if (menuItem == DrawerMenuItem.SHOP) {
			// Picks the purchase screen in a fixed order: checkout build, then select package,
			// then platform build, then billing-enabled builds. A select package on the basic tier
			// gets an informational confirm screen instead of a store.
			if (NaviApp.isCheckoutBuild()) {
				i.setClass(this, GoogleInAppPurchaseActivity.class);
			} else if (app.isSelectPackage()) {
				if ("com.rentatec.navigator_select".equals(NaviApp.getAppPackage()) && app.isSelectBasic()) {
					i = new Intent(getAppContext(), ConfirmScreen.class);
					i.putExtra("text_message", getAppContext().getString(R.string.FREENET_EXIT_ANDROID_OLDDEVICE));
					i.putExtra("text_button", getAppContext().getString(R.string.TXT_BTN_POPUP_OK));
					i.putExtra("cancelable", true);
				} else {
					i = new Intent(getAppContext(), SelectShowResultsActivity.class);
				}
			} else if (NaviApp.isRentatecPlatform()) {
				i.setClass(this, ShopActivity.class);
			} else if (app.isGoogleBilling()) {
				if (NaviApp.isAmazon()) {
					i.setClass(MainMenuActivity.this, AmazonInAppPurchaseActivity.class);
				} else {
					i.setClass(MainMenuActivity.this, GoogleInAppPurchaseActivity.class);
				}
			}
			startActivityForResult(i, 7001);
			return;
		} else if (menuItem == DrawerMenuItem.SETTINGS) {
			// Settings runs under code 0. A RESULT_RESTART from it is caught in onActivityResult
			// whatever the request code.
			i.setClass(MainMenuActivity.this, SettingsActivity.class);
			startActivityForResult(i, 0);
			return;
		} else if (menuItem == DrawerMenuItem.EXIT_APP) {
			exitApp();
			return;
		}

		if (i.getClass() != null) {
			startActivity(i);
		}
	}

	/**
	 * Shuts the app down, then starts the public-intent activity in a new, cleared task.
	 * FLAG_ACTIVITY_CLEAR_TASK removes this activity and the rest of the existing task.
	 */
	protected void exitApp() {

		app.shutdown(false);
		Intent exitAppIntent = new Intent(this, ProcessPublicIntentActivity.class);
		exitAppIntent.putExtra("stopActivities", true);
		exitAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(exitAppIntent);
	}

	/**
	 * A launch intent carrying "exit_application" exits at once: cleanup, finish, HUD transmission
	 * stopped and HUD controller disconnected. Without it, the user is asked with the exit dialog.
	 */
	protected void handleExitRequest() {
		if (getIntent().hasExtra("exit_application")) {
			cleanOnExit();
			finish();
			HudService.stopTransmission();
			HudController.disconnect();
		} else {
			showExitDialog(MainMenuActivity.this);
		}
	}

	/**
	 * Clears the static context and detaches the GPS listener if the flag shows it is still
	 * attached.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		appContext = null;
		if (gpsListenerAttached) {
			app.getKernel().getGpsReceiver().detachListener(positionListener);
			gpsListenerAttached = false;
		}
	}

	/**
	 * The checks run in order. A settings restart result is handled first for any request code. A
	 * cancel from the exit screen (REQUEST_EXIT) closes the app. Everything else goes to the
	 * download-mode, speech and superclass handling below. The superclass sees only results that
	 * reach this last branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == SettingsActivity.RESULT_RESTART) {
			handleExitRequest();
		} else if (requestCode == REQUEST_EXIT && resultCode == RESULT_CANCELED) {
			cleanOnExit();
			finish();
			HudService.stopTransmission();
		} else {
			if (requestCode == REQUEST_DOWNLOAD_MODE) {
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(MainMenuActivity.this, SelectDownloadModeActivity.class);
					// Carries the download-files flag from this activity's launch intent over to
					// the download-mode screen, which reports back under code 5.
					if (getIntent().hasExtra("download_files")) {
						intent.putExtra("download_files", true);
					}
					intent.putExtra("start_MDM_frm_main_menu", true);
					startActivityForResult(intent, 5);

				} else {
					checkHudTrialExpiration();
				}
			} else if (requestCode == 5) {
				checkHudTrialExpiration();
			}

			// The recognizer returns its candidates best first. The first one is searched after a
			// 100 ms delay. An OK result with no candidates shows a no-results dialog. Any other
			// non-cancel result shows the no-network alert.
			if (requestCode == 1234) {
				// handle speech response
				if (resultCode == RESULT_OK) {
					ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (thingsYouSaid != null && thingsYouSaid.size() > 0) {
						final List<String> finalThingsYouSaid = thingsYouSaid;

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startSearch(finalThingsYouSaid.get(0));
							}

						}, 100);
					} else {
						DialogFragment df = DialogFragmentUtil.create(this, DialogFragmentUtil.DEFAULT_TITLE, R.string.TXT_NO_RESULTS,
								R.string.TXT_BTN_OK, true);
						DialogFragmentUtil.show(getSupportFragmentManager(), df, null);
					}
				} else if (resultCode != RESULT_CANCELED) {
					DialogFragment df = DialogFragmentUtil.create(this, DialogFragmentUtil.DEFAULT_TITLE, R.string.TXT_ALERT_NO_NETWORK,
							R.string.TXT_BTN_OK, true);
					DialogFragmentUtil.show(getSupportFragmentManager(), df, null);
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Only request codes 1 and 2 are handled, and only the first grant result counts. For example,
	 * code 1 with location granted and storage denied counts as granted. A grant for code 2 starts
	 * the map's reality scanner; a grant for code 1 needs nothing more here. A denial is reported
	 * for the first permission only.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		RequestFlags.setPending(false);
		RequestFlags.setPending(false);

		if (requestCode == 1 || requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mapFragment instanceof ShowMapFragment) {

					switch (requestCode) {
					case 2:
						((ShowMapFragment) mapFragment).startRealityScanner();
						break;
					default:
						break;
					}
				}
			} else {
				if (permissions.length > 0) {
					PermissionChecker.handlePermissionDenied(this, permissions[0], false);
				}
			}
		}
	}

	/**
	 * Read and clear: the flag is reset as it is read, so the map-management path in
	 * onAllViewsCreated runs once per time the flag is set.
	 */
	private boolean consumeMapManagementFlag() {
		boolean startMapManager = false;

		if (defaultPreferences.getBoolean("start_map_management_from_main_menu", false)) {
			defaultPreferences.edit().putBoolean("start_map_management_from_main_menu", false).apply();
			startMapManager = true;
		}

		return startMapManager;
	}

	/**
	 * && binds tighter than ||, so each condition groups as package and feature pairs. Premium
	 * traffic-control support sets the country through updateMalHomeCountry. Basic support checks
	 * whether a home country is still needed: it is not set, or, for one package, no stored value
	 * exists. If so, certain packages and continents get a fixed value and the rest get dialog 4
	 * to choose one.
	 */
	private void applyMalCountryPolicy(final Bundle savedInstanceState) {
		if (app.supportsFeature("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM") && !"com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) || //
				"com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && app.getKernel().getProductInformation().supports("LIVE_MOBILE_TRAFFIC_CONTROLS_PREMIUM")) {
			updateMalHomeCountry();
		} else if (app.supportsFeature("LIVE_MOBILE_TRAFFIC_CONTROLS") //
				&& (!safetyCamManager.isHomeCountrySet() //
				|| "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) //
				&& installPreferences.getString("mal_home_country", null) == null)) {
			// One package stores a fixed home-country code. The listed packages, and certain
			// continents for one package, store an empty value instead of asking.
			if ("com.rentatec.navigator_checkout_aus".equalsIgnoreCase(NaviApp.getAppPackage())) {
				installPreferences.edit().putString("mal_home_country", "AUS").apply();
			} else if ("com.rentatec.navigator_checkout_us".equalsIgnoreCase(NaviApp.getAppPackage()) //
					|| "com.rentatec.navigator_checkout_na".equalsIgnoreCase(NaviApp.getAppPackage()) //
					|| "com.rentatec.navigator_hud_plus_na".equalsIgnoreCase(NaviApp.getAppPackage()) //
					|| "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && (NaviApp.continentSelection.equals("na_selected") || //
							NaviApp.continentSelection.equals("zaf_selected") || NaviApp.continentSelection.equals("au_selected") || NaviApp.continentSelection.equals("sa_selected"))
					|| "com.rentatec.navigator_amazon_na".equalsIgnoreCase(NaviApp.getAppPackage())) {
				installPreferences.edit().putString("mal_home_country", "").apply();
			} else {
				showDialog(4);
			}
		}
	}

	/**
	 * Applies only to HUD+ builds that have not used a promo code. At or past 30 days since the
	 * last HUD connection, the exit screen opens under REQUEST_EXIT, where a cancel closes the
	 * app.
	 */
	public void checkHudTrialExpiration() {
		Log.d("BaseMainMenuActivity", "!!!!  checkHudTrialExpiration");
		if (NaviApp.isHudPlus() && !installPreferences.getString("APPLICATION_TYPE", "").equals("PROMO_CODE_USED")) {
			long hudConnectionTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("hud_latest_device_connected_time", 0l);
			long remainingTime = hudConnectionTime + 30 * 24 * 3600 * 1000L - System.currentTimeMillis();

			Log.d("BaseMainMenuActivity", "HUD+ MainMenu last connected to HUD+ time: " + hudConnectionTime + " + 2592000000 - " + System.currentTimeMillis() + " = " + remainingTime);
			if (remainingTime <= 0) {
				// HUD+ trial has finished;

				Intent intent = new Intent(this, ExitApplicationActivity.class);
				intent.putExtra("text_message", R.string.TXT_MESSAGE_HUD_CONNECT);
				intent.putExtra("cancelable", true);
				intent.putExtra("text_button", R.string.TXT_BTN_QUIT);
				intent.putExtra("text_button_secondary", R.string.TXT_BTN_CONNECT);
				intent.putExtra("hud_plus_screen", true);
				intent.putExtra("show_promo", "1");

				startActivityForResult(intent, REQUEST_EXIT);

			} else {
				// Whole days are rounded up: 1 ms to one full day left gives 1, and 4.5 days gives
				// 5. Five days or fewer shows a reminder on every call. More days shows it only
				// once, tracked by the showed_days_remaining_hud_plus marker.
				int days = (int) (remainingTime / (24 * 3600 * 1000L)) + 1;

				if (days < 0) {
					days = 0;
				}
				if (days <= 5) {
					NaviApp.startConfirmByText(this, getResources().getString(R.string.TXT_MESSAGE_HUD_PLUS_TRIAL_DAYS_REMAINING, days), R.string.TXT_BTN_POPUP_OK, HUD_TRIAL_DIALOG_CODE);
				} else if (!installPreferences.contains("showed_days_remaining_hud_plus")) {
					installPreferences.edit().putBoolean("showed_days_remaining_hud_plus", true).apply();
					NaviApp.startConfirmByText(this, getResources().getString(R.string.TXT_MESSAGE_HUD_PLUS_TRIAL_DAYS_REMAINING, days), R.string.TXT_BTN_POPUP_OK, HUD_TRIAL_DIALOG_CODE);
				}
			}
		}
	}

	/**
	 * Premium variant of the country mapping. Its one-package continent case covers only
	 * na_selected, and packages outside the list keep any stored value.
	 */
	private void updateMalHomeCountry() {
		if ("com.rentatec.navigator_checkout_aus".equalsIgnoreCase(NaviApp.getAppPackage())) {
			installPreferences.edit().putString("mal_home_country", "AUS").apply();
		} else if ("com.rentatec.navigator_checkout_us".equalsIgnoreCase(NaviApp.getAppPackage()) //
				|| "com.rentatec.navigator_checkout_na".equalsIgnoreCase(NaviApp.getAppPackage()) //
				|| "com.rentatec.navigator_hud_plus_na".equalsIgnoreCase(NaviApp.getAppPackage()) //
				|| "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && (NaviApp.continentSelection.equals("na_selected")) //
				|| "com.rentatec.navigator_amazon_na".equalsIgnoreCase(NaviApp.getAppPackage())) {
			installPreferences.edit().putString("mal_home_country", "").apply();
		}
	}

	/**
	 * The rating dialogs are checked first. A "malPremium" dialog's negative button opens the
	 * premium help screen. Any other tag goes to the superclass.
	 */
	@Override
	public void onClick(String tag, int ret_val, Bundle data) {
		if (!handleDialogResult(tag, ret_val)) {
			if ("malPremium".equals(tag)) {
				switch (ret_val) {
					case Dialog.BUTTON_NEGATIVE:
						startActivity(new Intent(this, MALPremiumHelpActivity.class));
						break;
					default:
						break;
				}
			} else {
				super.onClick(tag, ret_val, data);
			}
		}
	}

	/**
	 * Returns true when the tag belongs to the rating flow, which has three steps. From the first
	 * question, "like" leads to a review request and "don't like" leads to a feedback offer and
	 * stops future prompts. Accepting the review opens the store page (market URI, then web URL)
	 * and stops prompts. Accepting feedback opens a mail chooser. Any other button only closes the
	 * dialog and keeps the prompt enabled.
	 */
	boolean handleDialogResult(String tag, int ret_val) {
		if ("user_rating_tag".equals(tag)) {
			DialogFragmentUtil.dismiss(getSupportFragmentManager(), "user_rating_tag");
			switch (ret_val) {
			case Dialog.BUTTON_POSITIVE: {
				DialogFragment df = DialogFragmentUtil.create(getBaseContext(), R.string.TXT_GREAT, R.string.TXT_WE_WOULD_APPRECIATE_A_REVIEW, R.string.TXT_BTN_OK, true);
				DialogFragmentUtil.show(getSupportFragmentManager(), df, "user_rating_tag_open_play");
				break;
			}

			case Dialog.BUTTON_NEGATIVE: {
				DialogFragment df = DialogFragmentUtil.create(getBaseContext(), R.string.TXT_SO_SAD, R.string.TXT_DO_YOU_HAVE_A_PROBLEM, R.string.TXT_YES, R.string.TXT_NO, true);
				DialogFragmentUtil.show(getSupportFragmentManager(), df, "user_rating_tag_so_sad");
				defaultPreferences.edit().putBoolean("encourage_user_rating", false).apply();
				break;
			}
			}

			return true;
		}
		if ("user_rating_tag_open_play".equals(tag)) {
			DialogFragmentUtil.dismiss(getSupportFragmentManager(), "user_rating_tag_open_play");
			switch (ret_val) {
			case Dialog.BUTTON_POSITIVE: {
				// rate the app in the play store
				String pkgName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}

				defaultPreferences.edit().putBoolean("encourage_user_rating", false).apply();
				break;
			}
			}

			return true;
		}

		if ("user_rating_tag_so_sad".equals(tag)) {
			DialogFragmentUtil.dismiss(getSupportFragmentManager(), "user_rating_tag_so_sad");
			switch (ret_val) {
			case Dialog.BUTTON_POSITIVE: {
				// send feedback mail

				String toEmail = "android-feedback@mail.example";

				if (NaviApp.getAppPackage().equals("com.rentatec.cruiser")) {
					toEmail = "cruiser-feedback@mail.example";
				}
				Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", toEmail, null));
				sendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.TXT_APP_FEEDBACK));

				// The feedback body lists the package, the version, a fixed build number and the
				// device identifier. The recipient address depends on the package.
				StringBuilder sb = new StringBuilder();
				sb.append("App: ").append(NaviApp.getAppPackage()).append("\n");
				sb.append("Version: ").append(app.getVersionName()).append("\n");
				sb.append("BuildNumber: ").append("873").append("\n");
				sb.append("DeviceId: ").append(app.getDeviceIdentifier()).append("\n");
				sendMail.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
				startActivity(Intent.createChooser(sendMail, ""));
				break;
			}
			}

			return true;
		}

		return false;
	}

	/**
	 * The motorbike profile hides the speed and altitude icons but keeps their texts.
	 */
	private void bindTopBarViews() {
		speedText = (TextView) findViewById(R.id.speed_text);
		altitudeText = (TextView) findViewById(R.id.altitude_text);
		if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
			findViewById(R.id.speed_icon).setVisibility(View.GONE);
			findViewById(R.id.altitude_icon).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the pager to its default page unless page 3, the motorbike POI pager, is showing.
	 * The single-page layout is always on page 0, so it always takes the default path.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (pagerController.pager.getCurrentItem() != 3) {
			pagerController.showDefaultPage();
		}
	}

	/**
	 * Detaches only when app.shouldStartTracking() is true. Otherwise the listener keeps feeding
	 * the trip log in the background and the flag stays true.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (app.shouldStartTracking()) {
			app.getKernel().getGpsReceiver().detachListener(positionListener);
			gpsListenerAttached = false;
		}
	}

	/**
	 * Only the action is kept; getIntent() still returns the original launch intent, because
	 * setIntent is not called.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		lastAction = intent.getAction();
	}

	/** The volume keys over the map set the voice's volume. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the system stream volume does not change. Volume
		// down lowers the voice volume and volume up raises it.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			com.rentatec.navigator_select.util.sound.AudioHelper.adjustVolume(app,
					(android.media.AudioManager) getSystemService(AUDIO_SERVICE), keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With a ready kernel it handles the rating action, swaps search results back to the map,
	 * resumes services and shows the default page. All commands are then enabled and the quick
	 * ones disabled, since those appear only on the quick-links page. A failing command is logged
	 * and skipped. Then exactly one of three things happens: a pending route is handled,
	 * navigation is restored, or trip-log recording starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (app == null) {
			app = (NaviApp) getApplication();
		}
		if (app != null) {
			if (app.isKernelReady()) {
				if ("action_user_rating".equals(lastAction)) {
					showUserRatingDialog();
				}
				if (isSearchResultsShown()) {
					showMapFragment();
				}
				app.resumeServices();
				pagerController.showDefaultPage();
			}
		}

		CommandManager commandFacade = CommandManager.getInstance();
		try {
			commandFacade.enableAllCommands(this);
		} catch (CommandException e) {
			Log.e(tag, "Failed to enable all commands: " + e.getMessage());
		}

		// disable the commands that are shown as quick commands
		if (quickCommands != null) {
			for (final CommandType aCommands : quickCommands) {
				try {
					commandFacade.getCommand(aCommands).descriptor.enabled = false;
				} catch (CommandException e) {
					Log.e(tag, "Failed to disable command " + aCommands.toString() + " (" + e.getMessage() + ")");
				}
			}
		}

		// attach trip log
		TripLogRecorder.updateTripLogCommand(this, tag);
		setupTripLogButton();

		refreshCommandState();

		// keep soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Every motorbike resume turns the round-trip preference off again, whatever the user last
		// chose.
		if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
			// disable roundtrip
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(getString(R.string.pref_want_roundtrip), false);
			editor.apply();
		}

		// Check if we possibly have a route
		if (NaviApp.pendingRouteData != null) {
			Log.d(tag, "Found a route intent – launching RoutePlanningDetailsActivity");
			if (NaviApp.RouteType.ROUTE_TYPE_UNKNOWN == NaviApp.routeType) {
				String message = getString(R.string.TXT_PUBLIC_INTENT_NO_DATA) + "\n\n";
				showQuitDialog(message + getString(R.string.TXT_RESTORE_ERROR_HANDLING), getString(R.string.TXT_INFO));
			} else {
				final RouteManager routeManager = RouteManager.getInstance(app);
				try {
					boolean messageDialog = (NaviApp.RouteType.ROUTE_TYPE_XML == NaviApp.routeType);
					if (!messageDialog) {
						if (routeManager.loadCruiserRoute(NaviApp.pendingRouteData)) {
							Intent intent = new Intent(getBaseContext(), RoutePlanningDetailsActivity.class);
							// More than one loaded route opens the external-route choice; exactly
							// one opens it as the last route. For example, 3 routes gives
							// OPT_LOAD_EXTERNAL_ROUTE.
							intent.putExtra("rp_option",
									((routeManager.getRouteCount()) > 1) ? RoutePlanningFragment.RouteOption.OPT_LOAD_EXTERNAL_ROUTE : RoutePlanningFragment.RouteOption.OPT_LAST_ROUTE);
							startActivity(intent);
						} else {
							showResourceDialog(R.string.TXT_DESTINATION_NOT_ON_MAP, R.string.TXT_ROUTENPLANNING);
						}
					} else {
						showResourceDialog(R.string.TXT_PUBLIC_INTENT_NO_DATA, R.string.TXT_ROUTENPLANNING);
					}
				} catch (JSONException e) {
					Log.e(tag, e.getMessage());
					Crashlytics.logException(e);
					showResourceDialog(R.string.TXT_PUBLIC_INTENT_NO_DATA, R.string.TXT_ROUTENPLANNING);
				}
			}
			// Both pending fields are reset on every path, success or failure, so the route is
			// handled only once.
			NaviApp.pendingRouteData = null;
			NaviApp.routeType = NaviApp.RouteType.ROUTE_TYPE_UNKNOWN;

		} else if (NavigationRestoreHelper.needsRestore(this)) {
			Log.d(tag, "Need to restore nav");
			Intent intent = new Intent(getBaseContext(), NavigationActivity.class);
			intent.putExtra("restore_nav", true);
			intent.putExtra("skip_my_routes", true);
			startActivity(intent);

		} else {
			// start trip log recording
			if (!TripLogRecorder.getInstance().isStarted()) {
				if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
					TripLogRecorder.getInstance().startManualTrip(getBaseContext());
				} else {
					TripLogRecorder.getInstance().startAutostartTrip(getBaseContext());
				}
				// the command page shows "stop" now that a trip records
				setupTripLogButton();
			}
		}

		// Attaches again if onPause detached the listener; the flag prevents a second attach.
		if (!gpsListenerAttached) {
			app.getKernel().getGpsReceiver().attachListener(positionListener);
			gpsListenerAttached = true;
		}

		adjustLandscapeLayout();
	}

	/**
	 * Shows the user rating dialog if preferences allow it
	 */
	private void showUserRatingDialog() {
		// Shown while the prompt is still enabled (default true), and only for year or lifetime
		// subscriptions or for non-platform builds. It offers like, later and dislike, and
		// handleDialogResult handles the answers.
		if (defaultPreferences.getBoolean("encourage_user_rating", true)) {
			if (installPreferences.getBoolean("year_subscription_or_lifetime", false) //
					|| !NaviApp.isRentatecPlatform()) {
				DialogFragment df = DialogFragmentUtil.create(getBaseContext(), R.string.TXT_WELCOME_HOME, R.string.TXT_DO_YOU_LIKE_THE_APP, R.string.TXT_I_LIKE,
						R.string.TXT_RATE_LATER, R.string.TXT_I_LIKE_NOT, false);
				DialogFragmentUtil.show(getSupportFragmentManager(), df, "user_rating_tag");
			}
		}
	}

	/**
	 * Only in landscape, and only when the root constraint layout and search field exist. It sets
	 * the side-bar and map weights from resource ratios and moves the home and microphone buttons.
	 * The method runs from both onAllViewsCreated and onResume. Each run first removes the buttons
	 * from their current parents, since a view cannot be added to a second parent.
	 */
	private void adjustLandscapeLayout() {
		if (isLandscape()) {
			Log.d(tag, "Layout adjustment: we are landscape, checking config for layout adjustments");
			ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.root_constraint_layout);
			if (constraintLayout != null && searchInput != null) {
				Log.d(tag, "Layout adjustment: all input present");
				// Larger map: the search field is hidden, and the two buttons move up into the
				// work button container's parent. The work button's own container, work button
				// included, is then hidden.
				if (app.isLandscapeLargerMap()) {
					Log.d(tag, "Layout adjustment: larger map display");
					searchInput.setVisibility(View.GONE);
					ConstraintSet cs = new ConstraintSet();
					cs.clone(constraintLayout);
					// resize side bar and map
					TypedValue outValue = new TypedValue();
					getResources().getValue(R.integer.landscape_large_map_side_bar_width_ratio, outValue, true);
					float side_bar_ratio = outValue.getFloat();
					cs.setHorizontalWeight(R.id.linearLayout3, side_bar_ratio);

					outValue = new TypedValue();
					getResources().getValue(R.integer.landscape_large_map_width_ratio, outValue, true);
					float map_area_ratio = outValue.getFloat();
					cs.setHorizontalWeight(R.id.content_frame, map_area_ratio);

					// re-attach constraints
					cs.applyTo(constraintLayout);

					ViewGroup microphoneParent = (ViewGroup) microphoneButton.getParent();
					microphoneParent.removeView(microphoneButton);

					ViewGroup goHomeParent = (ViewGroup) goHomeButton.getParent();
					goHomeParent.removeView(goHomeButton);

					// move the buttons one level up, next to the work button's container
					ViewGroup goToWorkGrandParent = (ViewGroup) goToWorkButton.getParent().getParent();
					goToWorkGrandParent.addView(goHomeButton);

					goToWorkGrandParent.addView(microphoneButton);

					((ViewGroup) goToWorkButton.getParent()).setVisibility(View.GONE);

				} else {
					// Smaller map: the search field shows, the two buttons join the work button's
					// container, and that container is shown.
					Log.d(tag, "Layout adjustment: smaller map display");
					searchInput.setVisibility(View.VISIBLE);
					ConstraintSet cs = new ConstraintSet();
					cs.clone(constraintLayout);
					// resize side bar and map
					TypedValue outValue = new TypedValue();
					getResources().getValue(R.integer.landscape_small_map_side_bar_width_ratio, outValue, true);
					float side_bar_ratio = outValue.getFloat();
					cs.setHorizontalWeight(R.id.linearLayout3, side_bar_ratio);

					outValue = new TypedValue();
					getResources().getValue(R.integer.landscape_small_map_width_ratio, outValue, true);
					float map_area_ratio = outValue.getFloat();
					cs.setHorizontalWeight(R.id.content_frame, map_area_ratio);

					// re-attach constraints
					cs.applyTo(constraintLayout);

					ViewGroup microphoneParent = (ViewGroup) microphoneButton.getParent();
					microphoneParent.removeView(microphoneButton);

					ViewGroup goHomeParent = (ViewGroup) goHomeButton.getParent();
					goHomeParent.removeView(goHomeButton);

					ViewGroup goToWorkParent = (ViewGroup) goToWorkButton.getParent();
					goToWorkParent.addView(goHomeButton);

					goToWorkParent.addView(microphoneButton);

					goToWorkParent.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void showResourceDialog(int messageId, int titleId) {
		showQuitDialog(getString(messageId), getString(titleId));
	}

	/**
	 * The dialog cannot be cancelled, and its only button finishes the activity.
	 */
	private void showQuitDialog(final String message, final String title) {
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(message);
		alertBuilder.setTitle(title);
		alertBuilder.setCancelable(false);
		alertBuilder.setNegativeButton(R.string.TXT_BTN_QUIT, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertBuilder.show();
	}

	/**
	 * Puts the same map fragment instance back under the map tag, clears the query and drops
	 * focus. For the motorbike profile it restores the toolbar and bottom bar that startSearch
	 * hid.
	 */
	private void showMapFragment() {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mapFragment, "fragment_tag_map").commit();
		searchInput.setText("");
		searchInput.clearFocus();

		if (NaviApp.getVehicleProfileType() == VehicleType.MOTORBIKE) {
			toolbar.setVisibility(View.VISIBLE);
			setBottomBarVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	boolean isSearchResultsShown() {
		boolean isShown = (getSupportFragmentManager().findFragmentByTag("fragment_tag_online_search_results") != null);

		return isShown;
	}

	boolean isMapShown() {
		return getSupportFragmentManager().findFragmentByTag("fragment_tag_map") != null;
	}

	/**
	 * With the map showing, back first closes an open drawer. Next it leaves the POI page for the
	 * default page, and only then asks to exit. With search results showing, back returns to the
	 * map.
	 */
	@Override
	public void onBackPressed() {
		if (isMapShown()) {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				if (pagerController.pager.getCurrentItem() == 3) {
					pagerController.showDefaultPage();
				} else {
					showExitDialog(MainMenuActivity.this);
				}
			}
		} else {
			showMapFragment();
		}

	}

	/**
	 * Only the news query (token 1) with a cursor counts. An empty result removes the Messages
	 * entry; a null cursor or any messages keep it.
	 */
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		/*
		 * Remove newsfeed menu item if no messages are available
		 */
		if (drawerList != null) {
			if (1 == token && cursor != null) {
				if (cursor.getCount() == 0) {
					DrawerListAdapter drawerListAdapter = ((DrawerListAdapter) drawerList.getAdapter());
					drawerListAdapter.remove(DrawerMenuItem.MESSAGES);
					drawerListAdapter.notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Managed dialog 4 cannot be cancelled. OK dismisses it and opens the country selection
	 * screen.
	 */
	private AlertDialog buildMalCountryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.TXT_HOME_COUNTRY_INTRO);
		builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainMenuActivity.this.dismissDialog(4);
				Intent intent = new Intent(MainMenuActivity.this, MALCountrySelectionActivity.class);
				MainMenuActivity.this.startActivity(intent);
			}
		});
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Builds the managed dialogs that showDialog asks for. Id 0 is the licence error, whose only
	 * button quits. Id 4 is the country prompt. Id 1 is the end-of-life notice with a shop button.
	 * Id 5 is the info text with links made clickable. Any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		if (id == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.TXT_ERROR);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.TXT_BTN_QUIT, new android.content.DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					cleanOnExit();
					finish();
					HudService.stopTransmission();
				}
			});
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
			((TextView) dialogView.findViewById(R.id.dialogText)).setText(getString(R.string.TXT_ANDROID_COPY_PROTECT_NEGATIVE));

			builder.setView(dialogView);
			dialog = builder.create();
		} else if (id == 4) {
			dialog = buildMalCountryDialog();
		} else if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.TXT_PRODUCT_END_OF_LIFE_ORAT));
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.TXT_BTN_CANCEL, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(1);
				}
			});
			builder.setPositiveButton(R.string.TXT_SHOP_TITLE, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(1);
					// The platform build opens its own shop; other builds open the in-app purchase
					// screen.
					Intent intent = new Intent(MainMenuActivity.this,//
							NaviApp.isRentatecPlatform() ? ShopActivity.class : GoogleInAppPurchaseActivity.class);

					MainMenuActivity.this.startActivity(intent);
				}
			});
			dialog = builder.create();
		} else if (id == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.TXT_INFO);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.TXT_BTN_OK, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(5);
				}
			});
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
			TextView dialogText = (TextView) dialogView.findViewById(R.id.dialogText);
			dialogText.setText(getString(R.string.FREENET_EXIT_ANDROID_OLDDEVICE));
			Linkify.addLinks(dialogText, Linkify.ALL);
			builder.setView(dialogView);
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Show the license error dialog if the licensing check is enabled
		// and the last license response was NOT_LICENSED
		SharedPreferences preferences = getSharedPreferences("install_preferences", MODE_PRIVATE);
		// The switch stores a string resource id, not a boolean. Any stored value other than the
		// OFF text's id, including the missing-key default, leaves checking on.
		boolean licensingCheck = (preferences.getInt("doLicensingCheck", R.string.TXT_ON) != R.string.TXT_OFF);
		if (licenseChecker != null && licensingCheck) {
			// A missing stored response reads as RETRY, so the error dialog appears only when the
			// last saved response was NOT_LICENSED.
			String lastLicenseResponse = licenseChecker.b("lastResponse", Policy.LicenseResponse.RETRY.toString());
			if (Policy.LicenseResponse.valueOf(lastLicenseResponse) == Policy.LicenseResponse.NOT_LICENSED) {
				showDialog(0);
			}

		}
	}

	@Override
	protected void onStop() {
		// The pause dialog is dismissed by its tag before the superclass stops.
		DialogFragmentUtil.dismiss(getSupportFragmentManager(), "pause_navigation_dialog_tag");
		super.onStop();
	}

	@Override
	public void onCommandResult(final CommandType command, final int resultCode) {
		Log.d(getClass().getName(), "onCommandResult from  " + command.name() + " resultCode: " + resultCode);
		// Only four command types need follow-up here; any other result is ignored.
		switch (command) {
			case VOICE_OUTPUT:
				handleVoiceOutputResult(resultCode);
				break;
			case PAUSE_NAVIGATION:
				handlePauseNavigationResult();
				break;
			case START_STOP_TRIPLOG:
				handleStartStopTripLogResult();
				break;
			case PAUSE_RESUME_TRIPLOG:
				handlePauseResumeTripLogResult();
				break;
			default:
				break;
		}
	}

	/**
	 * Marks voice output handled, refreshes the command states and returns the pager to its
	 * default page.
	 */
	private void handleVoiceOutputResult(int resultCode) {
		onCommandHandled(CommandType.VOICE_OUTPUT.ordinal());
		refreshCommandState();
		pagerController.showDefaultPage();
	}

	/**
	 * The pause dialog is shown only when the preferences report navigation as paused; it calls
	 * onNavigationResumed back.
	 */
	private void handlePauseNavigationResult() {
		onCommandHandled(CommandType.PAUSE_NAVIGATION.ordinal());
		refreshCommandState();
		if (HelperPreferences.isNavigationPaused(NaviApp.getAppContext())) {
			PauseNavigationDialogFragment navDialog = new PauseNavigationDialogFragment();
			navDialog.setOnNavigationResumedListener(this);

			DialogFragmentUtil.show(getSupportFragmentManager(), navDialog, "pause_navigation_dialog_tag");
		}
	}

	/**
	 * Once stopping the command leaves the recorder not started, a finished trip opens its
	 * summary.
	 */
	private void handleStartStopTripLogResult() {
		onCommandHandled(CommandType.START_STOP_TRIPLOG.ordinal());
		refreshCommandState();

		if (!TripLogRecorder.getInstance().isStarted()) {
			openTripLogSummary();
		}
	}

	private void handlePauseResumeTripLogResult() {
		onCommandHandled(CommandType.PAUSE_RESUME_TRIPLOG.ordinal());
		refreshCommandState();
	}

	/**
	 * Fragment callback
	 */
	@Override
	public void onNavigationResumed() {
		// Invokes the pause-navigation command again with the app context. It then repeats the
		// pause handling, so the dialog reappears only if the preference still reports paused, and
		// finally dismisses the dialog by its tag.
		try {
			CommandManager.getInstance().getCommand(CommandType.PAUSE_NAVIGATION).invoke(getAppContext());
		} catch (CommandException e) {
			Crashlytics.logException(e);
		}

		handlePauseNavigationResult();

		DialogFragmentUtil.dismiss(getSupportFragmentManager(), "pause_navigation_dialog_tag");
	}

	/**
	 * Sets the start/stop icon from the recorder state, then marks the command handled so the
	 * command page picks up the change.
	 */
	private void setupTripLogButton() {
		// init start/stop trip log icon
		StartStopTripLogCommand.getInstance().setupButton();
		onCommandHandled(CommandType.START_STOP_TRIPLOG.ordinal());
	}

	private void openTripLogSummary() {
		// The summary opens only for a finished trip, with its id, under request code 6.
		if (TripLogRecorder.getInstance().isFinished()) {
			Intent intent = new Intent(this, TripLogSummaryActivity.class);
			intent.putExtra("route_id", TripLogRecorder.getInstance().getTripId());
			startActivityForResult(intent, 6);
		}
	}

	public void handleRideOffer(FlincRideOffer rideOffer) {
	}

	/**
	 * Not expired unless both stored dates are present and parse to positive timestamps, and the
	 * server date is strictly later. Equal timestamps, a missing date or a non-positive parse
	 * result all give false.
	 */
	public static boolean isSubscriptionExpired(Context context) {
		boolean expired = false;

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String expirationDate = preferences.getString("expirationDate", null);
		String serverDate = preferences.getString("serverDate", null);
		if (!TextUtils.isEmpty(expirationDate) && !TextUtils.isEmpty(serverDate)) {
			long expirationTimestamp = PermissionChecker2.parseDate(expirationDate, true);
			long severTimestamp = PermissionChecker2.parseDate(serverDate, false);

			if (severTimestamp > 0 && expirationTimestamp > 0) {
				if (severTimestamp > expirationTimestamp) {
					expired = true;
				}
			}
		}

		return expired;
	}

	/**
	 * Runs only when HUD use is allowed. It connects if not connected; one HUD type uses the
	 * controller, and others start transmission when Bluetooth is on. A firmware check runs once
	 * after 10 s on the Timer thread, with a Handler created on the calling UI thread.
	 */
	private void startHudService() {
		if (HudUtils.isHudAllowed()) {
			new HudConnectionManager(this).connectIfNotConnected();
			if (HudUtils.HudType.BMW_HUD == HudUtils.getHudType(this)) {
				HudController.connect(this, true);
			} else if (HudUtils.isBluetoothOn()) {
				HudService.startTransmission(this, null);
			}

			// register network receiver on older devices
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				registerNetworkReceiver();
			}

			final Handler handler = new Handler();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					new HudFirmwareUpdater(MainMenuActivity.this, handler).checkForUpdate(false);
				}
			}, 10000);
		}
	}

	/**
	 * Filter and receiver are created on first use and reused. Each call registers the receiver
	 * again.
	 */
	private void registerNetworkReceiver() {
		if (networkFilter == null) {
			networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		}

		if (networkReceiver == null) {
			networkReceiver = new NetworkChangeReceiver();
		}
		if (networkFilter != null && networkReceiver != null) {
			registerReceiver(networkReceiver, networkFilter);
		}

	}

	/**
	 * On a connectivity change, an active HUD controller is switched off when the static context
	 * reports no connection.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (HudController.isActive()) {
				if (!ConnectivityChecker.isConnected(appContext)) {
					HudController.setActive(false);
				}
			}
			Log.d(tag, "NetworkChangeReceiver onReceive");
		}
	}

}
