/*
 * Acts as the process-wide Android Application. It holds the navigation kernel once
 * NaviKernelConnector delivers it, along with the GPS provider, the preference files and many
 * static flags that screens read, and it starts and stops the background workers that depend on
 * the kernel. onCreate runs first, while the kernel is still null: it installs crash handling,
 * migrates or wipes preferences, resolves the data root, creates the GPS provider and binds the
 * Bluetooth and ride-sharing services. Work that needs the kernel goes through postOrQueue, which
 * installs a one-time listener and holds messages until onKernelLoaded calls setKernel, flushes
 * them and starts the safety cameras, traffic, speaker and config timer. Checks on the package
 * name run through the whole class and choose the region code, data folder, billing screen and
 * feature set for each build; shutdown undoes the services that onCreate and later calls started.
 */
package com.rentatec.navigator_select.hmi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import com.android.vending.amazon_billing.AmazonInAppPurchaseActivity;
import com.android.vending.billing.GoogleInAppPurchaseActivity;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.garmin.maps.mmr.icons.ModeIcons;
import com.garmin.maps.mmr.region.PolygonChecker;
import com.garmin.maps.mmr.region.PolygonCheckerFactory;
import com.glympse.android.api.GInvite;
import com.glympse.android.api.GTicket;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.fcd.FcdPreferences;
import com.rentatec.navigator_select.hmi.fcd.FcdSession;
import com.rentatec.navigator_select.hmi.flinc.NaviFlincService;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;
import com.rentatec.navigator_select.hmi.foursquare.util.StorageManager;
import com.rentatec.navigator_select.hmi.gear.GalaxyGearService;
import com.rentatec.navigator_select.hmi.glympse.GlympseSession;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.hmi.mapmanagement.MapEntry;
import com.rentatec.navigator_select.hmi.mapmanagement.MapManager;
import com.rentatec.navigator_select.hmi.news.NewsChecker;
import com.rentatec.navigator_select.hmi.parking.ParkingResultItem;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamItem;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamLog;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamManager;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamUpdater;
import com.rentatec.navigator_select.hmi.select.LicenseXmlHandler;
import com.rentatec.navigator_select.hmi.select.SelectShowResultsActivity;
import com.rentatec.navigator_select.hmi.smartwatch.SmartWatchReceiver;
import com.rentatec.navigator_select.hmi.traffic.TrafficMonitor;
import com.rentatec.navigator_select.hmi.traffic.TrafficTeaser;
import com.rentatec.navigator_select.hmi.tripLog.TripLogRecorder;
import com.rentatec.navigator_select.hmi.widget.TrafficIncidentOnRouteBar;
import com.rentatec.navigator_select.http.chromium.ChromiumProductInfo;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.service.AppShutdown;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.DummyForegroundService;
import com.rentatec.navigator_select.service.NaviBluetoothService;
import com.rentatec.navigator_select.service.NaviBluetoothServiceApiLevel14;
import com.rentatec.navigator_select.util.IoUtils;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.navigator_select.util.DataFolderSetup;
import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.navigator_select.util.ExitDialogHelper;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.KdTree;
import com.rentatec.navigator_select.util.LocaleParser;
import com.rentatec.navigator_select.util.LogCollector;
import com.rentatec.navigator_select.util.NaviKernelConnector;
import com.rentatec.navigator_select.util.NavigationState;
import com.rentatec.navigator_select.util.NavigationStateRegistry;
import com.rentatec.navigator_select.util.PermissionChecker;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.navigator_select.util.SafetyCamCategories;
import com.rentatec.navigator_select.util.TargetInputStream;
import com.rentatec.navigator_select.util.TargetOutputStream;
import com.rentatec.navigator_select.util.TwoOptionsConfirmScreen;
import com.rentatec.navigator_select.util.VersionXmlHandler;
import com.rentatec.navigator_select.util.configFile.ConfigFileLoader;
import com.rentatec.navigator_select.util.configFile.ConfigFileParser;
import com.rentatec.navigator_select.util.configFile.FcdInfo;
import com.rentatec.navigator_select.util.configFile.OpenGLExcludedInfo;
import com.rentatec.navigator_select.util.configFile.SafetyCamInfo;
import com.rentatec.navigator_select.util.configFile.TrafficLiveInfo;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.navigator_select.util.paths.DataPaths;
import com.rentatec.navigator_select.util.sound.SoundOutputManager;
import com.rentatec.navigator_select.util.storage.StorageHelper;
import com.rentatec.navigator_select.util.storage.model.AndroidDataFolder;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBackgroundTask;
import com.rentatec.nk.iface.NK_Date;
import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_IGpsReceiver;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_IMapUnit;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_IRouteGuidance;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_ISerializer;
import com.rentatec.nk.iface.NK_ISettings;
import com.rentatec.nk.iface.NK_ISpeakerInfo;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITrafficMessage;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_PoicatSupplier;
import com.rentatec.nk.iface.NK_VehicleType;
import com.rentatec.nk.iface.NK_Visibility;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import org.flinc.sdk.FlincApplication;

/*
 * Globale Anwendungsklasse: hält das NaviKernel-Objekt, den Standort-Anbieter sowie
 * anwendungsweite Einstellungen, Dienste und Hilfsfunktionen.
 */

@SuppressLint({ "HandlerLeak", "DefaultLocale", "InlinedApi", "WorldWriteableFiles" })
public class NaviApp extends MultiDexApplication {

    // The only message code that safetyCamHandler acts on; sendSafetyCamMessage sends it with a
    // reason string in obj, and the handler only logs that string.
    private static final int MSG_SAFETY_CAM_STATE_CHANGED = 1;

    // Set in the constructor, so instance() returns the running Application as soon as Android has
    // created it. Static helpers such as isParkingEnabled, isArEnabled and isWeatherFieldHidden
    // check it for null before they use it.
    private static NaviApp instance;

    // Last parking search results, held statically so that one screen can store them and another
    // read them; the setter keeps the caller's list reference as it is.
    private static List<ParkingResultItem> parkingResults;
    private static KdTree.KdNode kdNode;
    private static float altitude;
    // Set by updateHighRes after each kernel load, from the map release the kernel reports; it
    // stays false until a kernel has loaded.
    private static boolean highResRvAvailable;
    // Display density in dpi, read once in onCreate from the default display's metrics.
    private static int screenDensity;
    // Set when onCreate's first query of the flags table throws. onCreate then returns at once, so
    // the data root, GPS provider, default preferences and receivers set up later in onCreate stay
    // unset for that process.
    private static boolean databaseError;
    // Vehicle flags taken from RegionSettings in onCreate and again in prefsListener whenever a
    // profile key changes. Car, pedestrian, bicycle and truck each compare the same vehicle type,
    // so at most one of them is true.
    private static boolean carProfile;
    private static boolean pedestrianProfile;
    // True only when the stored speed profile preference is "5"; it is set separately from the
    // vehicle type flags.
    private static boolean speedProfile;
    private static boolean bicycleProfile;
    private static boolean truckProfile;
    // The four paths are set together by setDataRootDir: the storage root, the data root below it,
    // and the log and scenario folders below that.
    private static String sdCardRoot;
    private static String dataRootDir;
    private static String logPath;
    private static String mockPath;
    // Kernel language, copied in onKernelLoaded and updated by applyLocale when it switches to
    // another language.
    private static NK_Language kernelLanguage;
    private static String dataFolderName;
    private static String androidId;
    // Created by initPolygonChecker only when an MMR feature is licensed; it is returned by
    // getRegionLoader while its load from mmr.json may still be running on a separate thread.
    private static PolygonChecker polygonChecker;
    // Application context stored in onCreate. startGlympse, showNotification, the database copy
    // helpers and isNewsChecker-style callers use it, so they depend on onCreate having run.
    private static Context appContext;
    private static StorageManager storageManager;

    // Public lists that the traffic screens fill and read; nothing in this class writes them.
    public static List<NK_ITrafficMessage> trafficMessages;
    public static List<TrafficIncidentOnRouteBar.TrafficIncidentOnRouteInfo> trafficIncidents;
    // Read from the is_xlarge boolean resource in onCreate, so it follows the resource qualifiers
    // that match the device.
    public static boolean isXLarge;
    // Continent chosen by the user, loaded from install preferences in onCreate. Values such as
    // na_selected, au_selected, sa_selected, zaf_selected and eu_selected steer the region code,
    // data folder, brand and feature checks; "not_selected" matches none of them, so every such
    // check takes its default branch.
    public static String continentSelection = "not_selected";

    // Empty until onCreate reads it from a string resource; setChromiumUrl can replace it at any
    // time.
    private static String chromiumUrl = "";

    // Salt für den Lizenz-Obfuscator
    private final static byte[] licenseSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0 };

    // Placeholder until onCreate builds "Android/<release> MN7/<versionName>"; if the package info
    // lookup throws, the placeholder stays.
    public static String userAgent = "<ANDROID>";

    // Columns read from the flags table in onCreate; only the number of rows matters there, to
    // recognise a fresh database.
    private static final String[] directAccessColumns = { "_id", "app_started" };
    // findLocation polls while geoSearchTimeout > i * geoSearchPoll. With 301 and 50 the test
    // holds for i = 0 to 6 (6 * 50 = 300 < 301) and fails at i = 7 (350), so at most 7 polls of 50
    // ms, about 350 ms, follow the search.
    private static long geoSearchTimeout = 301;
    private static long geoSearchPoll = 50;

    // Car by default; onCreate switches it to motorbike for the cruiser package and sets the
    // default and alternate speed profiles to "2" and "3" instead of "0" and "1".
    private static VehicleProfile.VehicleType vehicleType = VehicleProfile.VehicleType.CAR;
    private static String defaultSpeedProfile = Integer.toString(0);
    private static String alternateSpeedProfile = Integer.toString(1);

    // When true, shutdown leaves LogCollector running.
    private static boolean debugStarted = false;
    private static boolean imageRequested = false;
    private static boolean startedFromDebug = false;
    private static boolean unusedFlag = false;
    private static boolean testMode = false;
    // Raised by shutdown and cleared by ensureInitialized; isInteractionBlocked reports it to the
    // guidance screens.
    public static boolean shuttingDown = false;
    // Created lazily by checkLicense and dropped by releaseLicense, which clears licensePolicy at
    // the same time so both are rebuilt together on the next check.
    private static LicenseChecker licenseChecker = null;
    // Built in onCreate; getLicensePolicy rebuilds it on demand after releaseLicense has cleared
    // it.
    public static Obfuscator licensePolicy = null;
    private static boolean unusedLicenseFlag = false;
    // Holds the cruiser package name until onCreate replaces it with the real package name. Every
    // static package check reads it through getAppPackage, so any such check made before that
    // point answers as if this were the cruiser build.
    private static String packageName = "com.rentatec.cruiser";
    // Starts true; updateGlUsage can only switch it off, and nothing switches it back on for the
    // life of the process.
    private static boolean useGlMapView = true;
    // These three guards make each start method create and start its worker once; each stop method
    // clears its guard only when the worker object exists.
    private static boolean trafficMonitorStarted = false;
    private static boolean speedCamUpdaterStarted = false;
    private static boolean trafficTeaserStarted = false;
    // Set by onMainMenuCreated.
    public static boolean startedFlag = false;
    public static Uri launchUri = null;
    public static String routeLabel = null;
    public static RouteType routeType = RouteType.ROUTE_TYPE_UNKNOWN;
    public static boolean launchedExternally = false;
    // SDK checks fixed when the class loads: API 11, 9, 14 and 17.
    public final static boolean hasHoneycomb = Build.VERSION.SDK_INT >= 11;
    public final static boolean hasGingerbread = Build.VERSION.SDK_INT >= 9;
    public final static boolean hasIceCreamSandwich = Build.VERSION.SDK_INT >= 14;
    public final static boolean hasJellyBeanMr1 = Build.VERSION.SDK_INT >= 17;
    public static boolean firstMapShown = false;
    public static boolean firstMenuShown = false;
    public static boolean firstRouteShown = false;
    public static boolean firstSearchShown = false;
    private static boolean unusedEnabledFlag = true;
    public static int alwaysStartInMemory = 0;
    private static boolean glympseActive = false;
    private static boolean liveFlag = false;
    private static boolean flincBound = false;
    // Path of the app database and of its backup copy, both filled at the end of onCreate; the
    // copy lives in the log folder of the data root.
    private static String dbPath = "";
    public static String dbCopyPath = "";

    private boolean hudFlag;
    private NotificationCompat.Builder notificationBuilder;
    // Null until setKernel runs from onKernelLoaded. isKernelReady, getKernel and setKernel
    // synchronize on this object; many other methods read the field directly and expect the kernel
    // to be set.
    private NK_INaviKernel naviKernel;
    // Created lazily by getNavigationState, which also registers it once with
    // NavigationStateRegistry.
    private NavigationState navigationState;
    private NK_ISearchResultItem lastSearchItem;
    // Created in onCreate while the kernel is still null; setKernel hands it the kernel later, and
    // getLastCoordinates falls back to it when the kernel has no position.
    private GpsNmeaProvider gpsProvider;
    private TrafficMonitor trafficMonitor;
    private TrafficTeaser trafficTeaser;
    private FcdInfo fcdInfo;
    private SafetyCamInfo safetyCamInfo;
    private OpenGLExcludedInfo openGlExcluded;
    private TrafficLiveInfo trafficLiveInfo;
    private SafetyCamUpdater speedCamUpdater;
    private Tag nfcTag;
    private int pendingCount;
    // Set only by showNotification; shutdown and stopDummyService skip their notification work
    // while it is null.
    private NotificationManager notificationManager;
    private NaviFlincService flincService;
    private Bitmap mapViewBitmap;
    private boolean keepAwake;
    private Intent btServiceIntent;
    private FcdSession fcdSession;
    // FcdPreferences object that records whether the FCD session has started; startFcdSession asks
    // it whether a start is allowed, and the config timer and startFcdIfSupported reset its flag.
    private FcdPreferences fcdListener;
    // Service connection for loading the config file; each timer tick that still finds the file
    // unloaded unbinds the previous loader and binds a new one.
    private ConfigFileLoader configFileLoader;
    // The install_preferences file, assigned in onCreate; isBtStarted loads it itself when it is
    // still null, while the other readers expect onCreate to have run.
    private SharedPreferences installPrefs;
    // Voice last chosen by pickSpeaker, pickSpeakerForLanguage or setSpeaker; isSynthesized calls
    // pickSpeaker first when nothing has been chosen.
    private NK_ISpeakerInfo speakerInfo;
    private SafetyCamManager speedCamManager;
    private SharedPreferences defaultPrefs;
    private SmartWatchReceiver smartWatchReceiver;
    // Error code handed to onFailed when the kernel could not be loaded; zero until that happens.
    private int kernelErrorCode;
    // Non-null while config requests are scheduled; loadConfigFile and the timer task itself
    // cancel it and set it back to null.
    private Timer configTimer;
    private boolean configBound;
    private boolean ready = false;
    private GTicket ticket = null;
    private Vector<GInvite> invites = null;
    // Cached answer of isAllowedCached; it stays null until the config file has loaded, so the
    // check is repeated until then.
    private Boolean allowed = null;
    private Typeface typeface = null;
    private boolean routeFlag = false;
    // Messages posted through postOrQueue while no kernel exists; onKernelLoaded delivers them on
    // the main thread and clears the list. Access is synchronized on the list itself.
    private ArrayList<Message> pendingMessages = new ArrayList<Message>();
    // Messages added by queueMessage; they are delivered only if loading the kernel fails, and
    // onKernelLoaded drops them when loading succeeds. The list also serves as the lock for
    // kernelListenerAdded.
    private ArrayList<Message> kernelMessages = new ArrayList<Message>();
    // Makes startStartScreen open the start screen only once per process.
    private boolean firstRun = true;
    // Guarded by kernelMessages; it keeps initKernelCallbacks from adding a second listener and is
    // reset in onFailed so that a later call can register again.
    private boolean kernelListenerAdded = false;
    // Created in the field initializer, which runs on the thread that constructs the Application,
    // the main thread, so runnables posted to it run there.
    private final Handler mainHandler = new Handler();

    // Reacts to safety camera state changes on the main thread. It reads SafetyCamManager's
    // enabled state when the message is handled, not when it was sent, so two quick messages both
    // end in the latest state.
    private final Handler safetyCamHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SAFETY_CAM_STATE_CHANGED:
                SafetyCamLog.log("", "----> Safety cam state changed; reason: " + (String) msg.obj);
                if (speedCamManager.isEnabled()) {
                    startSafetyCams();
                } else {
                    stopSafetyCams();
                }
                break;
            default:
                break;
            }
        }
    };

    // -1 until setCurrentSpeed stores a speed.
    private int currentSpeed = -1;
    private ArrayList<SafetyCamItem> speedCams = new ArrayList<SafetyCamItem>();
    // Set by setKeepAwake(true) and cleared only by clearPauseRequest; setKeepAwake(false) leaves
    // it as it is.
    private boolean pauseRequested = false;
    private boolean resumeFlag = false;

    // Registered in setKernel once a kernel exists, so changes made before that are not seen here.
    // Each branch passes one kind of change on to the kernel, the sound output or the FCD and HUD
    // services.
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            if (key.equals("map_display_mode")) {
                // The display mode is refreshed first so that setRenderMode(-1) works from the new
                // value; a false result is only logged.
                PositionTracker.getInstance().refreshDisplayMode();
                if (!PositionTracker.getInstance().setRenderMode(-1)) {
                    Log.e("NaviApp", "Failed to set render mode");
                }
            } else if (key.equals("distance_unit")) {
                updateDistanceUnit();
            } else if ("bt_output".equals(key)) {
                // "0" means off, and it is also the default, so a missing key counts as off.
                final String value = sp.getString(key, "0");
                // The sound output is reset only while keepAwake is set, before the start or stop
                // broadcast goes out.
                if (keepAwake && SoundOutputManager.getInstance() != null) {
                    SoundOutputManager.getInstance().reset();
                }
                if (!"0".equalsIgnoreCase(value)) {
                    final Intent intent = new Intent();
                    intent.setAction("com.rentatec.navigator_select.util.sound.bluetooth.intent.action.START_BT_OUTPUT");
                    intent.putExtra("force_start", true);
                    NaviApp.this.sendBroadcast(intent);
                } else {
                    final Intent intent = new Intent();
                    intent.setAction("com.rentatec.navigator_select.util.sound.bluetooth.intent.action.STOP_BT_OUTPUT");
                    NaviApp.this.sendBroadcast(intent);
                }
            } else {
                // Any other key is tested against RegionSettings' profile keys; a key that is
                // neither listed above nor a profile key changes nothing.
                final RegionSettings settings = RegionSettings.getInstance(NaviApp.this);
                if (settings.isProfileKey(key)) {
                    pedestrianProfile = NK_VehicleType.VEHICLE_PEDESTRIAN.equals(settings.getVehicleType());
                    bicycleProfile = NK_VehicleType.VEHICLE_BICYCLE.equals(settings.getVehicleType());
                    truckProfile = NK_VehicleType.VEHICLE_TRUCK.equals(settings.getVehicleType());
                    carProfile = NK_VehicleType.VEHICLE_CAR.equals(settings.getVehicleType());

                    // Compares the stored speed profile with "5"; a missing value falls back to
                    // the default profile, "0" or "2" for the cruiser build, so the flag is false
                    // in that case.
                    NaviApp.speedProfile = defaultPrefs.getString(getString(R.string.pref_speed_profile),
                            getDefaultSpeedProfile()).equals(String.valueOf(5));

                    // Pedestrian mode stops HUD transmission and deactivates the HUD controller;
                    // every other profile turns both on again.
                    HudService.setTransmitting(!pedestrianProfile);
                    HudController.setActive(!pedestrianProfile);
                    // FCD follows the profile: car, truck and other motor profiles start a
                    // session, bicycle and pedestrian stop it.
                    if (!pedestrianProfile && !bicycleProfile) {
                        log("NaviApp_FCD", "FCD route profile NOT bicycle or pedestrian, starting FCD session");
                        startFcdSession();
                    } else {
                        log("NaviApp_FCD",
                                "FCD route profile changed to bicycle or pedestrian, stopping FCD session");
                        stopFcd();
                    }
                }
            }
        }
    };

    // Registered twice in onCreate, once for media unmount with the file scheme and once for time
    // changes; unregisterReceivers removes it.
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent timeIntent) {
            String action = timeIntent.getAction();
            // Losing the storage shows an exit dialog and stops route guidance and the kernel's
            // GPS receiver, each only when the kernel and that part exist.
            if (Intent.ACTION_MEDIA_UNMOUNTED.equalsIgnoreCase(action)) {
                ExitDialogHelper.showExitDialog(ctx, getString(R.string.TXT_NO_STORAGECARD_INSERTED));
                if (naviKernel != null) {
                    NK_IRouteGuidance rg = naviKernel.getRouteGuidance();
                    if (rg != null) {
                        rg.stop();
                    }
                    NK_IGpsReceiver gpsRecv = naviKernel.getGpsReceiver();
                    if (gpsRecv != null) {
                        gpsRecv.stop();
                    }
                }
            } else if (Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(action)) {
                // A clock change restarts the time-based workers: FCD when supported, the config
                // timer only while it is scheduled, and the live camera updater only while it
                // runs.
                Log.d("NaviApp", "Received time changed broadcast, resetting timers");
                if (isFcdSupported()) {
                    Log.d("NaviApp", "Restart FCD");
                    stopFcd();
                    startFcdIfSupported();
                }
                if (configTimer != null) {
                    Log.d("NaviApp", "Restart config file timer");
                    startConfigTimer();
                }
                if (speedCamUpdaterStarted) {
                    Log.d("NaviApp", "Restart MAL updater");
                    stopSafetyCams();
                    startSafetyCams();
                }
            }
        }
    };

    // Lets initSafetyCams run its setup once per process, even if the kernel is loaded again.
    private boolean safetyCamsInitialized = false;

    // Holds the flinc service once bindFlinc connects; a binder of another type is ignored and
    // flincService stays null. Disconnect clears both the service and the bound flag.
    private final ServiceConnection flincConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FlincLog.log("onServiceConnected");
            if (service instanceof NaviFlincService.LocalBinder) {
                flincService = ((NaviFlincService.LocalBinder) service).getService();
                flincBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FlincLog.log("onServiceDisconnected");
            flincService = null;
            flincBound = false;
        }
    };

    // Android creates the Application once per process, so the static instance points at this
    // object from then on.
    public NaviApp() {
        instance = this;
    }

    public static NaviApp instance() {
        return instance;
    }

    // Chooses the licence public key by package name; the packages listed get their own key, and
    // any other package gets the last one. It reads packageName, so it matches the real package
    // only after onCreate.
    public static String publicKey() {
        if ("com.rentatec.navigator_checkout_eu23".equalsIgnoreCase(getAppPackage())) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAom+A5QMFD9usiFK726K561JCUJORsTApD4DGzJ48V5S058fdF7/rgy/eOQMPTIJ0EvJFRvC9RhJQKLbA+NORw5uYQ+PxNSmIRhC4Qmi7i/arUByBVw2aEy1JIpisqy6+dPB5OTfKiRO2IhSo11n60vKuJXeo2UMbMtc1zMkOr5u9gTnIQ6Tfo8r0U0HhctmNPBf/dKBu9kyPGLBXfSeCsN+P72504AKrOOhzDacrX1i1RXZFU+g5NJSEMy4FAh9vXsfl7KO8ThIj/IKbvjYHaVu22ARvqV0HVuWOqiYo5to573FgIKl0diD7rfV6A1hRTjgsU/xdI1IjX+X8N0bJrQIDAQAB";
        } else if ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(getAppPackage())) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh758SZJz+MGBikPwT46eoEWERJJIhp1uHCJgkHainipr9YsBu8S469LzRI6KqJATGPvaT2SJcYzp+juR6bKdO/pbdwCFAvq3o+6EPJtLKwBpq99wX28nQ/5Ovyce/ewF84aiD2307qDJmZ5g2q6h7KTnc57lJznoo+BNMSO8DX/S54R2UdP7JreA6H8waMc196G3fy3UFdTVNjDg8fXILjE/zivRQf/8hxFN0SKi8yiRUnfQ6GyWap8OdmqBjU6kmplzoxVwKfwHiVnsoY3eQdsveq+SZKVjw8YalLM3GY5oMtVnsjvB4JE0ZH5p/xFOSDsWxwvOBYWWDQp0kulmHQIDAQAB";
        } else if ("com.rentatec.navigator_hud_plus_eu".equalsIgnoreCase(getAppPackage())) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhv+ccavpsbsCaH2mF0uaLAc0mLXrEfLvgDwzYqWmRFY6snAgg8QgYktFzvnaVYeL3TYPWJeEj0+wlkavFXBtTzxtqgeKeXseuH/Mz3j0aR/P9sRb+we7LT0WI9lC3revqJQbA0nlgWfD/IhVuXLWH+oyu0suOlHE2BECHUeU6z5/Vfzt7fp3ZJat14O1bOOq8UEB7HNXNeLlv0SsSKADWWHnphlkG3gyne+dRmRszjNrUxw1mwPR5iawRyJMcFzWJB13dI8XTowny1yt5P77/w4FGoiPhQxlnD9CTwW4421HFsyfaqoUYw2T58j6Zm0kc+Iwsm++cAG2EfU4bqGHPwIDAQAB";
        } else if ("com.rentatec.navigator_hud_plus_na".equalsIgnoreCase(getAppPackage())) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw93+Jl+2CsqlcX6nnj+ivIVx24ZZLY8J0dq1H6+uCu3GXSWq5nE+Cz0gAWA++CyuyNeql9BhW/mHYVU6qPeZM9f55euE2IKhOO1NXAcoOnlLa9jiZ3CW+TjEv+itYHxP+wmSBfKw3x0Sf6jX+QcwRGOpMMfYjaSv5I7YsK3trrpvIOfotAsQ5MzonP+WsPhYCWZHskBDnBjzosgX+2zSuQYNsc7W7rJ1MdGrO1YT56BCQ4oIqwiNAbde0flMB1w5ZK0k6BnXWzNneenyAoBGHzqPkRwZnouzQAUuo4OsMrVpz45GlTu0vMOHR/Mej6oVmaZUKg3yWVKdHG07KBOpewIDAQAB";
        } else if ("com.rentatec.navigator_one".equalsIgnoreCase(getAppPackage())) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz0vBVAlaSruxYH3JTaVYDj66GNc2AYsCzOYOea/p16T9y9zC/0D6OqqVwJkDFF8EB/aSacTfReuPS+PsRJq4m3gUYgtTU9OxhfkGymVDIft5QLKn/N68Z/GCvNxcSW2FQ176j1u83kvMvjo7w5dAjlobP/ZnrMsrfk5fReFy3muJkMWCNzz7dnldP5NBO5XPYoggC3BZrU/5+hOuFXIBjhCbNeec1ZfQ4nhr3/UzOHGsPtQBEh1DPYo5SnbNTCyQa09HHatxWRvh/Jz3DhV4Ds+nhZKvTcAcxevPRjXGQwUAm+CdHIP8wHurvZOaFd7CklHYfaeip4KpzN4/GLNzoQIDAQAB";
        } else if ("com.rentatec.cruiser".equalsIgnoreCase(getAppPackage())) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAihgS8PS82uwaKxpuJpBWP6jiHY7TtaYoebeQM7nU6zvHXME/Nczrsw1P8fGDGr8f36TTKa04Tyi/S+NXlFkxRxqhZ7/zSrvOj0wjtJAoXPfLRC9RMVINBHKIdOBE2BRyF5gQhqVC1yCu6/hnXKKQX3BIMSoyzJ1EuyNT7w2FqYCWLFt4wnj6sbIZz3KbalCFqcuUQjt5HRpFMb2FivO0xg5JFVIj6nE1zAA6OkNZjAxjG5aSRA9QB4lPt3s08rwOIsgnqb5610H837yLB8iCnvtSfXPG6iu1FCkC/Xbru1FMfm34BkMXe0fABm6S3rtUISCKYTm8UmI+XPDsVVpVpwIDAQAB";
        } else {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5kIOFPadWpQmBwCVuMsf10dX5elvkTTFm5zwqe5r3lUctvwZhXEaXSpDzi7Y/Ct+PO2LsqU2w8rVUK7S656sE0yxnrLLhyipkzs8Rd+kS75PcWI438SxWeswTggChD1qgGGuDQwlEbkLCmNIcxnuWOj1BaYTFx4Pvn8E1qKwBJwIDAQAB";
        }
    }

    public static boolean isHighResRvAvailable() {
        return highResRvAvailable;
    }

    // True for the two HUD plus packages, EU and NA.
    public static boolean isHudPlus() {
        return "com.rentatec.navigator_hud_plus_eu".equals(getAppPackage())
                || "com.rentatec.navigator_hud_plus_na".equals(getAppPackage());
    }

    /**
     * Registriert die Symbole der MMR-Kartenmodi.
     */
    private void registerSpeedCamCategories() {
        // Registers one icon file for each transport mode number, with several numbers sharing a
        // file: 0 and 3 use the taxi icon, 2 and 9 the bus icon, 4 and 6 the subway icon, 5 and 8
        // the train icon, 7 and 10 the ferry icon. The paths are built under the data root, so
        // setDataRootDir must have run before this.
        String categoryDir = getRootDir() + File.separator + DataPaths.MMR_ICONS_DIR;
        ModeIcons.register(1, categoryDir + "mmr_map_mode_walk.gmn");
        ModeIcons.register(2, categoryDir + "mmr_map_mode_bus.gmn");
        ModeIcons.register(4, categoryDir + "mmr_map_mode_subway.gmn");
        ModeIcons.register(5, categoryDir + "mmr_map_mode_train.gmn");
        ModeIcons.register(10, categoryDir + "mmr_map_mode_ferry.gmn");
        ModeIcons.register(3, categoryDir + "mmr_map_mode_taxi.gmn");
        ModeIcons.register(0, categoryDir + "mmr_map_mode_taxi.gmn");

        ModeIcons.register(6, categoryDir + "mmr_map_mode_subway.gmn");
        ModeIcons.register(8, categoryDir + "mmr_map_mode_train.gmn");
        ModeIcons.register(9, categoryDir + "mmr_map_mode_bus.gmn");
        ModeIcons.register(7, categoryDir + "mmr_map_mode_ferry.gmn");

        ModeIcons.registerFlag(categoryDir + "mmr_flag.gmn");
    }

    public static void setParkingResults(List<ParkingResultItem> parkingResults) {
        NaviApp.parkingResults = parkingResults;
    }

    public static float getAltitude() {
        return altitude;
    }

    public static void setAltitude(float altitude) {
        NaviApp.altitude = altitude;
    }

    public static List<ParkingResultItem> getParkingResults() {
        return parkingResults;
    }

    public static void setKdNode(KdTree.KdNode kdNode) {
        NaviApp.kdNode = kdNode;
    }

    public static KdTree.KdNode getKdNode() {
        return kdNode;
    }

    public static void setChromiumUrl(String chromiumUrl) {
        NaviApp.chromiumUrl = chromiumUrl;
    }

    // Records whether a smartwatch asked for an image and logs each change.
    public static void setImageRequested(boolean flag) {
        Log.d("NaviApp", "Image requested from SmartWatch: " + flag);
        imageRequested = flag;
    }

    // Derives every data path from one storage root: for a root R, data lives in R/Rentatec, logs
    // in R/Rentatec/log and test scenarios in R/Rentatec/scenarios.
    public static void setDataRootDir(String sdCardRootPath) {
        sdCardRoot = sdCardRootPath;
        dataRootDir = sdCardRoot + File.separator + "Rentatec";
        logPath = dataRootDir + File.separator + "log";
        mockPath = dataRootDir + File.separator + "scenarios";
        Log.d("NaviApp", "Log Path: " + logPath);
        Log.d("NaviApp", "Mock Path: " + mockPath);
    }

    public static void setStartedFromDebug(boolean fromDebug) {
        Log.d("NaviApp", "** set started from debug: " + fromDebug);
        startedFromDebug = fromDebug;
    }

    public static void setTestMode(boolean testMode) {
        NaviApp.testMode = testMode;
    }

    public static boolean hasDatabaseError() {
        return databaseError;
    }

    public static VehicleProfile.VehicleType getVehicleProfileType() {
        return vehicleType;
    }

    public static String getDefaultSpeedProfile() {
        return defaultSpeedProfile;
    }

    public static String getAlternateSpeedProfile() {
        return alternateSpeedProfile;
    }

    // 1 for the motorbike profile and 0 for every other profile, for use as an index.
    public static int getMotorbikeIndex() {
        return getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE ? 1 : 0;
    }

    static void setDebugStarted(boolean started) {
        debugStarted = started;
    }

    // Starts the confirm screen without waiting for a result; the intent to open afterwards
    // travels in its "intent" extra.
    public static void startConfirmWithIntent(Activity ctx, int msgId,
            int requestCode, Intent intent, boolean cancelable) {
        Intent myIntent = buildConfirmIntentById(ctx, msgId, requestCode,
                cancelable);
        myIntent.putExtra("intent", intent);
        ctx.startActivity(myIntent);
    }

    // Joins the given string resources into one text, each followed by a newline, so two ids give
    // "first\nsecond\n", and shows it with the message string as the button text; the screen is
    // cancelable and its result goes back under requestCode.
    public static void startConfirmWithMessages(Activity ctx, int message,
            int requestCode, int... msgId) {
        String infoText = "";
        for (int i = 0; i < msgId.length; i++) {
            infoText = infoText + ctx.getString(msgId[i]) + "\n";
        }
        ctx.startActivityForResult(
                buildConfirmIntent(ctx, infoText, ctx.getString(message), true),
                requestCode);
    }

    // Message and button text both come from resources; the screen is cancelable and its result
    // returns under requestCode.
    public static void startConfirmById(Activity ctx, int msgId,
            int buttonId, int requestCode) {
        ctx.startActivityForResult(buildConfirmIntentById(ctx, msgId,
                buttonId, true), requestCode);
    }

    // Like startConfirmById, but the message is already a string.
    public static void startConfirmByText(Activity ctx, String msg,
            int buttonId, int requestCode) {
        ctx.startActivityForResult(buildConfirmIntentWithButtonId(ctx, msg, buttonId,
                true), requestCode);
    }

    // Both texts are ready strings; the result returns under requestCode.
    public static void startConfirmWithResult(Activity ctx, String infoText,
            String buttonMessage, int requestCode) {
        ctx.startActivityForResult(buildConfirmIntent(ctx, infoText,
                buttonMessage, true), requestCode);
    }

    // Shows a titled confirm screen without button text or cancelable extra, and does not wait for
    // a result.
    public static void startConfirmScreen(Activity ctx, String title,
            String message) {
        ctx.startActivity(buildTitledConfirmIntent(ctx, title, message));
    }

    // Each of the two buttons carries its own result code, which the screen returns to the caller
    // under requestCode.
    public static void startTwoOptionsConfirm(Activity ctx, String message,
            String firstButtonText, int firstResultCode,
            String secondButtonText, int secondResultCode, int requestCode) {
        Intent intent = new Intent(ctx,
                TwoOptionsConfirmScreen.class);
        intent.putExtra("text_message", message);
        intent.putExtra("first_button_text", firstButtonText);
        intent.putExtra("first_button_result_code", firstResultCode);
        intent.putExtra("second_button_text", secondButtonText);
        intent.putExtra("second_button_result_code", secondResultCode);
        ctx.startActivityForResult(intent, requestCode);
    }

    // Initialises the Glympse session with the app context, starts and activates it, and marks it
    // active so that stopGlympse knows there is something to undo; appContext must already be set.
    public static void startGlympse() {
        GlympseSession.getInstance().init(appContext);
        GlympseSession.getGlympse().start();
        GlympseSession.getGlympse().setActive(true);
        glympseActive = true;
    }

    // Acts only after startGlympse: it releases the session, then deactivates and stops it, and
    // clears the flag.
    public static void stopGlympse() {
        if (glympseActive) {
            GlympseSession.release();
            GlympseSession.getGlympse().setActive(false);
            GlympseSession.getGlympse().stop();
            glympseActive = false;
        }
    }

    public static boolean isUseGlMapView() {
        return useGlMapView;
    }

    private static Intent buildConfirmIntentById(Activity ctx, int msgId, int buttonId, boolean cancelable) {
        return buildConfirmIntent(ctx, ctx.getString(msgId), ctx.getString(buttonId), cancelable);
    }

    private static Intent buildConfirmIntentWithButtonId(Activity ctx, String msg, int buttonId,
            boolean cancelable) {
        return buildConfirmIntent(ctx, msg, ctx.getString(buttonId), cancelable);
    }

    // All confirm builders end here; the extras text_message, text_button and cancelable carry the
    // content to ConfirmScreen.
    private static Intent buildConfirmIntent(Activity ctx, String msg, String buttonText, boolean cancelable) {
        Intent intent = new Intent(ctx, ConfirmScreen.class);
        intent.putExtra("text_message", msg);
        intent.putExtra("text_button", buttonText);
        intent.putExtra("cancelable", cancelable);
        return intent;
    }

    private static Intent buildTitledConfirmIntent(Activity ctx, String title, String message) {
        Intent intent = new Intent(ctx, ConfirmScreen.class);
        intent.putExtra("title", title);
        intent.putExtra("text_message", message);
        return intent;
    }

    public static void checkLicense(Application application, LicenseCheckerCallback callback, boolean flag) {
        if (licenseChecker == null) {
            Context applicationContext = application.getApplicationContext();
            licenseChecker = new LicenseChecker(applicationContext,
                    new ServerManagedPolicy(applicationContext, getLicensePolicy()), publicKey());
        }
        licenseChecker.a(callback, flag);
    }

    // Deletes a file directly and a directory depth-first, children before the directory itself,
    // because a directory must be empty to be deleted. listFiles returning null counts as no
    // children; failed deletions are not reported.
    public static void deleteRecursive(File directory) {
        if (directory.isFile())
            directory.delete();
        else {
            File[] children = directory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
            directory.delete();
        }
    }

    public static void releaseLicense() {
        if (licenseChecker != null) {
            licenseChecker.a();
            licenseChecker = null;
            licensePolicy = null;
        }
    }

    public static String getAppPackage() {
        return packageName;
    }

    // True for the navigator_one and cruiser packages; many region, data folder and billing checks
    // branch on it.
    public static boolean isRentatecPlatform() {
        return ("com.rentatec.navigator_one".equals(getAppPackage()) || "com.rentatec.cruiser"
                .equals(getAppPackage()));
    }

    public static String getChromiumUrl() {
        return chromiumUrl;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static NK_Language getKernelLanguage() {
        return kernelLanguage;
    }

    public static String getDataFolderName() {
        return dataFolderName;
    }

    public static String getDataFolderForRegion() {

        final String result;

        // Outside the platform packages the name set by updateDataFolderName is used; on the
        // platform, MapManager's selected region decides: eu_selected gives /data/, na_selected
        // /data_na/, anything else /data_pac/.
        if (!NaviApp.isRentatecPlatform()) {
            result = getDataFolderName();
        } else {
            String region = MapManager.getInstance().getSelectedRegion();
            if (region.equals("eu_selected")) {
                result = "/data/";
            } else if (region.equals("na_selected")) {
                result = "/data_na/";
            } else {
                result = "/data_pac/";
            }
        }

        return result;
    }

    // The same folders chosen by code suffix: "XX_NA" gives /data_na/, "XX_AU" /data_pac/, any
    // other code /data/. Non-platform builds ignore the code and return updateDataFolderName's
    // result.
    public static String getDataFolderForCode(final String code) {

        String result;

        if (!NaviApp.isRentatecPlatform()) {
            result = getDataFolderName();
        } else if (code.endsWith("_NA")) {
            result = "/data_na/";
        } else if (code.endsWith("_AU")) {
            result = "/data_pac/";
        } else {
            result = "/data/";
        }

        return result;
    }

    public static Obfuscator getLicensePolicy() {
        // Erstellt den Obfuscator, wenn er nicht schon erstellt wurde
        if (licensePolicy == null) {
            licensePolicy = new AESObfuscator(licenseSalt, getAppPackage(),
                    androidId);
        }
        return licensePolicy;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static String getMockPath() {
        return mockPath;
    }

    // Packages with a fixed region answer first; only the remaining packages consult
    // continentSelection. For example the cruiser package gives "NA" with na_selected but "EU"
    // with sa_selected, because the platform branch knows only NA and PAC.
    public static String getRegionCode() {

        String regionCode;

        if (getAppPackage().equals("com.rentatec.navigator_checkout_aus")) {
            regionCode = "PAC";
        } else if (getAppPackage().equals("com.rentatec.navigator_checkout_us")
                || "com.rentatec.navigator_hud_plus_na".equals(getAppPackage())
                || getAppPackage().equals("com.rentatec.navigator_checkout_na") || getAppPackage()
                .equals("com.rentatec.navigator_amazon_na")) {
            regionCode = "NA";

        } else if (getAppPackage().equals("com.rentatec.navigator_checkout_singapore")
                || getAppPackage().equals("com.rentatec.navigator_checkout_india")) {
            regionCode = "APC";
        } else if (getAppPackage().equals("com.rentatec.navigator_checkout_southafrica")) {
            regionCode = "SAC";
        } else if (getAppPackage().equals("com.rentatec.navigator_checkout_brasil")
                || getAppPackage().equals("com.rentatec.navigator_checkout_argentina")
                || getAppPackage().equals("com.rentatec.navigator_amazon_brasil")) {
            regionCode = "SAM";
        } else {
            // This package alone can also select the SAM and SAC regions.
            if (getAppPackage().equals("com.rentatec.navigator_select_sony_eu")) {
                if (NaviApp.continentSelection.equals("na_selected")) {
                    regionCode = "NA";
                } else if (NaviApp.continentSelection.equals("au_selected")) {
                    regionCode = "PAC";
                } else if (NaviApp.continentSelection.equals("sa_selected")) {
                    regionCode = "SAM";
                } else if (NaviApp.continentSelection.equals("zaf_selected")) {
                    regionCode = "SAC";
                } else {
                    regionCode = "EU";
                }
            } else {
                if (NaviApp.isRentatecPlatform()) {
                    if (NaviApp.continentSelection.equals("na_selected")) {
                        regionCode = "NA";
                    } else if (NaviApp.continentSelection.equals("au_selected")) {
                        regionCode = "PAC";
                    } else {
                        regionCode = "EU";
                    }
                } else {
                    regionCode = "EU";
                }

            }
        }

        return regionCode;
    }

    public static String getSdCardRoot() {
        return sdCardRoot;
    }

    public static String getRootDir() {
        return dataRootDir;
    }

    public static StorageManager getStorageManager() {
        return storageManager;
    }

    // True for the five store packages listed; case is ignored in the comparison.
    public static boolean isAmazon() {
        return "com.rentatec.navigator_amazon_eu10".equalsIgnoreCase(getAppPackage())
                || "com.rentatec.navigator_amazon_na".equalsIgnoreCase(getAppPackage())
                || "com.rentatec.navigator_amazon_eu40".equalsIgnoreCase(getAppPackage())
                || "com.rentatec.navigator_amazon_brasil".equalsIgnoreCase(getAppPackage())
                || "com.rentatec.navigator_amazon_eu40_underground"
                .equalsIgnoreCase(getAppPackage());

    }

    public static boolean isBicycleProfile() {
        return bicycleProfile;
    }

    // Exact-case match against the checkout packages and both HUD plus packages; these builds use
    // generated ids instead of the IMEI in getUniqueId and getImeiOrEmpty.
    public static boolean isCheckoutBuild() {
        return "com.rentatec.navigator_checkout_eu40".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_dach".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_eu23".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_france".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_italy".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_uk".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_us".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_aus".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_nordics".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_na".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_argentina".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_brasil".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_india".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_singapore".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_southafrica".equals(getAppPackage())
                || "com.rentatec.navigator_hud_plus_eu".equals(getAppPackage()) ||
                "com.rentatec.navigator_hud_plus_na".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_een".equals(getAppPackage());
    }

    public static boolean isDebugStarted() {
        return debugStarted;
    }

    public static boolean isFlincBound() {
        return flincBound;
    }

    public static boolean isGlympseActive() {
        return glympseActive;
    }

    public static boolean isImageRequested() {
        return imageRequested;
    }

    public static boolean isMz601() {
        return Build.MODEL.equalsIgnoreCase("MZ601");
    }

    public static boolean isPedestrian() {
        return pedestrianProfile;
    }

    public static boolean isSpeedProfile() {
        return speedProfile;
    }

    public static boolean isCar() {
        return carProfile;
    }

    public static boolean isLiveFlag() {
        return liveFlag;
    }

    public static boolean isStartedFromDbg() {
        Log.d("NaviApp", "** is started from dbg: " + startedFromDebug);
        return startedFromDebug;
    }

    public static boolean isOrangeAt() {
        return "com.rentatec.navigator_select_orange_at".equals(getAppPackage());
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    // Parses feature_list.xml from private app storage; a missing or broken file is ignored, and
    // the handler's product list, possibly partial or empty, is returned.
    public static List<ChromiumProductInfo> loadChromiumProducts(Context ctx) {
        List<ChromiumProductInfo> infos;
        LicenseXmlHandler parser = new LicenseXmlHandler();
        try {
            Xml.parse(ctx.openFileInput("feature_list.xml"),
                    Xml.Encoding.UTF_8, parser);
        } catch (Exception e) {
        }
        infos = parser.getProducts();
        return infos;
    }

    // Same parse and fallback as loadChromiumProducts.
    public static List<ChromiumProductInfo> loadChromiumProductsAlt(Context ctx) {
        List<ChromiumProductInfo> infos;
        LicenseXmlHandler parser = new LicenseXmlHandler();
        try {
            Xml.parse(ctx.openFileInput("feature_list.xml"),
                    Xml.Encoding.UTF_8, parser);
        } catch (Exception e) {
        }
        infos = parser.getProducts();
        return infos;
    }

    /**
     * Stellt die Nachricht sofort zu, wenn der Kernel geladen ist. Sonst wird
     * das Laden des Kernels angestoßen und die Nachricht bis dahin gepuffert.
     * 
     * @param h Handler
     * @param r Runnable, das auf dem Handler ausgeführt wird
     */
    public void postOrQueue(Handler h, Runnable r) {
        // Message.obtain binds the runnable to the handler, so sendToTarget later runs it on that
        // handler's thread.
        Message msg = Message.obtain(h, r);
        // With a kernel the runnable is sent at once. Otherwise the kernel listener is installed,
        // which returns early if one already exists, and the message waits in pendingMessages
        // until onKernelLoaded flushes it; onFailed leaves it queued.
        if (isKernelReady()) {
            msg.sendToTarget();
        } else {
            initKernelCallbacks();
            synchronized (pendingMessages) {
                pendingMessages.add(msg);
            }
        }
    }

    /**
     * Puffert eine Nachricht, die zugestellt wird, wenn das Laden des Kernels fehlschlägt.
     */
    public void queueMessage(Handler h, Runnable r) {
        // Unlike postOrQueue this installs no listener; the message runs only when onFailed fires
        // for a listener installed elsewhere, and is dropped if the kernel loads.
        Message msg = Message.obtain(h, r);
        synchronized (kernelMessages) {
            kernelMessages.add(msg);
        }
    }

    public void checkNews() {

        NewsChecker newsChecker = new NewsChecker(this);
        if (newsChecker.hasNews()) {
            newsChecker.showNews();
        }

    }

    // True when there is no external storage directory or the app's files directory does not lie
    // under it.
    public boolean isInternalStorage() {
        File external = Environment.getExternalStorageDirectory();
        File internal = getFilesDir();
        return (external == null || !internal.getAbsolutePath().startsWith(
                external.getAbsolutePath())) ? true : false;
    }

    // Tears the app down in this order: receivers, GPS tracking, HUD, log collector, trip log,
    // Bluetooth, FCD, config service binding, Glympse, flinc, foreground service and
    // notifications. With stopService set, AppShutdown is started for the rest.
    public void shutdown(boolean stopService) {
        // Raised first so that isInteractionBlocked reports the shutdown while the remaining steps
        // run.
        shuttingDown = true;

        unregisterReceivers();

        // GPS tracking is stopped only when a kernel exists.
        if (isKernelReady()) {
            getGpsProvider().stopTracking();
        }
        if (isHudPlus()) {
            if (appContext != null && HudUtils.isHudConnected(appContext)) {
                HudService.stopTransmission();
            }
            if (HudController.isConnected()) {
                HudController.disconnect();
            }
        }
        // A collector started from a debug session keeps running.
        if (!isDebugStarted()) {
            LogCollector.stop();
        }
        // the trip ends here, so the trip log lists it after the next start
        TripLogRecorder.getInstance().stopTrip();
        TripLogRecorder.getInstance().clearRegistration(this);
        stopBt();
        stopFcd();
        // unbindService throws for a connection that is not registered; the exception is logged
        // and shutdown continues.
        if (configBound)
            try {
                unbindService(configFileLoader);
            } catch (Exception ex) {
                Log.e("NaviApp", ex.getMessage(), ex);
            }
        stopGlympse();
        unbindFlinc();
        stopDummyService();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        GalaxyGearService.isApplicationStarted = false;

        // Only with stopService does the separate AppShutdown step run.
        if (stopService) {
            new AppShutdown(getApplicationContext()).start();
        }
    }

    // Rebuilds a target from bytes written by serializeTarget; null bytes give null. Needs the
    // kernel's serializer.
    public NK_ITarget restoreTarget(byte[] targetBytes) {
        NK_ISerializer serializer = getKernel().getSerializer();
        return targetBytes != null ? serializer.restoreTarget(new TargetInputStream(targetBytes))
                : null;
    }

    public NK_ILocation restoreLocation(byte[] targetBytes) {
        NK_ITarget target = restoreTarget(targetBytes);
        return target == null ? null : target.getLocation();
    }

    // Needs the kernel: applies the stored POI visibility and the 3D street names setting, and
    // when the product has a terrain model it stores exclude_open_gl = true in install preferences
    // and then calls updateGlUsage.
    public void initProductInfo() {
        clearPoiVisibility();

        NK_IProductInformation pi = getKernel().getProductInformation();

        applyStreetNames3d(pi, PreferenceManager.getDefaultSharedPreferences(this));

        if (pi.supports("TERRAIN_MODEL")) {
            getSharedPreferences("install_preferences", Context.MODE_PRIVATE)
                    .edit().putBoolean("exclude_open_gl", true).apply();
            updateGlUsage();
        }
    }

    // Fills MapManager with one entry per kernel map unit that belongs to the selected region,
    // then sorts and notifies. Any exception ends the loop and is only logged, so entries added
    // before it stay, but the list is then neither sorted nor notified.
    public void refreshMapUnits() {
        MapManager m = MapManager.getInstance();

        if (naviKernel != null) {
            try {
                NK_IObjectArray<NK_IMapUnit> regions = naviKernel
                        .getProductInformation().getMapUnits();

                String region = m.getSelectedRegion();
                NK_IMapUnit reg;
                for (int i = 0; i < regions.getCount(); i++) {
                    reg = regions.getArrayObject(i);

                    boolean regionMatches;
                    // Non-platform builds take every unit. Platform builds look up the unit's
                    // region abbreviation in one of two tables, the overseas countries in
                    // OVERSEAS_REGION_SELECTIONS and all others in REGION_SELECTIONS, and keep the
                    // unit when the table gives the selected region.
                    if (!isRentatecPlatform()) {
                        regionMatches = true;
                    } else if (reg.getCountryCode().equals("USA")
                            || reg.getCountryCode().equals("CAN")
                            || reg.getCountryCode().equals("AUS")
                            || reg.getCountryCode().equals("NZL")
                            || reg.getCountryCode().equals("PRI")
                            || reg.getCountryCode().equals("MEX")
                            || reg.getCountryCode().equals("VIR")) {
                        regionMatches = region.equals(VehicleProfile.OVERSEAS_REGION_SELECTIONS
                                .get(reg.getRegionAbbreviation()));
                    } else {
                        regionMatches = region.equals(VehicleProfile.REGION_SELECTIONS
                                .get(reg.getRegionAbbreviation()));
                    }

                    if (regionMatches) {
                        MapEntry entry = new MapEntry();
                        entry.setFilename(reg.getFilename());
                        entry.setName(reg.getLocalizedName());
                        entry.setOpened(reg.opened());
                        entry.setIcon(reg.getIcon());
                        // The release number is parsed from s.substring(3) followed by
                        // s.charAt(1); for a string "x1y23" that is "23" + "1" = 231. A non-digit
                        // in those positions throws NumberFormatException, which the outer catch
                        // logs, ending the loop.
                        if (reg.getRentatecMapRelease() != null
                                && reg.getRentatecMapRelease().length() > 0) {
                            entry.setMapRelease(Integer.parseInt(reg.getRentatecMapRelease()
                                    .substring(3)
                                    + reg.getRentatecMapRelease().charAt(1)));
                        }
                        // US, Canadian and Australian units are coded by region abbreviation, all
                        // other units by country code.
                        if (reg.getCountryCode().equals("USA")
                                || reg.getCountryCode().equals("CAN")
                                || reg.getCountryCode().equals("AUS")) {
                            entry.setCode(reg.getRegionAbbreviation());
                        } else {
                            entry.setCode(reg.getCountryCode());
                        }
                        // The Australian checkout build, and the continent-selecting package with
                        // au_selected, list only units whose abbreviation is AU or NZL; every
                        // other build lists all matching units.
                        if ("com.rentatec.navigator_checkout_aus"
                                .equalsIgnoreCase(getAppPackage())
                                || ("com.rentatec.navigator_select_sony_eu"
                                .equals(getAppPackage()) && NaviApp.continentSelection
                                .equals("au_selected"))) {
                            if ("AU".equalsIgnoreCase(reg
                                    .getRegionAbbreviation())
                                    || "NZL".equalsIgnoreCase(reg
                                    .getRegionAbbreviation())) {
                                m.addEntry(entry);
                            }
                        } else {
                            m.addEntry(entry);
                        }
                    }
                }
                // Sorting and notifying happen once after the loop, so listeners see the whole
                // list.
                m.sortEntries();
                m.notifyChanged();
            } catch (Exception e) {
                Log.d("NaviApp", "Error in NaviApp: " + e);
            }
        }
    }

    // Builds display names for the kernel's voices in the current language. The first synthesized
    // voice is shown as the default-voice text plus " (TTS)", later synthesized ones as their name
    // plus " (TTS)"; the first recorded voice that isSupportedVoice accepts is shown as the plain
    // default-voice text, other recorded voices by name. No voices give an empty array.
    public String[] getSpeakerNames() {
        int i;
        NK_ISpeakerInfo speaker;
        NK_Language language = naviKernel.getSettings().getLanguage();
        NK_IObjectArray<NK_ISpeakerInfo> voices = naviKernel
                .getAudioSystem().getSpeakers(language);
        String[] speakers = new String[voices.getCount()];
        boolean hasDefaultVoice = false;
        boolean hasSynth = false;
        for (i = 0; i < voices.getCount(); i++) {
            speaker = voices.getArrayObject(i);
            if (speaker.synthesized()) {
                if (hasSynth) {
                    speakers[i] = speaker.getName() + " (TTS)";
                } else {
                    speakers[i] = getResources().getString(
                            R.string.TXT_DEFAULT_VOICE)
                            + " (TTS)";
                    hasSynth = true;
                }
            } else {
                if (!hasDefaultVoice && isSupportedVoice(speaker.getName())) {
                    speakers[i] = getResources().getString(
                            R.string.TXT_DEFAULT_VOICE);
                    hasDefaultVoice = true;
                } else {
                    speakers[i] = speaker.getName();
                }
            }
        }
        String[] result = new String[speakers.length];
        // With more than one voice, sortSpeakers moves the two default labels to the front; a
        // single name is returned as it is.
        if (voices.getCount() > 1) {
            result = sortSpeakers(speakers);
        } else {
            result = speakers;
        }

        return result;
    }

    // Joins a brand string and the platform name with "_": the full brand for the select package
    // with the full application type, a continent brand for the continent-selecting package, and
    // the plain brand for every other build.
    public String getBrandName() {
        final String res;
        final Resources resources = getResources();

        if (getAppPackage().equals("com.rentatec.navigator_select")
                && installPrefs.getString("APPLICATION_TYPE", "").equals(
                        "FULL_RENTATEC")) {
            res = resources.getString(R.string.brand_full_rentatec) + "_"
                    + getPlatformName(resources);
        } else {
            if (getAppPackage().equals("com.rentatec.navigator_select_sony_eu")) {
                if (continentSelection.equals("na_selected"))
                    res = resources.getString(R.string.brand_sony_na) + "_"
                            + getPlatformName(resources);
                else if (continentSelection.equals("sa_selected")) {
                    res = resources.getString(R.string.brand_sony_sa) + "_"
                            + getPlatformName(resources);
                } else if (continentSelection.equals("zaf_selected")) {
                    res = resources.getString(R.string.brand_sony_zaf) + "_"
                            + getPlatformName(resources);
                } else if (continentSelection.equals("au_selected")) {
                    res = resources.getString(R.string.brand_sony_au) + "_"
                            + getPlatformName(resources);
                } else {
                    res = resources.getString(R.string.brand) + "_"
                            + getPlatformName(resources);
                }
            } else {
                res = resources.getString(R.string.brand) + "_"
                        + getPlatformName(resources);
            }
        }

        return res;
    }

    // Returns null when the package manager cannot find this package.
    public String getVersionName() {
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getPackageName(),
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return info.versionName;
    }

    // Without a kernel position the stored coordinates are used. Their defaults, latitude 91 and
    // longitude 181, are outside the valid ranges, so a position that was never saved returns null
    // instead of starting a search. The location found is mapped by findCountryCode.
    public String getCurrentLocationString() {
        NK_ILocation location;
        if (getLastCoordinates() == null) {
            NK_Coordinates coordinates = new NK_Coordinates(getStoredLongitude(),
                    getStoredLatitude());
            // Only the upper bounds are tested, which is enough to catch the two defaults.
            if (coordinates.getLatitude() > 90 || coordinates.getLongitude() > 180) {
                return null;
            } else {
                location = findLocation(coordinates);
            }
        } else {
            location = findLocation(getLastCoordinates());
        }

        return findCountryCode(location);
    }

    // Does not test the stored coordinates for the 91/181 defaults, so a search runs even then.
    // Returns the first three characters of the location's country code, or null when no location
    // is found.
    public String getCountryCode() {
        NK_Coordinates coordinates;
        if (getLastCoordinates() == null) {
            coordinates = new NK_Coordinates(getStoredLongitude(),
                    getStoredLatitude());
        } else {
            coordinates = getLastCoordinates();
        }

        NK_ILocation currentLocation = findLocation(coordinates);
        String countryCode = null;
        if (currentLocation != null) {
            countryCode = currentLocation.getCountryCode().substring(0, 3);
        }

        return countryCode;
    }

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    // Picks a voice for the current language in priority order: the first synthesized voice, then
    // the first voice isSupportedVoice accepts, then the first voice. The choice is also stored in
    // speakerInfo, and the returned label matches what getSpeakerNames shows for it.
    public String pickSpeaker() {
        String speaker;
        NK_Language language = naviKernel.getSettings().getLanguage();
        NK_IObjectArray<NK_ISpeakerInfo> voices = naviKernel
                .getAudioSystem().getSpeakers(language);
        for (int i = 0; i < voices.getCount(); i++) {
            if (voices.getArrayObject(i).synthesized()) {
                speaker = getResources().getString(R.string.TXT_DEFAULT_VOICE)
                        + " (TTS)";
                speakerInfo = voices.getArrayObject(i);
                return speaker;
            }
        }
        for (int i = 0; i < voices.getCount(); i++) {
            if (isSupportedVoice(voices.getArrayObject(i).getName())) {
                speaker = getResources().getString(R.string.TXT_DEFAULT_VOICE);
                speakerInfo = voices.getArrayObject(i);
                return speaker;
            }
        }
        // Relies on the language having at least one voice, since this takes index 0.
        speaker = voices.getArrayObject(0).getName();
        speakerInfo = voices.getArrayObject(0);

        return speaker;
    }

    // Prefers the first recorded (non-synthesized) voice that isSupportedVoice accepts and falls
    // back to the first voice; both the name and speakerInfo are set.
    public String pickSpeakerForLanguage(NK_Language language) {
        String speaker;
        NK_IObjectArray<NK_ISpeakerInfo> voices = naviKernel
                .getAudioSystem().getSpeakers(language);

        for (int i = 0; i < voices.getCount(); i++) {
            if (!voices.getArrayObject(i).synthesized()
                    && isSupportedVoice(voices.getArrayObject(i).getName())) {
                speakerInfo = voices.getArrayObject(i);
                speaker = voices.getArrayObject(i).getName();
                return speaker;
            }
        }
        speakerInfo = voices.getArrayObject(0);
        speaker = voices.getArrayObject(0).getName();

        return speaker;
    }

    // Product prefix resource followed by the current registration code, which is empty when none
    // is stored.
    public String getProductId() {
        return getString(R.string.product_prefix)
                + getRegistrationCode("current");
    }

    // Uses the 36x registration code; the prefix resource depends on whether the select package
    // runs with the full application type.
    public String getProductPrefix() {
        String s = null;
        if (getAppPackage().equals("com.rentatec.navigator_select")
                && installPrefs.getString("APPLICATION_TYPE", "").equals(
                        "FULL_RENTATEC")) {
            s = getString(R.string.product_prefix_google_checkout_eu)
                    + getRegistrationCode("36x");
        } else {
            s = getString(R.string.product_prefix) + getRegistrationCode("36x");
        }
        return s;
    }

    public int getKernelErrorCode() {
        return kernelErrorCode;
    }

    public FcdInfo getFcdInfo() {
        return fcdInfo;
    }

    // Null, with a log entry, until the flinc service connection has delivered the service.
    public FlincApplication getFlincApplication() {
        FlincApplication flinc = null;

        if (flincService == null) {
            FlincLog.log("mFlincService is NULL!");
        } else {
            flinc = flincService.getFlincApplication();
        }

        return flinc;
    }

    // Also hands the activity to the service before returning its FlincApplication.
    public FlincApplication getFlincApplication(Activity activity) {
        FlincApplication flinc = null;

        if (flincService == null) {
            FlincLog.log("mFlincService is NULL!");
        } else {
            flincService.setActivity(activity);
            flinc = flincService.getFlincApplication();
        }

        return flinc;
    }

    public GpsNmeaProvider getGpsProvider() {
        return gpsProvider;
    }

    // (not getDeviceId: Context.getDeviceId() of Android 14 returns the int id of a virtual device)
    public String getDeviceIdentifier() {
        // Same value as getImeiOrEmpty.
        return getImeiOrEmpty();
    }

    // Checkout builds read unique_google_id and otherwise use a generated id, which
    // generateUniqueId stores under unique_id rather than under that key; every other build uses
    // the IMEI or the stored device id.
    public String getUniqueId() {
        String id;
        if (isCheckoutBuild()) {
            SharedPreferences prefs = getSharedPreferences("install_preferences",
                    Context.MODE_PRIVATE);
            id = prefs.getString("unique_google_id", null);
            if (id == null) {
                id = generateUniqueId();
            }
        } else {
            id = getDeviceIdOrFallback();
        }
        return id;
    }

    // Reads the geo_item blob of the favourite whose home column equals id and restores it through
    // the kernel serializer; no matching row, or a null blob, gives null.
    public NK_ILocation getHomeLocationById(int id) {
        final String columns[] = { "geo_item" };
        final Cursor c = getContentResolver().query(
                NaviContract.Favourites.CONTENT_URI, columns,
                "home=" + id, null, null);
        NK_ILocation result = null;
        // The cursor is closed on both paths.
        if (c.moveToFirst()) {
            byte[] itemBytes = c.getBlob(0);
            result = restoreLocation(itemBytes);
            c.close();
        } else {
            c.close();
        }
        return result;
    }

    public NK_ILocation getHomeLocation() {
        // The home location is the favourite stored with home = 1.
        return getHomeLocationById(1);
    }

    // Only select packages with READ_PHONE_STATE read the device id; its first slash is removed by
    // stripSlash. "unknown" means the id was not read, and a null id from the TelephonyManager
    // stays null.
    public String getImei() {
        String imei = "unknown";
        if (isSelectPackage()
                && PermissionChecker.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = stripSlash(tm.getDeviceId());
        }
        return imei;
    }

    // Same permission and package gate as getImei; the subscriber id is returned unchanged and may
    // be null.
    public String getImsi() {
        String imsi = "unknown";
        if (isSelectPackage()
                && PermissionChecker.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    // Sources in order: the stored unique_device_id; for non-checkout builds, the id in
    // version.xml under the data root if it looks like an IMEI or a hex id; otherwise a generated
    // id. A non-empty result is stored, so later calls return it from the preferences.
    public String getUniqueDeviceId() {
        String uniqueDeviceId = null;

        SharedPreferences prefs = getSharedPreferences("install_preferences",
                Context.MODE_PRIVATE);
        String id = prefs.getString("unique_device_id", null);

        if (id != null) {
            uniqueDeviceId = id;
        } else {
            // Checkout builds skip version.xml; id is null at this point, so they go straight to a
            // generated id.
            if (!isCheckoutBuild()) {
                // ID aus version.xml lesen
                VersionXmlHandler handler = new VersionXmlHandler();
                FileInputStream versionInput = null;
                try {
                    versionInput = new FileInputStream(new File(dataRootDir
                            + File.separator + "version.xml"));
                    Xml.parse(versionInput,
                            Xml.Encoding.UTF_8, handler);
                    id = handler.getId();
                    // Accepts 15 or more digits or 14 or more hex characters; anything else leaves
                    // the result null so a generated id follows. A missing or unreadable file ends
                    // in the catch with id still null.
                    if (isImei(id) || isUniqueId(id)) {
                        uniqueDeviceId = id;
                    }
                } catch (Exception e) {
                    uniqueDeviceId = id;
                } finally {
                    IoUtils.closeQuietly(versionInput);
                }
            } else {
                uniqueDeviceId = id;
            }
            // generateUniqueId can itself return "", in which case nothing is stored.
            if (uniqueDeviceId == null) {
                uniqueDeviceId = generateUniqueId();
            }

            // Wert in den Shared Preferences speichern
            if (uniqueDeviceId.length() > 0) {
                prefs.edit().putString("unique_device_id", uniqueDeviceId)
                        .apply();
            }
        }

        return uniqueDeviceId;
    }

    // Only builds outside the checkout, store, HUD plus and platform groups use the IMEI, with
    // null or "unknown" turned into ""; all others get generateUniqueId, which also stores its
    // result as unique_id.
    public String getImeiOrEmpty() {
        String imei;
        if (!isCheckoutBuild() && !isAmazon() && !isHudPlus() && !isRentatecPlatform()) {
            imei = getImei();
            if (imei == null || imei.equals("unknown")) {
                imei = "";
            }
        } else {
            imei = generateUniqueId();
        }
        return imei;
    }

    public String getDeviceIdOrFallback() {
        // Zuerst die IMEI versuchen
        String deviceId = getImei();
        // ...sonst die gespeicherte oder erzeugte Geräte-ID verwenden
        if (deviceId == null || deviceId.equals("unknown")) {
            deviceId = getUniqueDeviceId();
        }
        return deviceId;
    }

    /**
     * Liefert die IP-Adresse oder eine in den Debug-Einstellungen hinterlegte
     * emulierte Adresse.
     */
    public String getIpAddress() {
        // Debug preferences can override the address; with emulation on, the stored string is
        // returned as it is, even when empty.
        String ipAddress = "";
        SharedPreferences prefs = getSharedPreferences("debug_preferences",
                Context.MODE_PRIVATE);
        // The emulation flag defaults to false, so a missing debug file falls through to the
        // network interfaces.
        if (prefs.getBoolean("ip_emulation_enabled", false)) {
            ipAddress = prefs.getString("emulated_ip", "");
            Log.d("IP", " is hardcoded: " + ipAddress);
        } else {
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                        .getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces
                            .nextElement();
                    Enumeration<InetAddress> inetAddresses = networkInterface
                            .getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        // Takes the first non-loopback address that contains a dot and matches
                        // isIp, so IPv6 addresses are skipped; without one the result is "".
                        if (!inetAddress.isLoopbackAddress()
                                && inetAddress.getHostAddress().contains(".")) {
                            if (isIp(inetAddress.getHostAddress())) {
                                Log.d("IP is: ", inetAddress.getHostAddress());
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.d("NaviApp", "SocketException:" + ex);
            }
        }
        return ipAddress;
    }

    // The kernel's last GPS position comes first; without a kernel or without a position, the GPS
    // provider's last known coordinates are used.
    public NK_Coordinates getLastCoordinates() {
        if (naviKernel != null) {
            NK_IPosition p = naviKernel.getGpsReceiver()
                    .getLastPosition();
            if (p != null) {
                return p.getCoordinates();
            }
        }

        // Needs gpsProvider, which onCreate creates after its database check.
        return gpsProvider.getLastKnownCoordinates();
    }

    public NK_IPosition getLastPosition() {
        if (naviKernel != null) {
            return naviKernel.getGpsReceiver().getLastPosition();
        } else {
            return null;
        }
    }

    // 91 is above the valid latitude range, so callers can tell that no latitude was ever stored.
    public float getStoredLatitude() {
        return defaultPrefs.getFloat("latitude", 91);
    }

    // Runs a reverse point search and returns the first location of the first hit, or null. It is
    // synchronized and blocks its caller: up to 2000 ms for the search task, then, if that task
    // completed in time, up to 7 polls of 50 ms for a hit.
    public synchronized NK_ILocation findLocation(NK_Coordinates coordinates) {
        NK_ILocation location = null;

        if (naviKernel != null) {
            NK_ILocationSearchFactory factory = naviKernel
                    .getLocationSearchFactory();

            if (coordinates != null) {
                NK_ISearchNode node = factory.createPointSearch(coordinates);
                SearchListener listener = new SearchListener();

                node.attachListener(listener);
                NK_IBackgroundTask result = node.search(1);
                // If the task does not complete within 2000 ms, no polling follows and the hit the
                // listener holds so far, if any, is used.
                if (result.waitForCompletion(2000)) {
                    // i counts polls; the loop ends at the first hit, when searchFinished has been
                    // called, or once i * 50 is no longer below 301.
                    long i = 0;
                    // Warten, bis ein Treffer vorliegt, die Suche beendet ist oder die Zeit abläuft
                    while ((geoSearchTimeout > i * geoSearchPoll)
                            && listener.getFirstItem() == null && !listener.isFinished()) {
                        try {
                            Thread.sleep(geoSearchPoll);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        i++;
                    }
                    // Logs i + 1, one more than the number of polls made.
                    Log.d("NaviApp", "locations search timeout index:" + (i + 1));
                }
                NK_ISearchResultItem item = listener.getFirstItem();

                // The first item has been taken already; detaching keeps later callbacks of the
                // node out of this listener.
                node.detachListener(listener);

                if (item != null) {
                    // Only the first location of the hit is used.
                    location = item.getLocations().getArrayObject(0);
                }
            }
        }

        return location;
    }

    // 181 is outside the longitude range and marks a position that was never stored.
    public float getStoredLongitude() {
        return defaultPrefs.getFloat("longitude", 181);
    }

    // Returns the release of the first map unit that has a file name, "" without a kernel, and
    // null when no unit has one.
    public String getMapRelease() {
        if (naviKernel != null) {
            NK_IObjectArray<NK_IMapUnit> regions = naviKernel
                    .getProductInformation().getMapUnits();

            for (int i = 0; i < regions.getCount(); i++) {
                if (regions.getArrayObject(i).getFilename().trim().length() != 0) {
                    Log.d("NaviApp",
                            "AAA "
                                    + regions.getArrayObject(i)
                                    .getMapRelease());
                    return regions.getArrayObject(i).getMapRelease();
                }
            }
        } else {
            return "";
        }

        return null;

    }

    public String getLine1Number() {
        String number = "unknown";
        if (isSelectPackage()) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        }
        return number;
    }

    public synchronized NK_INaviKernel getKernel() {
        return naviKernel;
    }

    public OpenGLExcludedInfo getOpenGlExcluded() {
        return openGlExcluded;
    }

    // Chooses the platform string by package: one for navigator_one, one for cruiser and a third
    // for every other build.
    public String getPlatformName(final Resources resources) {
        final String result;

        if (getAppPackage().equals("com.rentatec.navigator_one")) {
            result = getString(R.string.platform_one_app_concept);
        } else if (getAppPackage().equals("com.rentatec.cruiser")) {
            result = getString(R.string.platform_cruiser);
        } else {
            result = getString(R.string.platform_tmo_select);
        }

        return result;
    }

    public PolygonChecker getRegionLoader() {
        return polygonChecker;
    }

    public String getStoredRegionCode() {
        return defaultPrefs.getString("region_code", "");
    }

    public NK_ISearchResultItem getLastSearchItem() {
        return lastSearchItem;
    }

    // Reads registrationCode35x, registrationCode36x or, for any other version string,
    // registrationCode; each gives "" when missing.
    public String getRegistrationCode(String version) {
        String registrationCode;
        final SharedPreferences installPrefs = getInstallPrefs();

        if (version.equals("35x")) {
            registrationCode = installPrefs.getString("registrationCode35x", "");
        } else if (version.equals("36x")) {
            registrationCode = installPrefs.getString("registrationCode36x", "");
        } else {
            registrationCode = installPrefs.getString("registrationCode", "");
        }

        return registrationCode;
    }

    // Chooses the purchase screen: the results screen for the basic select build, the store
    // purchase screen for store packages, the Google billing screen where isGoogleBilling holds;
    // any other build gets null, so callers must check.
    public Intent createAppIntent(Activity ctx) {
        Intent intent = null;
        if (isSelectBasic()) {
            intent = new Intent(ctx, SelectShowResultsActivity.class);
        } else if (NaviApp.isAmazon()) {
            intent = new Intent(ctx, AmazonInAppPurchaseActivity.class);
        } else if (isGoogleBilling()) {
            intent = new Intent(ctx,
                    GoogleInAppPurchaseActivity.class);
        }
        return intent;
    }

    public SafetyCamInfo getSafetyCamInfo() {
        return safetyCamInfo;
    }

    public Tag getNfcTag() {
        return nfcTag;
    }

    public TrafficLiveInfo getTrafficLiveInfo() {
        return trafficLiveInfo;
    }

    // Name of the first synthesized voice in the current language, or null when there is none.
    public String getSynthesizedSpeaker() {
        NK_Language language = naviKernel.getSettings().getLanguage();
        NK_IObjectArray<NK_ISpeakerInfo> voices = naviKernel
                .getAudioSystem().getSpeakers(language);
        for (int i = 0; i < voices.getCount(); i++) {
            if (voices.getArrayObject(i).synthesized()) {
                return voices.getArrayObject(i).getName();
            }
        }

        return null;
    }

    // True for the checkout packages, the continent-selecting package, the platform packages, the
    // full select build, the operator build, the store packages and the HUD plus packages. One
    // underground store package is tested first and is false even though isAmazon includes it.
    public boolean isGoogleBilling() {
        return !"com.rentatec.navigator_amazon_eu40_underground".equals(getAppPackage())
                && ("com.rentatec.navigator_checkout_eu40".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_dach".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_eu23".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_nordics".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_uk".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_france".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_italy".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_een".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_us".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_na".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_brasil".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_india".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_aus".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_argentina".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_singapore".equals(getAppPackage())
                        || "com.rentatec.navigator_checkout_southafrica".equals(getAppPackage())
                        || ("com.rentatec.navigator_select_sony_eu".equals(getAppPackage()))
                        || isRentatecPlatform()
                        || ("com.rentatec.navigator_select".equals(getAppPackage()) && installPrefs
                        .getString("APPLICATION_TYPE", "").equals("FULL_RENTATEC"))
                        || isOrangeAt() || NaviApp.isAmazon() || NaviApp.isHudPlus());
    }

    // Reads Context.getPackageName() directly rather than the static packageName.
    public boolean isSelectPackage() {

        String appPackage = getPackageName();

        return ("com.rentatec.navigator_select_sony_eu".equals(appPackage)
                || "com.rentatec.navigator_select".equals(appPackage) || "com.rentatec.navigator_select_orange_at"
                .equals(appPackage));
    }

    // Checks CALL_PHONE for this process and user id.
    public boolean hasCallPermission() {
        return (getApplicationContext().checkPermission(
                "android.permission.CALL_PHONE", android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);
    }

    public NavigationState getNavigationState() {
        if (navigationState == null) {
            navigationState = new NavigationState();
            NavigationStateRegistry.register(navigationState);
        }
        return navigationState;
    }

    /**
     * Prüft, ob eine andere Anwendung im Vordergrund ist.
     * 
     * @return true, wenn die oberste Aktivität zu einer anderen Anwendung gehört.
     */
    public boolean isOtherAppForeground() {
        // Compares the package of the top activity in the most recent task with this package; an
        // empty task list gives false.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return !taskInfo.isEmpty()
                && !taskInfo.get(0).topActivity.getPackageName().equals(
                        getPackageName());
    }

    // Reads the expiry date of the SELECT_MOBILE_NAVIGATOR feature. No kernel, no product
    // information, no date or a year of 0 or below means not end of life.
    public boolean isEndOfLife() {

        boolean retValue = true;

        if (getKernel() != null && getKernel().getProductInformation() != null) {
            final NK_Date d = getKernel().getProductInformation().getExpirationDate(
                    "SELECT_MOBILE_NAVIGATOR");
            // A date without a positive year counts as no expiry.
            if (d == null || d.getYear() <= 0) {
                return false;
            } else {
                Log.d("NaviApp", "END_OF_LIFE expire base feature date: " + d.getYear()
                        + "-" + d.getMonth() + "-" + d.getDay());
                // Das Lebensende gilt 14 Tage vor dem Ablaufdatum als erreicht
                Calendar present = Calendar.getInstance();
                // Shifting today by 14 days makes end of life start two weeks early: an expiry 10
                // days away already counts, one 20 days away does not.
                present.add(Calendar.DAY_OF_MONTH, 14);
                Calendar expire = Calendar.getInstance();
                expire.set(Calendar.YEAR, d.getYear());
                // NK_Date months start at 1 and Calendar months at 0. expire keeps the current
                // time of day, so both calendars differ only in their dates.
                expire.set(Calendar.MONTH, d.getMonth() - 1);
                expire.set(Calendar.DATE, d.getDay());

                Log.d("NaviApp", "END_OF_LIFE current time " + present.get(Calendar.YEAR)
                        + "-" + present.get(Calendar.MONTH) + "-"
                        + present.get(Calendar.DATE));

                // Reaching the expiry date counts as end of life, so equal dates give true.
                if (present.compareTo(expire) >= 0) {
                    Log.d("NaviApp", "END_OF_LIFE ...bigger");
                    retValue = true;
                } else {
                    Log.d("NaviApp", "END_OF_LIFE ...smaller");
                    retValue = false;
                }

            }
        } else {
            retValue = false;
        }

        return retValue;
    }

    // Reads is_bt_started, loading install preferences itself when onCreate has not set them yet.
    public boolean isBtStarted() {
        if (installPrefs == null) {
            installPrefs = getSharedPreferences("install_preferences", MODE_PRIVATE);
        }
        return installPrefs.getBoolean("is_bt_started", false);
    }

    // True when the config file has loaded, safety camera info exists and this package is not
    // excluded; the continent-selecting package additionally needs eu_selected or na_selected.
    public boolean hasValidConfigFile() {
        boolean valid = false;

        if (!getAppPackage().equalsIgnoreCase("com.rentatec.navigator_select_sony_eu")
                || NaviApp.continentSelection.equals("eu_selected")
                || NaviApp.continentSelection.equals("na_selected")) {
            if (safetyCamInfo != null) {
                final ArrayList<String> excluded = safetyCamInfo.getExcludedPackageNames();
                if (ConfigFileLoader.loaded && !excluded.contains(getAppPackage())) {
                    valid = true;
                }
            }
        }

        return valid;
    }

    /**
     * Ermittelt, ob die Stimme als Standardstimme gilt.
     * 
     * @param speaker Name der Stimme
     * 
     * @return true, wenn die Stimme in der Liste der Standardstimmen steht oder
     *         ein dreistelliger Name der Form "L?a" ist.
     */
    public boolean isSupportedVoice(String speaker) {
        // A listed default name counts, except "Maria" while the kernel language is German. A
        // three-letter name starting with L and ending with a also counts, but that test runs only
        // inside the loop, so an empty default list rejects every name. Needs the kernel for the
        // language check.
        for (String name : VehicleProfile.DEFAULT_SPEAKERS) {
            if (name.equalsIgnoreCase(speaker)) {
                // Die Stimme "Maria" gilt bei deutscher Sprache nicht als Standardstimme
                if (!naviKernel.getSettings().getLanguage()
                        .equals(NK_Language.LANGUAGE_GERMAN)
                        || !speaker.equals("Maria")) {
                    return true;
                }
            } else if (speaker.length() == 3 && speaker.startsWith("L")
                    && speaker.endsWith("a")) {
                return true;
            }
        }
        return false;
    }

    // Picks a speaker first when none is set, so speakerInfo is not null afterwards if the
    // language has any voice.
    public boolean isSynthesized() {
        if (speakerInfo == null) {
            pickSpeaker();
        }
        return speakerInfo.synthesized();
    }

    // False for the motorbike profile, without a kernel, without the LIVE_FREE_FCD feature, for
    // the listed South American, Asian and African packages, and for the continent-selecting
    // package with sa_selected or zaf_selected. && binds tighter than ||, so that continent test
    // applies to that package only.
    public boolean isFcdSupported() {
        boolean fcdSupported = true;
        if (getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE || naviKernel == null
                || !naviKernel.getProductInformation().supports("LIVE_FREE_FCD")
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_checkout_brasil")
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_amazon_brasil")
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_select_sony_eu")
                && (NaviApp.continentSelection.equals("sa_selected") || NaviApp.continentSelection
                        .equals("zaf_selected"))
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_checkout_argentina")
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_checkout_india")
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_checkout_southafrica")
                || getAppPackage().equalsIgnoreCase(
                        "com.rentatec.navigator_checkout_singapore")) {
            fcdSupported = false;
        }
        return fcdSupported;
    }

    // Tests a country code against the comma list from HelperPreferences, ignoring case. It is
    // false for the motorbike profile, for platform builds while routeFlag is set, and when either
    // string is empty. Entries are not trimmed, so the list "DE, AT" matches "DE" but not "AT".
    public boolean isInCommaList(String check) {
        if (isRentatecPlatform()) {
            if (isRouteFlag()) {
                return false;
            }
        }
        if (getVehicleProfileType() == VehicleProfile.VehicleType.MOTORBIKE) {
            return false;
        }
        String tmoExcludedCountries = HelperPreferences.getStreetParkingCountries(this);
        if (TextUtils.isEmpty(check) || TextUtils.isEmpty(tmoExcludedCountries)) {
            return false;
        }
        // split never returns an empty array for a non-empty string, so the length test always
        // passes here.
        String[] countries = tmoExcludedCountries.split(",");
        if (countries.length > 0) {
            for (String country : countries) {
                if (check.equalsIgnoreCase(country)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Kernel feature lookup, except that HUD plus builds report GLYMPSE and FLINC as unsupported
    // when the stored first_hud_connected value equals the ordinal of HudType.BMW_HUD; the stored
    // default is "2".
    public boolean supportsFeature(String name) {
        if (naviKernel == null) {
            return false;
        } else if (isHudPlus() && (name == "GLYMPSE"
                || name == "FLINC") &&
                getAppContext() != null && HudUtils
                .getPreferences(getAppContext()).getString("first_hud_connected", "2").compareTo(
                        String.valueOf(HudUtils.HudType.BMW_HUD.ordinal())) == 0) {
            return false;
        } else {
            return naviKernel.getProductInformation().supports(name);
        }
    }

    // Only select packages check; the SIM operator name must equal one of OPERATOR_NAMES, ignoring
    // case.
    public boolean isSimOperatorSupported() {
        if (isSelectPackage()) {
            String netOperator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimOperatorName();
            for (String operatorName : VehicleProfile.OPERATOR_NAMES) {
                if (operatorName.equalsIgnoreCase(netOperator)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Defaults to true when the setting was never saved.
    public boolean useInternet() {
        final String PREF_KEY_USE_INTERNET_CONNECTION = "use_internet_connection_new";
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean(PREF_KEY_USE_INTERNET_CONNECTION, true);
    }

    // True when some map unit has both the location's country code and its region abbreviation,
    // compared ignoring case.
    public boolean isInMapUnits(NK_ILocation location) {
        if (naviKernel != null && location != null) {
            NK_IProductInformation pi = naviKernel.getProductInformation();
            NK_IObjectArray<NK_IMapUnit> mapUnits = pi.getMapUnits();
            if (mapUnits == null) {
                return false;
            }
            NK_IMapUnit unit;
            for (int i = 0; i < mapUnits.getCount(); i++) {
                unit = mapUnits.getArrayObject(i);
                if (unit != null
                        && unit.getCountryCode().equalsIgnoreCase(
                                location.getCountryCode())
                        && unit.getRegionAbbreviation().equalsIgnoreCase(
                                location.getRegionAbbreviation())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Prefix match on the release string, so "4.4" matches "4.4.2".
    public boolean isAndroidRelease(String releaseName) {
        final String release = android.os.Build.VERSION.RELEASE;
        return release.startsWith(releaseName);
    }

    public boolean isKeepAwake() {
        return keepAwake;
    }

    // Null active network means not connected.
    public boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }

        return isConnected;
    }

    public boolean isFcdImplementation1() {
        return fcdInfo != null && fcdInfo.getFcdImplementation() == 1;
    }

    // Also true while a connection is still being set up.
    public boolean isNetworkConnectingOrConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    // Looks at the mobile network only, whatever network is active.
    public boolean isMobileConnected() {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                connected = info.getState() == NetworkInfo.State.CONNECTED;
            }
        }

        return connected;
    }

    public boolean isRoaming() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telManager.isNetworkRoaming();
    }

    public boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // The select package without the full application type; needs installPrefs from onCreate.
    public boolean isSelectBasic() {
        return getAppPackage().equals("com.rentatec.navigator_select")
                && !installPrefs.getString("APPLICATION_TYPE", "").equals("FULL_RENTATEC");
    }

    public static boolean isSonyOrRentatecPlatform() {
        return ("com.rentatec.navigator_select_sony_eu".equals(getAppPackage()) || isRentatecPlatform());
    }

    // Three packages never show the teaser; all others follow show_traffic_teaser_new, true by
    // default.
    public boolean showTrafficTeaser() {
        final String PREF_KEY_SHOW_TRAFFIC_TEASER = "show_traffic_teaser_new";
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        if ("com.rentatec.navigator_checkout_singapore".equals(getAppPackage())
                || "com.rentatec.navigator_checkout_india".equals(getAppPackage())
                || "com.rentatec.navigator_amazon_brasil".equals(getAppPackage())) {
            return false;
        } else {
            return sp.getBoolean(PREF_KEY_SHOW_TRAFFIC_TEASER, true);
        }
    }

    // Needs the LIVE_TEASER_TRAFFIC feature, a package outside the three excluded ones and outside
    // the platform, and a loaded config that does not exclude this package.
    public boolean showLiveTraffic() {
        final NK_INaviKernel kernel = naviKernel;

        if (kernel != null && kernel.getProductInformation() != null
                && kernel.getProductInformation().supports("LIVE_TEASER_TRAFFIC")) {
            if ("com.rentatec.navigator_checkout_singapore".equals(getAppPackage())
                    || "com.rentatec.navigator_checkout_india".equals(getAppPackage())
                    || "com.rentatec.navigator_amazon_brasil".equals(getAppPackage())) {
                return false;
            }
            if (isRentatecPlatform()) {
                return false;
            }
            return liveTrafficNotExcluded();
        } else {
            return false;
        }
    }

    public boolean supportsLiveTraffic() {
        final NK_INaviKernel kernel = naviKernel;

        return (kernel != null && kernel.getProductInformation() != null && kernel
                .getProductInformation().supports("LIVE_TRAFFIC"));
    }

    // False while the config file has not yet delivered traffic info.
    public boolean liveTrafficNotExcluded() {
        return trafficLiveInfo != null
                && !trafficLiveInfo.getExcludedPackageNames().contains(getAppPackage());
    }

    public boolean isTrafficDisabled() {
        return false;
    }

    public boolean playTtsTraffic() {
        final String PLAY_TTS_TRAFFIC = "play_tts_traffic";
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        return sp.getBoolean(PLAY_TTS_TRAFFIC, true);
    }

    // Needs at least 15 characters after trimming, each a digit; a 15-digit number passes, while
    // 14 digits or any letter fails.
    public boolean isImei(String imei) {
        boolean result = false;
        if (imei != null && imei.trim().length() >= 15) {
            for (int i = 0; i < imei.trim().length(); i++) {
                if (!Character.isDigit(imei.charAt(i))) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    @SuppressLint("DefaultLocale")
    public boolean isUniqueId(String id) {
        // Needs at least 14 characters after trimming, each a digit or a hex letter A to F in
        // either case because the string is upper-cased first; "0123456789abcd" passes, a "g"
        // anywhere fails.
        boolean result = false;
        String temp;
        if (id != null && id.trim().length() >= 14) {
            temp = id.toUpperCase();
            for (int i = 0; i < temp.trim().length(); i++) {
                if (!Character.isDigit(temp.charAt(i))
                        && ((temp.charAt(i) < 'A') || (temp.charAt(i) > 'F'))) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public synchronized boolean isKernelReady() {
        return naviKernel != null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Ignored until a kernel exists. After that it replaces an Arabic default locale by UK
        // English as onCreate does, re-applies the chosen app language, pushes the locale to the
        // kernel and refreshes the distance unit.
        super.onConfigurationChanged(newConfig);
        if (null == naviKernel) {
            Log.d("NaviApp", "NaviKernel hasn't been started yet, ignore...");
            return;
        }

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            Locale.setDefault(Locale.UK);
        }
        applyLanguage(getSharedPreferences("install_preferences",
                Context.MODE_PRIVATE).getString("language_selection", ""));
        applyLocale(Locale.getDefault());
        updateDistanceUnit();
    }

    /**
     * Sortiert die Sprecher: Standardstimmen zuerst, danach alle anderen.
     * 
     * @param speakers
     *            zu sortierende Namen
     * @return sortierte Namen
     */
    private String[] sortSpeakers(String[] speakers) {
        // Two passes over the names: the first copies the default-voice and default-TTS labels in
        // their order, the second everything else, so order within each group is kept. For [A,
        // Default (TTS), B, Default] the result is [Default (TTS), Default, A, B].
        int counter = 0;
        String voice = getResources().getString(R.string.TXT_DEFAULT_VOICE);
        String synth = getResources().getString(R.string.TXT_DEFAULT_VOICE)
                + " (TTS)";

        String[] newSpeakers = new String[speakers.length];

        for (int i = 0; i < speakers.length; i++) {
            if (speakers[i].equals(voice)) {
                newSpeakers[counter] = speakers[i];
                counter++;
            } else {
                if (speakers[i].equals(synth)) {
                    newSpeakers[counter] = speakers[i];
                    counter++;
                }
            }
        }

        for (int i = 0; i < speakers.length; i++) {
            if (!speakers[i].equals(synth) && !speakers[i].equals(voice)) {
                newSpeakers[counter] = speakers[i];
                counter++;
            }
        }

        return newSpeakers;
    }

    // Prepares the process before any activity runs and before the kernel exists. Steps depend on
    // earlier ones: the package name is needed for the data folder name, the database check can
    // end onCreate early, and the data root must be set before icons, paths and the GPS provider.
    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first so that failures during the rest of onCreate are reported.
        Fabric.with(this, new Answers(), new Crashlytics());
        if ("local".equals("873"))
            Crashlytics.setBool("LOCAL_DEBUG", true);
        else
            Crashlytics.setBool("LOCAL_DEBUG", false);

        // Leak detection is installed before any other component is created.
        LeakCanary.install(this);
        appContext = getApplicationContext();

        storageManager = new StorageManager(this);
        storageManager.init();

        // An Arabic default locale is replaced by UK English before the stored app language is
        // applied; toKernelLanguage also maps Arabic to English.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            Locale.setDefault(Locale.UK);
        }

        applyLanguage(getSharedPreferences("install_preferences",
                Context.MODE_PRIVATE).getString("language_selection", ""));

        // The replacement crash handler is installed only when no debugger is attached.
        if (!Debug.isDebuggerConnected()) {
            final Thread.UncaughtExceptionHandler previousHandler = Thread
                    .getDefaultUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler appHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // A NullPointerException, or one among the first five causes, while the kernel
                    // is still null opens CheckRegistrationActivity in a new cleared task and
                    // kills the process. Any other crash cancels notifications and goes to the
                    // handler that was installed before.
                    if ((ex instanceof NullPointerException || isNpeCause(ex))
                            && naviKernel == null) {
                        Log.e("NaviApp", "Handled NPE caused by naviKernel == null", ex);
                        final Intent intent = new Intent(getApplicationContext(),
                                CheckRegistrationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        cancelNotifications();
                        previousHandler.uncaughtException(thread, ex);
                    }
                }

                // Follows at most five links of the cause chain and does not test the exception
                // itself; notifications are cancelled when no NullPointerException is found.
                private boolean isNpeCause(Throwable ex) {
                    Throwable e = ex;
                    int tries = 0;
                    while (e.getCause() != null && tries < 5) {
                        if (e.getCause() instanceof NullPointerException) {
                            return true;
                        }
                        e = e.getCause();
                        tries++;
                    }
                    cancelNotifications();
                    return false;
                }

                private void cancelNotifications() {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancelAll();
                    }
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }

        // installPrefs is assigned here, before any method that reads it runs.
        installPrefs = getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
        speedCamManager = SafetyCamManager.getInstance(this);

        // Loaded before updateDataFolderName and the package checks below, which read
        // continentSelection.
        NaviApp.continentSelection = installPrefs.getString(
                "sony_continent_selection", "not_selected");

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // Keeps the placeholder user agent if the package info lookup throws.
            userAgent = "Android/" + Build.VERSION.RELEASE + " MN7/"
                    + info.versionName;
        } catch (Exception e) {
            Log.d("NaviApp", "User-agent: exception " + e);
        }

        // From here on getAppPackage returns the real package; the static checks that follow
        // depend on this assignment.
        packageName = getPackageName();
        Log.d("NaviApp", "pn: " + packageName);
        // The cruiser build rides as a motorbike and uses speed profiles 2 and 3.
        if (packageName.equals("com.rentatec.cruiser")) {
            vehicleType = VehicleProfile.VehicleType.MOTORBIKE;
            defaultSpeedProfile = Integer.toString(2);
            alternateSpeedProfile = Integer.toString(3);
        }

        // Needs both packageName and continentSelection, so it runs after both are loaded.
        updateDataFolderName();

        // Boolean-Werte in Integer umwandeln
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Older installs stored eu20Bought as a boolean; it is rewritten as an int, true becoming
        // 2 and false 0, so that later getInt calls do not throw ClassCastException.
        if (sp.getAll().containsKey("eu20Bought")
                && sp.getAll().get("eu20Bought") instanceof Boolean) {
            SharedPreferences.Editor ed = sp.edit();
            Boolean value = sp.getBoolean("eu20Bought", false);
            if (value) {
                ed.putInt("eu20Bought", 2);
            } else {
                ed.putInt("eu20Bought", 0);
            }
            ed.apply();
        }

        // Ohne HUD-Plus wird ein ausgewähltes BMW-HUD auf das Garmin-HUD umgestellt
        SharedPreferences prefs = HudUtils.getPreferences(getApplicationContext());
        if (!isHudPlus() && HudUtils.getHudType(this) == HudUtils.HudType.BMW_HUD) {
            // The selector stores the enum ordinal as a string.
            prefs.edit()
                    .putString("hud_selector", String.valueOf(HudUtils.HudType.GARMIN_HUD.ordinal()))
                    .apply();
        }

        // Boolean-Werte in Integer umwandeln
        if (sp.getAll().containsKey("eu40Bought")
                && sp.getAll().get("eu40Bought") instanceof Boolean) {
            // Same boolean-to-int rewrite for eu40Bought.
            SharedPreferences.Editor ed = sp.edit();
            Boolean value = sp.getBoolean("eu40Bought", false);
            if (value) {
                ed.putInt("eu40Bought", 2);
            } else {
                ed.putInt("eu40Bought", 0);
            }
            ed.apply();
        }

        Cursor c;
        // If the first database access throws, an exit dialog is shown and onCreate returns,
        // leaving the data paths, GPS provider and default preferences unset; hasDatabaseError
        // lets later code see this.
        try {
            c = getContentResolver().query(NaviContract.UsefulFlags.CONTENT_URI,
                    directAccessColumns, null, null, null);
        } catch (Exception e) {
            Log.e("NaviApp", "exception while accessing db: ", e);
            ExitDialogHelper.showExitDialog(this, getString(R.string.TXT_ERROR_SQL),
                    true);
            databaseError = true;
            return;
        }

        // Bei leerer Datenbank (Neuinstallation) werden alle Einstellungen gelöscht
        boolean promoCodeUsed = false;
        // No row in the flags table marks a fresh database: the preference files listed are
        // cleared, a used promo code is carried over, and one row is inserted so that the wipe
        // happens only once.
        if (c != null && c.getCount() == 0) {
            Log.i("NaviApp", "Delete preferences .xml files");
            try {
                // Read before the clear below, which removes APPLICATION_TYPE.
                promoCodeUsed = getSharedPreferences("install_preferences",
                        Context.MODE_PRIVATE).getString("APPLICATION_TYPE", "")
                        .equals("PROMO_CODE_USED");
            } catch (Exception e) {
            }
            // Both clears use apply, so they are written in the background after memory is already
            // cleared.
            installPrefs.edit().clear().apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply();
            getSharedPreferences("fcd_preferences", Context.MODE_PRIVATE).edit().clear()
                    .apply();
            getSharedPreferences("debug_preferences", Context.MODE_PRIVATE).edit().clear()
                    .apply();
            getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy",
                    Context.MODE_PRIVATE).edit().clear().apply();
            final ContentValues values = new ContentValues();
            values.put("app_started", "true");
            // The inserted app_started row makes the row count non-zero on the next start.
            getContentResolver().insert(NaviContract.UsefulFlags.CONTENT_URI,
                    values);
        }

        if (c != null) {
            c.close();
        }

        // Restores the promo marker after the wipe.
        if (promoCodeUsed) {
            try {
                getSharedPreferences("install_preferences", Context.MODE_PRIVATE)
                        .edit().putString("APPLICATION_TYPE", "PROMO_CODE_USED")
                        .apply();
            } catch (Exception e) {
            }
        }

        // a trip that was still recording when the process ended (no shutdown) goes on
        TripLogRecorder.getInstance().resetTripTypes(this);

        DataFolderSetup.init(this);

        // Prefers an existing Rentatec folder on any storage, then the default folder, then the
        // fallback folder; the code expects the fallback to return a folder.
        AndroidDataFolder root = StorageHelper.findFolder(this, "Rentatec");
        if (root == null) {
            root = StorageHelper.getDefaultFolder(this);
        }
        if (root == null) {
            root = StorageHelper.getFallbackFolder(this);
        }

        // All data paths derive from this root.
        setDataRootDir(root.getFile().getAbsolutePath());

        Log.d("NaviApp", "SDCard Root Dir: " + dataRootDir);
        Log.d("NaviApp", "SDCard File Root: " + sdCardRoot);

        logPath = dataRootDir + File.separator + "log";
        mockPath = dataRootDir + File.separator + "scenarios";
        Log.d("NaviApp", "Log Path: " + logPath);
        Log.d("NaviApp", "Mock Path: " + mockPath);

        // Needs the data root set just above.
        registerSpeedCamCategories();

        chromiumUrl = getString(R.string.chromium_get_url);

        // Creates and registers the navigation state early so that screens find it.
        getNavigationState();

        // naviKernel is still null here; setKernel hands the kernel to the provider later.
        gpsProvider = new GpsNmeaProvider(this, naviKernel);
        NaviKernelConnector.setContext(this);

        // defaultPrefs is assigned only here, after the database check, so a database error leaves
        // it null.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        fcdListener = new FcdPreferences(this);

        mapViewBitmap = loadMapBitmap();

        // Vehicle flags are derived as in prefsListener, which keeps them up to date later.
        final RegionSettings settings = RegionSettings.getInstance(this);
        pedestrianProfile = NK_VehicleType.VEHICLE_PEDESTRIAN
                .equals(settings.getVehicleType());
        bicycleProfile = NK_VehicleType.VEHICLE_BICYCLE.equals(settings.getVehicleType());
        truckProfile = NK_VehicleType.VEHICLE_TRUCK.equals(settings.getVehicleType());
        carProfile = NK_VehicleType.VEHICLE_CAR.equals(settings.getVehicleType());

        // The speed profile flag is true only for the stored value "5".
        final String speedProfile = defaultPrefs
                .getString(
                        getString(R.string.pref_speed_profile),
                        getDefaultSpeedProfile());
        NaviApp.speedProfile = speedProfile.equals(String.valueOf(5));

        // Pedestrian mode turns HUD transmission and the controller off from the start.
        HudService.setTransmitting(!pedestrianProfile);
        HudController.setActive(!pedestrianProfile);

        // Media unmount broadcasts carry a file: URI, so the filter needs that data scheme. The
        // time filter is registered separately because a filter with a data scheme does not match
        // the time broadcast, which has no data.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(timeReceiver, filter);
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeReceiver, timeFilter);

        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        licensePolicy = new AESObfuscator(licenseSalt, getAppPackage(),
                androidId);

        // The Bluetooth service is started on every app start.
        startBtService();

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Density of the default display in dpi.
        screenDensity = metrics.densityDpi;
        isXLarge = getResources().getBoolean(R.bool.is_xlarge);

        bindFlinc();

        // Path of the app database in the app's data directory and of its backup copy in the log
        // folder, used by the static copy helpers below.
        dbPath = getAppContext().getFilesDir().getParent() + "/databases/rentatec.db";
        dbCopyPath = getLogPath() + "/rentatec_cp.db";
    }

    // Copies the database to the backup path in 1 KB chunks after creating the log folder; returns
    // the copy, or null when the database is missing or copying fails.
    public static File copyDbToBackup() {
        getAppContext().getFilesDir().getParent();
        final File dbFile = new File(dbPath);
        new File(getLogPath()).mkdirs();
        File newFile = new File(dbCopyPath);

        if (dbFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(dbFile);
                out = new FileOutputStream(newFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return newFile;
            } catch (Exception e) {
                Log.d("NaviApp", "copy db faild");
                newFile = null;
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        } else {
            newFile = null;
        }
        return newFile;
    }

    // Overwrites the database file with the backup copy when the copy exists; true on success,
    // false when the backup is missing or copying throws.
    public static boolean restoreDbFromBackup() {
        getAppContext().getFilesDir().getParent();
        final File dbFile = new File(dbPath);
        final File newFile = new File(dbCopyPath);

        if (newFile.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(newFile);
                out = new FileOutputStream(dbFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return true;
            } catch (Exception e) {
                Log.d("NaviApp", "copy db failed");
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
        return false;
    }

    // Restores first and then reports the outcome, with both paths, in a dialog whose OK button
    // only closes it.
    public static void showDbCopyDialog(Activity ctx){
        String copy = "";
        boolean isCopied =  restoreDbFromBackup();
        if(isCopied){
            copy = "Db copied from \n" + dbCopyPath + "\nto\n" + dbPath;
        }else{
            copy = "Db copy FAILED from \n" + dbCopyPath + "\nto\n" + dbPath;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setTitle("Copy DB");
        builder.setMessage(copy);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // Deletes the database file and ends the process at once, so the next start begins without
    // that file.
    public static void deleteDbAndKill(){
        File dbFile = new File(dbPath);
        dbFile.delete();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Removes the backup copy; a missing file is not reported.
    public static void deleteBackup(){
        File db = new File(dbCopyPath);
        db.delete();
    }

    // Releases the licence checker and unbinds flinc, ignoring a failed unbind, before the
    // superclass call.
    @Override
    public void onTerminate() {
        releaseLicense();
        try {
            unbindService(flincConnection);
        } catch (Exception e) {
        }
        super.onTerminate();
    }

    // Parses config_file.xml from private storage; after a parse error the handler's partial
    // results are still used, and a missing section leaves its field null.
    public void loadConfigFile(Context ctx) {
        ConfigFileParser handler = new ConfigFileParser();
        try {
            Xml.parse(ctx.openFileInput("config_file.xml"),
                    Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            Log.e("NaviApp", e.getMessage(), e);
        }

        // FCD can start only once fcdInfo is set, so it is read before the FCD check.
        fcdInfo = handler.getFcdInfo();
        if (isFcdSupported()) {
            startFcdSession();
        }
        safetyCamInfo = handler.getSafetyCamInfo();
        trafficLiveInfo = handler.getTrafficLiveInfo();
        openGlExcluded = handler.getOpenGlExcludedInfo();
        updateGlUsage();

        // The file is present now, so the retry timer is stopped.
        if (configTimer != null) {
            configTimer.cancel();
            configTimer.purge();
            configTimer = null;
        }
    }

    // An empty language keeps the current default locale; otherwise the parsed locale becomes both
    // the configuration locale and the default. The app resources are then updated with this
    // one-locale configuration.
    public void applyLanguage(String language) {

        final Configuration config = new Configuration();

        if (!TextUtils.isEmpty(language)) {

            // setLocale exists from API 17; older versions set the public locale field.
            if (Build.VERSION.SDK_INT > 16) {
                config.setLocale(LocaleParser.parse(language));
            } else {
                config.locale = LocaleParser.parse(language);
            }

            Locale.setDefault(LocaleParser.parse(language));
        } else {

            if (Build.VERSION.SDK_INT > 16) {
                config.setLocale(Locale.getDefault());
            } else {
                config.locale = Locale.getDefault();
            }
        }

        // From API 24 the locale list is read; both branches set the default to the
        // configuration's first locale.
        if (Build.VERSION.SDK_INT > 23) {
            Locale.setDefault(config.getLocales().get(0));
        } else {
            Locale.setDefault(config.locale);
        }

        // updateConfiguration with null metrics keeps the current display metrics.
        getApplicationContext().getResources().updateConfiguration(
                config,
                null);

    }

    // Releases the flinc application data but keeps the binding.
    public void stopFlincBinding() {

        if (flincService != null) {
            flincService.release();
        }
    }

    // Reads a stored map snapshot from map_view.txt into a buffer of map_size * 4 bytes, so a
    // stored size of 250000 gives a 1,000,000-byte buffer, and decodes it. With no map_size stored
    // nothing is read and null is returned.
    public Bitmap loadMapBitmap() {

        Bitmap bitmap = null;
        int size = getMapSize();

        if (size != -1) {
            byte[] buffer = new byte[size * 4];
            FileInputStream fileInput = null;
            try {
                fileInput = openFileInput("map_view.txt");
                fileInput.read(buffer);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileInput);
            }
        }
        return bitmap;
    }

    // Sends the message through safetyCamHandler, so the start or stop runs on the main thread.
    public void sendSafetyCamMessage(String msg) {
        final Message message = safetyCamHandler.obtainMessage(MSG_SAFETY_CAM_STATE_CHANGED);
        message.obj = msg;
        safetyCamHandler.sendMessage(message);
    }

    // Wraps the location in a kernel target and serializes it; restoreLocation reverses this.
    public byte[] targetBytesFor(NK_ILocation location) {
        return serializeTarget(getKernel().createTarget(location));
    }

    // Serializes with the kernel's serializer into an in-memory stream and returns its bytes.
    public byte[] serializeTarget(NK_ITarget target) {
        NK_ISerializer serializer = getKernel().getSerializer();
        TargetOutputStream outputStream = new TargetOutputStream();

        serializer.storeTarget(target, outputStream);
        return outputStream.getBytes();
    }

    // Hands the activity to the flinc service, or logs when the service has not connected yet.
    public void notifyFlinc(Activity activity) {
        if (flincService != null) {
            flincService.setActivity(activity);
        } else {
            Log.e("NaviApp", "NaviFlinc - mFlincService is NULL!");
        }
    }

    public void setCurrentSpeed(int speed) {
        currentSpeed = speed;
    }

    // Starts at /data/ and takes the first rule that matches: continent-selecting and platform
    // packages follow na_selected or au_selected, and the listed packages select the NA, PAC, SAM,
    // APC, SAC or IND folder. The cruiser package gets /data_na/ with na_selected but keeps /data/
    // with sa_selected, since only one package is tested for sa_selected.
    public void updateDataFolderName() {
        dataFolderName = "/data/";
        if (("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(packageName)
                || "com.rentatec.navigator_one".equalsIgnoreCase(packageName) || "com.rentatec.cruiser"
                .equalsIgnoreCase(packageName))
                && NaviApp.continentSelection.equals("na_selected")) {
            dataFolderName = "/data_na/";
        } else if ("com.rentatec.navigator_checkout_aus".equalsIgnoreCase(packageName)
                || ("com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(packageName)
                        || "com.rentatec.navigator_one".equalsIgnoreCase(packageName) || "com.rentatec.cruiser"
                        .equalsIgnoreCase(packageName))
                && NaviApp.continentSelection.equals("au_selected")) {
            dataFolderName = "/data_pac/";
        } else if ("com.rentatec.navigator_checkout_us".equalsIgnoreCase(packageName)
                || "com.rentatec.navigator_hud_plus_na".equals(packageName)
                || "com.rentatec.navigator_checkout_na".equalsIgnoreCase(packageName)
                || "com.rentatec.navigator_amazon_na".equalsIgnoreCase(packageName)) {
            dataFolderName = "/data_na/";
        } else if ("com.rentatec.navigator_checkout_brasil".equalsIgnoreCase(packageName)
                || "com.rentatec.navigator_checkout_argentina"
                        .equalsIgnoreCase(packageName)
                || "com.rentatec.navigator_amazon_brasil".equalsIgnoreCase(packageName)
                || "com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(packageName)
                && NaviApp.continentSelection.equals("sa_selected")) {
            dataFolderName = "/data_sam/";
        } else if ("com.rentatec.navigator_checkout_singapore".equalsIgnoreCase(packageName)) {
            dataFolderName = "/data_apc/";
        } else if ("com.rentatec.navigator_checkout_southafrica".equalsIgnoreCase(
                packageName)
                || "com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(
                        packageName)
                && NaviApp.continentSelection.equals("zaf_selected")) {
            dataFolderName = "/data_sac/";
        } else if ("com.rentatec.navigator_checkout_india".equalsIgnoreCase(
                packageName)) {
            dataFolderName = "/data_ind/";
        }
        Log.d("NaviApp", "** set data folder name: " + dataFolderName);
    }

    public void setResumeFlag(boolean resumeFlag) {
        this.resumeFlag = resumeFlag;
    }

    public void setStoredLatitude(float latitude) {
        defaultPrefs.edit().putFloat("latitude", latitude).apply();
    }

    public void setStoredLongitude(float longitude) {
        defaultPrefs.edit().putFloat("longitude", longitude).apply();
    }

    // Setting keepAwake also raises pauseRequested; clearing keepAwake leaves that request in
    // place.
    public void setKeepAwake(boolean awake) {
        this.keepAwake = awake;
        if (keepAwake) {
            pauseRequested = true;
        }
    }

    public void clearPauseRequest() {
        pauseRequested = false;
    }

    public boolean isPauseRequested() {
        return pauseRequested;
    }

    /**
     * Setzt den NaviKernel der Anwendung und initialisiert die davon abhängigen
     * Einstellungen.
     * 
     * @param kernel
     *            NK_INaviKernel object
     */
    public synchronized void setKernel(NK_INaviKernel kernel) {
        // Order matters: the GPS provider and PositionTracker get the kernel first, then settings
        // that use the kernel are pushed, and only then is the preference listener registered so
        // that later changes reach the kernel.
        naviKernel = kernel;
        gpsProvider.setNaviKernel(kernel);

        // A null kernel only clears the references; nothing is torn down.
        if (kernel != null) {
            PositionTracker.init(kernel, this).refreshDisplayMode();
            PositionTracker.init(kernel, this).setRenderMode(-1);
            // night_mode is a string preference parsed as an int, "0" when missing.
            PositionTracker.getInstance().setNightMode(Integer.parseInt(defaultPrefs.getString("night_mode", "0")));
            PositionTracker.getInstance().start();
            updateDistanceUnit();
            defaultPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
            applyLocale(Locale.getDefault());
            updateDirectAccess();
            // The initial POI selection is written only once, when the key does not exist yet.
            String storedCategorySelection = PreferenceManager
                    .getDefaultSharedPreferences(this).getString("poi_category_selection_stored", null);
            if (storedCategorySelection == null) {
                final NK_IPoiCatalog catalog = kernel.getPoiCatalog();
                final NK_IObjectArray<NK_IPoiCategory> categories = catalog.getSubCategories(catalog
                        .getRootCategory());
                final StringBuilder preferences = new StringBuilder();
                // Each top-level base-map category not in HIDDEN_POI_CATEGORIES is appended as
                // "%%%<id>", so ids 100 and 200 give "%%%100%%%200"; category 8000 is also
                // appended when neither MMR feature is licensed.
                for (int i = 0; i < categories.getCount(); i++) {
                    final NK_IPoiCategory category = categories.getArrayObject(i);
                    if (!VehicleProfile.HIDDEN_POI_CATEGORIES.contains(category.getIdentifier())
                            && category.getSupplier() == NK_PoicatSupplier.SUPPLIER_BASE_MAP) {
                        preferences.append("%%%").append(category.getIdentifier());
                    }

                    if (category.getIdentifier() == 8000
                            && !naviKernel.getProductInformation().supports("SELECT_MMR")
                            && !naviKernel.getProductInformation().supports("LIVE_MMR")) {
                        preferences.append("%%%").append(category.getIdentifier());
                    }
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("poi_category_selection_stored", preferences.toString())
                        .apply();
            }
        }
    }

    public void setRegionCode(String code) {
        defaultPrefs.edit().putString("region_code", code).apply();
    }

    public void setLastSearchItem(NK_ISearchResultItem item) {
        lastSearchItem = item;
    }

    /**
     * Setzt den gespeicherten Sprecher oder, wenn keiner gespeichert ist, den
     * Standard-Sprecher.
     */
    public void applySpeaker() {
        // Uses the voice saved as speech_output, otherwise pickSpeaker's choice; when the kernel
        // returns no speaker list for the language nothing changes.
        final NK_Language language = naviKernel.getSettings().getLanguage();

        if (naviKernel.getAudioSystem().getSpeakers(language) == null) {
            Log.d("NaviApp", "getAudioSystem().getSpeakers, returns null");
        } else {
            String speaker_name = getSharedPreferences("install_preferences",
                    Context.MODE_PRIVATE).getString("speech_output", null);

            if (speaker_name != null) {
                setSpeaker(speaker_name);
            } else {
                setSpeaker(pickSpeaker());
            }
        }
    }

    public void setNfcTag(Tag tag) {
        nfcTag = tag;
    }

    // Turns GL off when the config lists this device or model, or when exclude_open_gl is false in
    // the default preferences, but only once the config's OpenGL info exists; it never turns GL on
    // again.
    public void updateGlUsage() {
        boolean openGlExcludedSetting = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("exclude_open_gl", true);
        if (openGlExcluded != null) {
            if ((openGlExcluded.getExcludedDevices() != null && openGlExcluded
                    .getExcludedDevices().contains(Build.DEVICE))
                    || (openGlExcluded.getExcludedModels() != null && openGlExcluded
                            .getExcludedModels().contains(Build.MODEL))
                    || (!openGlExcludedSetting)) {
                useGlMapView = false;
                Log.d("NaviApp", "setUseGlMapView if" + useGlMapView);
            }
        }
    }

    public void setSpeaker(String speaker_name) {
        NK_Language language = naviKernel.getSettings().getLanguage();
        // Display labels are mapped back to voice names: the default TTS label becomes the first
        // synthesized voice, the plain default label the preferred recorded voice, and any other "
        // (TTS)" suffix is removed.
        if (speaker_name.equals(getResources().getString(R.string.TXT_DEFAULT_VOICE)
                + " (TTS)")) {
            speaker_name = getSynthesizedSpeaker();
        } else if (speaker_name.equals(getResources().getString(R.string.TXT_DEFAULT_VOICE))) {
            speaker_name = pickSpeakerForLanguage(language);
        } else if (speaker_name.endsWith(" (TTS)")) {
            int end = speaker_name.indexOf(" (TTS)");
            speaker_name = speaker_name.substring(0, end);
        }
        NK_IObjectArray<NK_ISpeakerInfo> speakers = naviKernel
                .getAudioSystem().getSpeakers(language);
        // If no voice in the language has that name, it retries with pickSpeaker's label, which
        // resolves to an existing voice whenever the language has any.
        for (int i = 0; i < speakers.getCount(); i++) {
            NK_ISpeakerInfo speaker;
            speaker = speakers.getArrayObject(i);
            if (speaker.getName().equals(speaker_name)) {
                speakerInfo = speaker;
                naviKernel.getSettings().setLanguage(language,
                        speaker.getName());
                return;
            }
        }
        // Wenn der Sprecher nicht in der Liste verfügbar ist,
        // wird ein passender Standard gewählt
        setSpeaker(pickSpeaker());
    }

    // True for the continent-selecting package with SELECT_PREMIUM or for any build with
    // SMARTWATCH; false without a kernel.
    public boolean shouldEnableWatchReceiver() {
        boolean result = false;

        if (getKernel() != null) {
            if ("com.rentatec.navigator_select_sony_eu"
                    .equalsIgnoreCase(NaviApp.getAppPackage())
                    && getKernel().getProductInformation().supports("SELECT_PREMIUM")) {
                Log.d("NaviApp", "WATCHES enabling receiver...2");
                result = true;
            } else if (getKernel().getProductInformation().supports("SMARTWATCH")) {
                Log.d("NaviApp", "WATCHES enabling receiver...3");
                result = true;
            }
        }

        return result;
    }

    // False in live mode; otherwise true only when no trip is recording, GPS was not turned off in
    // the settings, another app is in front and the kernel is ready.
    public boolean shouldStartTracking() {
        return !isLiveFlag()
                ? !TripLogRecorder.getInstance().isStarted()
                        && !defaultPrefs.getBoolean("turn_gps_off_new", false)
                        && isOtherAppForeground() && isKernelReady() : false;
    }

    // The start screen receives the intent to continue with and opens only once per process.
    public void startStartScreen(Intent targetIntent, Activity activity) {
        if (firstRun) {
            final Intent intent = new Intent(this, StartScreenActivity.class);
            intent.putExtra("target_intent", targetIntent);
            activity.startActivity(intent);
            firstRun = false;
        }
    }

    // Picks the service class once by API level and reuses the intent, so stopBt stops the same
    // service; startService is sent on every call.
    public void startBtService() {
        if (btServiceIntent == null) {
            if (hasIceCreamSandwich) {
                Log.d("NaviApp", "** Start BT service for Api level >= 4.0");
                btServiceIntent = new Intent(this,
                        NaviBluetoothServiceApiLevel14.class);
            } else {
                Log.d("NaviApp", "** Start BT service for Api level < 4.0");
                btServiceIntent = new Intent(this, NaviBluetoothService.class);
            }
        }
        startService(btServiceIntent);
    }

    /**
     * Fordert die Konfigurationsdatei alle zwei Minuten an, bis sie geladen ist.
     */
    public void startConfigTimer() {

        // Any earlier timer is cancelled first, so only one schedule runs.
        if (configTimer != null) {
            configTimer.cancel();
            configTimer.purge();
        }

        configTimer = new Timer();
        // Runs at once and then every 120000 ms until ConfigFileLoader.loaded is true; each tick
        // without a loaded file drops the previous binding and binds a fresh loader to
        // ChromiumService.
        configTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                log("NaviApp", "FCD trying to request config file: " + ConfigFileLoader.loaded);
                if (!ConfigFileLoader.loaded) {
                    if (isFcdSupported()) {
                        // Marks the FCD session as not started, so it can start once the config
                        // arrives.
                        fcdListener.setSessionStarted(false);
                    }
                    // The old binding is removed before a new loader replaces configFileLoader,
                    // since unbinding needs the same connection object.
                    if (configBound) {
                        try {
                            unbindService(configFileLoader);
                        } catch (Exception ex) {
                            Log.e("NaviApp", ex.getMessage(), ex);
                        }
                        configBound = false;
                    }
                    configFileLoader = new ConfigFileLoader(NaviApp.this, NaviApp.this);
                    // Binds only when the new loader has no service yet.
                    if (configFileLoader.getService() == null) {
                        configBound = bindService(new Intent(NaviApp.this,
                                ChromiumService.class), configFileLoader,
                                Context.BIND_AUTO_CREATE);
                    }
                } else {
                    // Once the file has loaded, the timer cancels itself from its own thread.
                    configTimer.cancel();
                    configTimer.purge();
                    configTimer = null;
                }

                Log.d("NaviApp_FCD",
                        "fcd session started: " + fcdListener.isSessionStarted());
            }
        }, 0, 120000);
    }

    /**
     * Startet die FCD-Sitzung, wenn FCD unterstützt wird.
     */
    public void startFcdIfSupported() {
        // Without a kernel, creating and starting the session is also queued for when the kernel
        // loads; in every case the session flag is reset and startFcdSession runs now, which does
        // nothing while fcdInfo is null.
        if (isFcdSupported()) {
            if (!isKernelReady()) {
                postOrQueue(mainHandler, new Runnable() {
                    @Override
                    public void run() {
                        fcdSession = FcdSession.getInstance(NaviApp.this);
                        startFcdSession();
                    }
                });
            } else if (fcdSession == null) {
                fcdSession = FcdSession.getInstance(this);
            }
            fcdListener.setSessionStarted(false);
            startFcdSession();
        } else {
            log("NaviApp", "FCD not supported");
        }
    }

    // Binds with BIND_AUTO_CREATE, so the service is created if needed; the result is only logged.
    public void bindFlinc() {
        Intent flincIntent = new Intent(this, NaviFlincService.class);
        boolean flinc = bindService(flincIntent, flincConnection, Context.BIND_AUTO_CREATE);
        FlincLog.log("Bound to NaviFlincService? " + flinc);
    }

    // Marks the updater as started even when its creation waits for the kernel, so a second call
    // before the kernel loads queues nothing more.
    public void startSafetyCams() {
        SafetyCamLog.log("NaviApp", "----> start live speedcams updater: "
                + speedCamUpdaterStarted);
        if (!speedCamUpdaterStarted) {
            if (!isKernelReady()) {
                postOrQueue(mainHandler, new Runnable() {
                    @Override
                    public void run() {
                        speedCamUpdater = new SafetyCamUpdater(
                                NaviApp.this, naviKernel);
                        speedCamUpdater.start();
                    }
                });
            } else {
                // An existing updater is started again rather than replaced.
                if (speedCamUpdater == null) {
                    speedCamUpdater = new SafetyCamUpdater(
                            this, naviKernel);
                }
                speedCamUpdater.start();
            }

            speedCamUpdaterStarted = true;
        }
    }

    // Stop then start, so the updater picks up changed settings.
    public void restartSafetyCams() {
        stopSafetyCams();
        startSafetyCams();
    }

    // Reads the first record of the first NDEF message, turns each payload byte into one char and
    // launches the package of that name. An unknown package gives a null launch intent, and the
    // failing start is swallowed.
    public void handleNfcIntent(Activity activity, Intent nfcIntent) {
        Parcelable[] rawMessages = nfcIntent
                .getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
        if (rawMessages != null) {
            NdefMessage message = (NdefMessage) rawMessages[0];
            if (message != null) {
                byte[] payload = message.getRecords()[0].getPayload();
                String targetPackage = "";
                for (byte pb : payload) {
                    targetPackage += (char) pb;
                }
                try {
                    if (!targetPackage.equals("")) {
                        activity.startActivity(getPackageManager()
                                .getLaunchIntentForPackage(targetPackage));
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    // Registers for the two smartwatch requests only when shouldEnableWatchReceiver holds;
    // unregisterReceivers uses the same test to undo it.
    public void registerSmartWatch() {
        if (shouldEnableWatchReceiver()) {
            smartWatchReceiver = new SmartWatchReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction("android.intent.action.smartwatch.MODE_REQUEST");
            intentFilter
                    .addAction("android.intent.action.smartwatch.GPS_INFO_REQUEST");
            registerReceiver(smartWatchReceiver, intentFilter);
        }
    }

    // Same once-only pattern as startSafetyCams: queued until the kernel exists, marked started
    // immediately.
    public void startTrafficTeaser() {
        if (!trafficTeaserStarted) {
            if (!isKernelReady()) {
                postOrQueue(mainHandler, new Runnable() {
                    @Override
                    public void run() {
                        trafficTeaser = new TrafficTeaser(
                                NaviApp.this, NaviApp.this);
                        trafficTeaser.start();
                    }
                });
            } else {
                if (trafficTeaser == null) {
                    trafficTeaser = new TrafficTeaser(
                            this, this);
                }
                trafficTeaser.start();
            }

            trafficTeaserStarted = true;
        }
    }

    // Same once-only pattern; the monitor gets the kernel at creation time.
    public void startTrafficMonitor() {
        if (!trafficMonitorStarted) {
            if (!isKernelReady()) {
                postOrQueue(mainHandler, new Runnable() {
                    @Override
                    public void run() {
                        trafficMonitor = new TrafficMonitor(
                                NaviApp.this, naviKernel);
                        trafficMonitor.start();
                    }
                });
            } else {
                if (trafficMonitor == null) {
                    trafficMonitor = new TrafficMonitor(
                            this, naviKernel);
                }
                trafficMonitor.start();
            }
            trafficMonitorStarted = true;
        }
    }

    // Hides events on both monitor and map only with live traffic enabled and a monitor object
    // present; needs a kernel.
    public void enableTrafficHide(NaviMapFragment m) {
        if (isLiveTrafficEnabled() && trafficMonitor != null) {
            trafficMonitor.setHideEvents(true);
            m.setForceHideTrafficEvents(true);
        }
    }

    // Reverses enableTrafficHide under the same conditions.
    public void disableTrafficHide(NaviMapFragment m) {
        if (isLiveTrafficEnabled() && trafficMonitor != null) {
            trafficMonitor.setHideEvents(false);
            m.setForceHideTrafficEvents(false);
        }
    }

    // Does nothing when the Bluetooth service was never started.
    public void stopBt() {
        if (btServiceIntent != null) {
            stopService(btServiceIntent);
        }
    }

    // Passes true to the session's stop; does nothing without a session.
    public void stopFcd() {
        if (fcdSession != null) {
            fcdSession.stop(true);
        }
    }

    // Clears the flag and the service before unbinding; unbinding a connection that is not bound
    // throws, which is ignored.
    public void unbindFlinc() {
        flincBound = false;
        try {
            flincService = null;
            unbindService(flincConnection);
        } catch (Exception e) {
        }
    }

    // Does nothing unless an updater exists and is marked started.
    public void stopSafetyCams() {
        SafetyCamLog.log("NaviApp", "----> stop live speedcams updater: " + speedCamUpdaterStarted);
        if (speedCamUpdater != null && speedCamUpdaterStarted) {
            speedCamUpdater.stop();
            speedCamUpdaterStarted = false;
        }
    }

    public void stopTrafficTeaser() {
        if (trafficTeaser != null && trafficTeaserStarted) {
            trafficTeaser.stop();
            trafficTeaserStarted = false;
        }
    }

    public void stopTrafficMonitor() {
        if (trafficMonitor != null && trafficMonitorStarted) {
            trafficMonitor.stop();
            trafficMonitorStarted = false;
        }
    }

    // One unregister removes timeReceiver for both filters it was registered with. When
    // shouldEnableWatchReceiver holds but no watch receiver was registered, the exception is
    // caught and printed, after timeReceiver has already been removed.
    public void unregisterReceivers() {
        try {
            unregisterReceiver(timeReceiver);
            if (shouldEnableWatchReceiver()) {
                unregisterReceiver(smartWatchReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void applyLocale(Locale locale) {
        // Maps the locale to a kernel language; when the kernel has no speaker list for it,
        // nothing changes.
        NK_ISettings settings = naviKernel.getSettings();
        NK_Language desiredLanguage = toKernelLanguage(locale);

        // A different language is set with its preferred recorded voice and stored in
        // kernelLanguage even if setting it throws.
        if (naviKernel.getAudioSystem().getSpeakers(desiredLanguage) == null) {
            Log.d("NaviApp", "getAudioSystem().getSpeakers, returns null");
        } else if (settings.getLanguage() != desiredLanguage) {
            try {
                settings.setLanguage(desiredLanguage,
                        pickSpeakerForLanguage(desiredLanguage));
            } catch (Exception localeException) {
            }
            kernelLanguage = desiredLanguage;

        } else {
            // For the same language the voice is reset only when neither sound feature is
            // licensed; errors are swallowed.
            NK_IProductInformation pi = naviKernel.getProductInformation();
            boolean canSetSpeaker = pi != null
                    && (pi.supports("SELECT_SOUND_FUN") || pi
                            .supports("SELECT_SOUND_3D"));

            if (!canSetSpeaker) {
                try {
                    setSpeaker(pickSpeakerForLanguage(desiredLanguage));
                } catch (Exception speakerException) {
                }
            }
        }
    }

    // Hides every top-level POI category.
    public void hidePoiCategories() {
        final NK_IPoiCatalog poiCatalog = naviKernel.getPoiCatalog();
        final NK_IObjectArray<NK_IPoiCategory> c = poiCatalog.getSubCategories(poiCatalog
                .getRootCategory());

        for (int i = 0; i < c.getCount(); i++) {
            c.getArrayObject(i).setVisibility(NK_Visibility.VISIBILITY_FALSE);
        }
    }

    // Applies the stored POI selection to the top-level categories. On the first call it records
    // the categories that are already hidden as the ignored list; afterwards, excluded safety
    // camera categories are skipped, a category in the stored selection or in the ignored list is
    // hidden, and every other one is shown.
    public void clearPoiVisibility() {
        String selectedCategories = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("poi_category_selection_stored", "");
        String ignoredCategories = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("poi_category_selection_ignored", null);
        final NK_IPoiCatalog catalog = getKernel().getPoiCatalog();
        final NK_IPoiCategory parentCategory = catalog.getRootCategory();
        final NK_IObjectArray<NK_IPoiCategory> categories = catalog.getSubCategories(parentCategory);
        boolean readAndStore = false;

        // Beim ersten Aufruf werden die unsichtbaren Kategorien gespeichert
        if(ignoredCategories == null) {
            // The ignored list is read and stored only when the key is missing, as "id%%%" per
            // hidden category.
            ignoredCategories = "";
            readAndStore = true;
        }

        for (int i = 0; i < categories.getCount(); i++) {

            if (readAndStore) {
                ignoredCategories +=   categories.getArrayObject(i).getVisibility() ==
                        NK_Visibility.VISIBILITY_TRUE ? "" : categories.getArrayObject(i).getIdentifier() + "%%%";
            }
        }
        if (readAndStore) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("poi_category_selection_ignored", ignoredCategories).apply();
        }
        // Splitting "%%%100%%%200" gives ["", "100", "200"]; the empty entry never equals an id
        // string. An empty string still gives one element, so the length test below always passes.
        final String[] selectedCategoriesArray = selectedCategories.split("%%%");
        final String[] ignoredCategoriesArray = ignoredCategories.split("%%%");
        final List<String> ignoredCategoriesList = Arrays.asList(ignoredCategoriesArray);
        if (selectedCategoriesArray.length > 0) {
            final List<String> selectedCategoriesList = Arrays.asList(selectedCategoriesArray);
            for (int i = 0; i < categories.getCount(); i++) {
                // Ausgeschlossene Kategorien überspringen
                if (SafetyCamCategories.EXCLUDED_CATEGORIES.contains(categories
                        .getArrayObject(i).getIdentifier())) {
                    continue;
                }
                NK_IPoiCategory category = categories.getArrayObject(i);
                // Ids are compared as strings, so "" + id must match the stored text exactly.
                if (selectedCategoriesList.contains("" + category
                        .getIdentifier())) {
                    category.setVisibility(NK_Visibility.VISIBILITY_FALSE);
                } else {
                    if (ignoredCategoriesList.contains("" + category
                            .getIdentifier())) {
                        category.setVisibility(NK_Visibility.VISIBILITY_FALSE);
                    }else {
                        category.setVisibility(NK_Visibility.VISIBILITY_TRUE);
                    }
                }
            }
        }
    }

    // Any value other than "0" means Bluetooth output is on; a missing key means off.
    public boolean isBtOutputEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean btOutputEnabled = !"0".equalsIgnoreCase(prefs.getString(
                "bt_output", "0"));
        return btOutputEnabled;
    }

    // True for one device code or one model name, compared ignoring case.
    public boolean isSpecialDevice() {
        boolean isSpecial = "ville".equalsIgnoreCase(Build.DEVICE)
                || "HTC One S".equalsIgnoreCase(Build.MODEL);
        return isSpecial;
    }

    // Writes the bytes to a private file of that name, mode 0 being MODE_PRIVATE, replacing
    // earlier content; errors are only logged.
    public void saveFile(byte[] data, String name) {
        try {
            FileOutputStream fos = getApplicationContext().openFileOutput(name,
                    0);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("NaviApp", "Error while saving file: " + name + "->" + e);
        }
    }

    public void writeVersionXml() {
        // Writes version.xml into the data root, creating only that last folder level if needed;
        // getUniqueDeviceId reads the id back from this file on non-checkout builds.
        File target = new File(dataRootDir);
        if (!target.exists()) {
            if (!target.mkdir()) {
                Log.e("NaviApp", "Can't create directory " + target);
                return;
            }
        }
        Resources res = getResources();
        BufferedWriter fo = null;
        try {
            fo = new BufferedWriter(new FileWriter(new File(target,
                    "version.xml")), 1024);
            fo.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
            fo.write("<config>\n");
            fo.write("    <software>\n");
            fo.write("        <version>");
            fo.write(getVersionName());
            fo.write("</version>\n");
            fo.write("        <build>");
            fo.write("</build>\n");
            fo.write("        <brand>");
            // The brand follows the same choices as getBrandName, without the platform suffix.
            if (getAppPackage().equals("com.rentatec.navigator_select")
                    && installPrefs.getString("APPLICATION_TYPE", "").equals(
                            "FULL_RENTATEC")) {
                fo.write(res.getString(R.string.brand_full_rentatec));
            } else {
                if (getAppPackage().equals("com.rentatec.navigator_select_sony_eu")) {
                    if (continentSelection.equals("na_selected"))
                        fo.write(res.getString(R.string.brand_sony_na));
                    else if (continentSelection.equals("au_selected")) {
                        fo.write(res.getString(R.string.brand_sony_au));
                    } else if (continentSelection.equals("sa_selected")) {
                        fo.write(res.getString(R.string.brand_sony_sa));
                    } else if (continentSelection.equals("zaf_selected")) {
                        fo.write(res.getString(R.string.brand_sony_zaf));
                    } else {
                        fo.write(res.getString(R.string.brand));
                    }
                } else {
                    fo.write(res.getString(R.string.brand));
                }
            }
            fo.write("</brand>\n");
            fo.write("        <platform>");
            fo.write(getPlatformName(res));
            fo.write("</platform>\n");
            fo.write("        <productprefix>");
            // The product prefix follows the same choice as getProductPrefix, without the
            // registration code.
            if (getAppPackage().equals("com.rentatec.navigator_select")
                    && installPrefs.getString("APPLICATION_TYPE", "").equals(
                            "FULL_RENTATEC")) {
                fo.write(res
                        .getString(R.string.product_prefix_google_checkout_eu));
            } else {
                fo.write(res.getString(R.string.product_prefix));
            }
            fo.write("</productprefix>\n");
            fo.write("        <copyright>");
            fo.write(res.getString(R.string.copyright));
            fo.write("</copyright>\n");
            fo.write("        <imei>");
            fo.write(getImeiOrEmpty());
            fo.write("</imei>\n");
            fo.write("        <id>");
            fo.write(getDeviceIdentifier());
            fo.write("</id>\n");
            fo.write("        <productid>");
            fo.write(getProductId());
            fo.write("</productid>\n");
            fo.write("    </software>\n");
            fo.write("</config>\n");
            fo.flush();
        } catch (IOException e) {
            Log.e("NaviApp", "Failed to write Version.xml in sd-card", e);
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Reads the file fresh each time instead of the installPrefs field.
    private SharedPreferences getInstallPrefs() {
        return getSharedPreferences("install_preferences", MODE_PRIVATE);
    }

    // Adds one row per subcategory of the parent, or a single row for the parent itself when it
    // has none; all rows get the same accesses value. An unknown parent id adds nothing.
    private void addDirectAccessValues(ArrayList<ContentValues> values,
            int parent, int accesses) {
        NK_IPoiCatalog catalog = naviKernel.getPoiCatalog();
        NK_IPoiCategory category = catalog.getCategory(parent);
        if (category != null) {
            NK_IObjectArray<NK_IPoiCategory> subcategories = catalog
                    .getSubCategories(category);
            int subcategoryCount = subcategories.getCount();
            if (subcategoryCount == 0) {
                ContentValues row = new ContentValues(3);
                row.put("parent_identifier", parent);
                row.put("sub_identifier", parent);
                row.put("accesses", accesses);
                values.add(row);
            } else {
                for (int i = 0; i < subcategoryCount; i++) {
                    NK_IPoiCategory subcategory = subcategories.getArrayObject(i);
                    ContentValues row = new ContentValues(3);
                    row.put("parent_identifier", parent);
                    row.put("sub_identifier",
                            subcategory.getIdentifier());
                    row.put("accesses", accesses);
                    values.add(row);
                }
            }
        }
    }

    /**
     * Entfernt den ersten Schrägstrich aus der Zeichenkette.
     */
    private String stripSlash(String fromDir) {
        // Removes only the first '/', so "12/34/5" becomes "1234/5"; null stays null.
        String toDir = null;
        if (fromDir != null) {
            int i = fromDir.indexOf('/');
            if (i == -1) {
                toDir = fromDir;
            } else {
                toDir = fromDir.substring(0, i)
                        + fromDir.substring(i + 1);
            }
        }
        return toDir;
    }

    private void initKernelCallbacks() {
        // Adds at most one listener at a time; onFailed clears the guard so that a later call can
        // register again.
        synchronized (kernelMessages) {
            if (kernelListenerAdded) {
                return;
            }
            kernelListenerAdded = true;
        }

        // On load it sets the kernel, then on the main thread starts GPS unless disabled and
        // flushes pendingMessages; the remaining setup runs on the thread that calls the listener.
        NaviKernelConnector
                .addListener(new NaviKernelConnector.NaviKernelListener() {
                    @Override
                    public void onKernelLoaded(NK_INaviKernel kernel) {
                        // setKernel must come before the flush because the queued runnables expect
                        // a kernel.
                        setKernel(kernel);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!HelperPreferences.isGpsDisabled(getAppContext())) {
                                    gpsProvider.startTracking();
                                }
                                synchronized (pendingMessages) {
                                    for (Message mes : pendingMessages) {
                                        mes.sendToTarget();
                                    }
                                    pendingMessages.clear();
                                }
                            }
                        });
                        // Safety cameras are set up once per process here.
                        initSafetyCams();
                        // live traffic when the kernel has it, else the teaser that offers it
                        if (isLiveTrafficEnabled()) {
                            startTrafficMonitor();
                        } else {
                            startTrafficTeaser();
                        }
                        // Copied after setKernel so the value matches the loaded kernel.
                        kernelLanguage = naviKernel.getSettings()
                                .getLanguage();
                        applySpeaker();
                        initPolygonChecker();
                        updateHighRes();
                        // Messages meant for the failure path are dropped once loading has
                        // succeeded.
                        if (null != kernelMessages) {
                            kernelMessages.clear();
                        }
                        // The config timer starts at the first kernel load unless it is already
                        // running.
                        if (configTimer == null) {
                            startConfigTimer();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // The error code stays available through getKernelErrorCode.
                        kernelErrorCode = errorCode;
                        synchronized (kernelMessages) {
                            kernelListenerAdded = false;
                        }
                        // Queued failure messages are delivered on the main thread and then
                        // cleared.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (kernelMessages) {
                                    for (Message mes : kernelMessages) {
                                        mes.sendToTarget();
                                    }
                                    kernelMessages.clear();
                                }
                            }
                        });
                    }

                    @Override
                    public void onReady() {
                    }
                });
    }

    // Marks high-resolution RV as unavailable for four listed map releases and available for any
    // other value, including null and ""; then initialises DisplayConfig.
    private void updateHighRes() {
        String release = getMapRelease();

        highResRvAvailable = !"Q111".equals(release) && !"Q110".equals(release)
                && !"Q309".equals(release) && !"Q310".equals(release);
        Log.d("NaviApp", "AAA set high res RV available: " + highResRvAvailable);

        DisplayConfig.init(this);
    }

    /**
     * Lädt die MMR-Polygone aus mmr.json.
     */
    private void initPolygonChecker() {
        // The checker is published before its load thread finishes; a creation failure of any
        // Throwable type is logged and leaves polygonChecker as it was.
        if (naviKernel.getProductInformation().supports("SELECT_MMR")
                || naviKernel.getProductInformation().supports("LIVE_MMR")) {
            try {
                polygonChecker = (PolygonChecker) PolygonCheckerFactory
                        .create(PolygonCheckerFactory.POLYGON_CHECKER);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        polygonChecker.load(getApplicationContext().getFilesDir()
                                + File.separator + "mmr.json");
                    }
                }).start();
            } catch (Throwable t) {
                Log.e("NaviApp", "setUpPolygonChecker", t);
            }
        }
    }

    /**
     * Setzt die in den Einstellungen gespeicherte Entfernungseinheit im Kernel.
     */
    private void updateDistanceUnit() {
        // The stored value is an int kept as a string, "0" when missing; AltitudeConverter maps it
        // to the kernel's measurement unit.
        final String units = defaultPrefs.getString("distance_unit",
                Integer.toString(0));
        naviKernel.getSettings()
                .setMeasurementUnit(AltitudeConverter.toMeasurementUnit(Integer.parseInt(units), this));
    }

    /**
     * Sammelt die Kategorien der Warner (Blitzer) aus dem POI-Katalog.
     */
    private void collectSafetyCategories() {
        // Refills the shared SAFETY_CAM_CATEGORIES collection with the top-level categories
        // supplied by the POI warner or the live warner.
        NK_IPoiCatalog catalog = getKernel().getPoiCatalog();
        NK_IPoiCategory root = catalog.getRootCategory();
        // Cleared first, so categories from an earlier kernel do not remain.
        SafetyCamCategories.SAFETY_CAM_CATEGORIES.clear();

        int index = 0;
        NK_IObjectArray<NK_IPoiCategory> result = catalog
                .getSubCategories(root);
        while (index < result.getCount()) {
            if (result.getArrayObject(index).getSupplier() == NK_PoicatSupplier.SUPPLIER_POIWARNER
                    || result.getArrayObject(index).getSupplier() == NK_PoicatSupplier.SUPPLIER_LIVE_WARNER) {
                SafetyCamCategories.SAFETY_CAM_CATEGORIES.add(Integer.valueOf(result
                        .getArrayObject(index).getIdentifier()));
            }
            index++;
        }
    }

    // A null operator becomes "".
    public String getSimOperator() {
        String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .getSimOperator();
        if (operator == null) {
            operator = "";
        }
        return operator;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isHudFlag() {
        return hudFlag;
    }

    public void setHudFlag(boolean hudFlag) {
        this.hudFlag = hudFlag;
    }

    public ArrayList<SafetyCamItem> getSpeedCams() {
        return speedCams;
    }

    public void setSpeedCams(ArrayList<SafetyCamItem> speedCams) {
        this.speedCams = speedCams;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    // Listed checkout packages are always false and the four store packages always true. For the
    // others, platform builds decide by continent first; then select needs SELECT_SAFETY_RELAX,
    // the continent-selecting package SELECT_PREMIUM, and remaining checkout builds pass. Needs
    // the kernel.
    public boolean canUseRouteGuidance() {
        boolean result = false;
        if (!"com.rentatec.navigator_checkout_argentina".equalsIgnoreCase(getAppPackage())
                && !"com.rentatec.navigator_checkout_aus".equalsIgnoreCase(getAppPackage())
                && !"com.rentatec.navigator_checkout_brasil".equalsIgnoreCase(getAppPackage())
                && !"com.rentatec.navigator_checkout_een".equalsIgnoreCase(getAppPackage())
                && !"com.rentatec.navigator_checkout_india".equalsIgnoreCase(getAppPackage())
                && !"com.rentatec.navigator_checkout_singapore".equalsIgnoreCase(getAppPackage())
                && !"com.rentatec.navigator_checkout_southafrica".equalsIgnoreCase(getAppPackage())) {
            if (!"com.rentatec.navigator_amazon_eu10".equalsIgnoreCase(getAppPackage())
                    && !"com.rentatec.navigator_amazon_eu40".equalsIgnoreCase(getAppPackage())
                    && !"com.rentatec.navigator_amazon_eu40_underground".equalsIgnoreCase(getAppPackage())
                    && !"com.rentatec.navigator_amazon_na".equalsIgnoreCase(getAppPackage())) {
                NK_IProductInformation info = naviKernel.getProductInformation();
                // On the platform, au_selected is false, and eu or na are true when the matching
                // MOBILE_NAVIGATOR feature is licensed; anything else falls through to the tests
                // below.
                if (NaviApp.isRentatecPlatform()) {
                    if (NaviApp.continentSelection.equals("au_selected")) {
                        return false;
                    }
                    if (NaviApp.continentSelection.equals("eu_selected")
                            && info.supports("MOBILE_NAVIGATOR_EU")) {
                        return true;
                    }
                    if (NaviApp.continentSelection.equals("na_selected")
                            && info.supports("MOBILE_NAVIGATOR_NA")) {
                        return true;
                    }
                }
                // && binds tighter than ||, so each feature test applies only to its own package.
                if ("com.rentatec.navigator_select".equalsIgnoreCase(getAppPackage())
                        && info.supports("SELECT_SAFETY_RELAX")
                        || "com.rentatec.navigator_select_sony_eu".equalsIgnoreCase(getAppPackage())
                        && info.supports("SELECT_PREMIUM")
                        || isCheckoutBuild()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public GTicket getTicket() {
        return ticket;
    }

    public void setTicket(GTicket ticket) {
        this.ticket = ticket;
    }

    public Vector<GInvite> getInvites() {
        return invites;
    }

    public void setInvites(Vector<GInvite> invites) {
        this.invites = invites;
    }

    // Caches only a definite answer; before the config is loaded it returns false without caching.
    // Uses the real package name.
    public boolean isAllowedCached() {
        if (allowed != null) {
            return allowed;
        }
        String packageName = getPackageName();
        if (!ConfigFileLoader.loaded || safetyCamInfo == null) {
            return false;
        }
        allowed = true;
        ArrayList<String> excludedApps = safetyCamInfo.getExcludedPackageNames();
        for (String app : excludedApps) {
            if (app.equals(packageName)) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /** Setzt die Region und die Kernel-Konfiguration zurück */
    public void resetApp() {
        // Lösche die ausgewählte Region
        setRegionCode("");
        // Recomputes the folder name after the region has been cleared.
        updateDataFolderName();

        // The kernel connector then prepares a fresh configuration in place of the deleted
        // NaviKernelConf.ini.
        NaviKernelConnector.resetDataFolder();

        try {
            getAppContext().deleteFile("NaviKernelConf.ini");
        } catch (Exception e) {
        }

        NaviKernelConnector.prepareConfig();
    }

    public boolean isRouteFlag() {
        return routeFlag;
    }

    public void setRouteFlag(boolean routeFlag) {
        this.routeFlag = routeFlag;
    }

    // Needs a kernel; true when LIVE_TRAFFIC is licensed and internet use is allowed, which
    // defaults to true.
    public boolean isLiveTrafficEnabled() {
        return (getKernel().getProductInformation().supports("LIVE_TRAFFIC") && PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean(
                        "use_internet_connection_new", true));
    }

    /**
     * Setzt die Anzeige der 3D-Straßennamen, wenn vom Kernel unterstützt.
     * 
     * @param pi
     *            NaviKernels ProductInfo
     * @param sp
     *            the preferences
     */
    public void applyStreetNames3d(NK_IProductInformation pi, SharedPreferences sp) {
        // Applies street_3d_new, false by default, only when the 2.5D view is licensed.
        if (pi.supports("2_5D_MAP_VIEW")) {
            final String PREF_KEY_STREET_3D = "street_3d_new";
            final boolean street3d = sp.getBoolean(PREF_KEY_STREET_3D, false);
            getKernel()
                    .getDrawingEngine()
                    .getDrawingOptions()
                    .setVisibility(
                            NK_DisplayElement.ELEMENT_STREET_NAMES_3D,
                            street3d);
        }
    }

    // Loads the bundled font once; Arabic and Greek kernel languages get the system sans-serif
    // instead.
    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(NaviApp.getAppContext().getAssets(),
                    "oswald_regular.ttf");
        }

        if (naviKernel != null) {
            NK_Language language = naviKernel.getSettings().getLanguage();
            switch (language) {
                case LANGUAGE_ARABIC:
                case LANGUAGE_GREEK:
                    return Typeface.SANS_SERIF;
                default:
                    break;
            }
        }

        return typeface;
    }

    public boolean hasTerrainData() {
        // The first file whose name starts with "terrain" decides: the result then needs the 2.5D
        // view, the terrain model and the GL map view. No such file, or no folder, gives false.
        File folder = new File(getRootDir() + getDataFolderForRegion());
        if (folder.exists()) {
            for (File file : folder.listFiles()) {
                if (file.getName().toLowerCase().startsWith("terrain")) {
                    NK_IProductInformation info = getKernel()
                            .getProductInformation();
                    return info.supports("2_5D_MAP_VIEW")
                            && info.supports("TERRAIN_MODEL") && isUseGlMapView();
                }
            }
        }
        return false;
    }

    public boolean isExtendedRouteInfo(){
        return PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_key_extended_route_information), getResources().getBoolean(R.bool.pref_key_extended_route_information_default));
    }

    public boolean isLandscapeLargerMap(){
        return PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_key_landscape_larger_map), getResources().getBoolean(R.bool.pref_key_landscape_larger_map_default));
    }

    /**
     * Teilt den Pfad in den Einhängepunkt (erster Wert) und den restlichen
     * Pfad (zweiter Wert).
     */
    public static Pair<String, String> splitPath(File file) {
        // Walks up while the parent reports the same total space, taken as the same volume; for
        // /storage/x/Android/data on a volume mounted at /storage/x it returns ("/storage/x",
        // "/Android/data").
        if (file != null) {
            String children = "";
            long rootSize = file.getTotalSpace();
            File parent;
            while ((parent = file.getParentFile()) != null && parent.getTotalSpace() == rootSize) {
                children = File.separator + file.getName() + children;
                file = parent;
            }
            return new Pair<String, String>(file.getAbsolutePath(), children);
        }

        return null;
    }

    /**
     * Liefert den ersten lesbaren Pfad, beginnend beim Einhängepunkt.
     */
    private String findExistingPath(Pair<String, String> parts) {
        // Starts at the mount point and appends one path part at a time until listFiles works. For
        // ("/m", "/A/B") the parts are ["", "A", "B"], so it tries /m, /m again for the empty
        // part, /m/A, /m/A/B and then returns null.
        if (parts != null) {
            final String[] pathParts = parts.second.split(File.separator);
            String path = parts.first;
            int i = 0;
            while (true) {
                try {
                    if (new File(path).listFiles() != null) {
                        return path;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (i >= pathParts.length) {
                    return null;
                }
                if (!TextUtils.isEmpty(pathParts[i])) {
                    path = path + File.separator + pathParts[i];
                }
                i++;
            }
        }

        return null;
    }

    public void cleanDataFolders() {
        // For each data folder found, deletes the Rentatec folder in its parent directory, and
        // then the Rentatec folder under the first listable path from the mount point downward.
        for (AndroidDataFolder infos : StorageHelper
                .getDataFolders(this)) {
            final File dataFolder = infos.getFile().getParentFile();
            final File rentatecFolder = new File(dataFolder.getAbsolutePath() + File.separator
                    + "Rentatec");
            if (rentatecFolder.exists()) {
                deleteRecursive(rentatecFolder);
            }
            final String existingPath = findExistingPath(splitPath(dataFolder));
            if (existingPath != null) {
                File downloadOnlyFolder = new File(existingPath + File.separator + "Rentatec");
                if (downloadOnlyFolder.exists()) {
                    deleteRecursive(downloadOnlyFolder);
                }

            }
        }
    }

    private void initSafetyCams() {
        // Runs once: collects the camera categories, hides all of them when the user switched
        // cameras off without uninstalling, or only the live-warner ones when the camera data is
        // not downloaded, marking each hidden one.
        if (!safetyCamsInitialized) {
            safetyCamsInitialized = true;

            final SharedPreferences prefs = getInstallPrefs();
            // Defaults are cameras on and not uninstalled.
            boolean saved = prefs.getBoolean("speed_cams", true);
            boolean uninstalled = prefs.getBoolean("speed_cams_uninstalled", false);
            boolean isDownloaded = SafetyCamManager.getInstance(this).isDownloaded();
            collectSafetyCategories();

            // Cameras switched off: every camera category is hidden.
            if (!uninstalled && !saved) {
                NK_IPoiCatalog catalog = naviKernel.getPoiCatalog();
                for (Integer id : SafetyCamCategories.SAFETY_CAM_CATEGORIES) {
                    NK_IPoiCategory category = catalog.getCategory(id);
                    if (category != null) {
                        category.setVisibility(NK_Visibility.VISIBILITY_FALSE);
                        SafetyCamCategories.markHidden(category.getIdentifier());
                    }
                }
            } else if (!isDownloaded) {
                // Data not downloaded: only live-warner categories are hidden, so base-map cameras
                // stay visible.
                NK_IPoiCatalog catalog = naviKernel.getPoiCatalog();
                for (Integer id : SafetyCamCategories.SAFETY_CAM_CATEGORIES) {
                    NK_IPoiCategory category = catalog.getCategory(id);
                    if (category != null
                            && category.getSupplier() == NK_PoicatSupplier.SUPPLIER_LIVE_WARNER) {
                        category.setVisibility(NK_Visibility.VISIBILITY_FALSE);
                        SafetyCamCategories.markHidden(category.getIdentifier());
                    }
                }
            }
            // the live cameras are fetched while the cameras are on and the live warner is licensed
            if (SafetyCamManager.getInstance(this).isLiveWarnerActive()) {
                // The handler then starts or stops the updater from SafetyCamManager's state.
                sendSafetyCamMessage("kernel loaded");
            }
        }
    }

    /**
     * Prüft, ob Direktzugriffsdaten vorhanden sind. Fehlen die TMO-Kategorien,
     * werden die Direktzugriffe einmalig gelöscht.
     * 
     * @return true, wenn Direktzugriffsdaten vorhanden sind
     */
    private boolean hasDirectAccessData() {
        boolean result = false;
        // For the select package, a missing TMO shop or hotspot category clears the direct access
        // table once, remembered by its own install flag, and reports no data so that
        // updateDirectAccess fills the table again.
        if (NaviApp.getAppPackage().equals("com.rentatec.navigator_select")) {
            NK_IPoiCatalog poiCatalog = naviKernel.getPoiCatalog();
            int[] tmoIds = getResources()
                    .getIntArray(
                            R.array.tmo_default_direct_access_identifiers);

            if (poiCatalog.getCategory(tmoIds[0]) == null
                    && !installPrefs.getBoolean("tmoshops", false)) {
                installPrefs.edit().putBoolean("tmoshops", true).apply();
                getContentResolver().delete(NaviContract.DirectAccess.CONTENT_URI,
                        null, null);
                return false;
            }

            if (poiCatalog.getCategory(tmoIds[1]) == null
                    && !installPrefs.getBoolean("tmohotspots", false)) {
                installPrefs.edit().putBoolean("tmohotspots", true).apply();
                getContentResolver().delete(NaviContract.DirectAccess.CONTENT_URI,
                        null, null);
                return false;
            }
        }
        // Otherwise any row returned by the query counts as data.
        Cursor c = SafetyCamCategories.queryDirectAccess(getContentResolver());
        if (c != null) {
            try {
                if (c.getCount() != 0) {
                    result = true;
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Legt die Standard-Direktzugriffe an, wenn noch keine vorhanden sind.
     */
    private void updateDirectAccess() {
        // The select package wipes the direct access table once, tracked by poi_cat_3.6-updated.
        if (getAppPackage().equals("com.rentatec.navigator_select")) {
            SharedPreferences sp = getInstallPrefs();
            if (!sp.getBoolean("poi_cat_3.6-updated", false)) {
                getContentResolver().delete(NaviContract.DirectAccess.CONTENT_URI,
                        null, null);
                sp.edit().putBoolean("poi_cat_3.6-updated", true).apply();
            }
        }

        // Without data, up to three categories are written, with accesses 0, 1 and 2 by position.
        if (!hasDirectAccessData()) {
            ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            int[] categories = getResources().getIntArray(
                    R.array.default_direct_access_identifiers);
            if (getAppPackage().equals("com.rentatec.navigator_select")) {
                int[] tmoCategories = getResources()
                        .getIntArray(
                                R.array.tmo_default_direct_access_identifiers);
                NK_IPoiCatalog catalog = naviKernel.getPoiCatalog();
                // With both TMO categories, the TMO list replaces the defaults. With only one, it
                // goes first and the first two defaults move down, the third being dropped:
                // defaults [a, b, c] and shop s give [s, a, b].
                if (catalog.getCategory(tmoCategories[0]) != null
                        && catalog.getCategory(tmoCategories[1]) != null) {
                    categories = tmoCategories;
                } else if (catalog.getCategory(tmoCategories[0]) != null) {
                    categories[2] = categories[1];
                    categories[1] = categories[0];
                    categories[0] = tmoCategories[0];
                } else if (catalog.getCategory(tmoCategories[1]) != null) {
                    categories[2] = categories[1];
                    categories[1] = categories[0];
                    categories[0] = tmoCategories[1];
                }
            }
            // At most three entries are written even if the array holds more.
            for (int i = 0, len = categories.length; i < len && i < 3; i++) {
                addDirectAccessValues(values, categories[i], i);
            }
            getContentResolver().bulkInsert(NaviContract.DirectAccess.CONTENT_URI,
                    values.toArray(new ContentValues[0]));
        }
    }

    private void startFcdSession() {
        // Needs fcdInfo from the config file; it configures the single session with fresh
        // preferences, this context and fcdInfo on every call, and starts it only when the
        // preferences allow a start.
        log("NaviApp_FCD", "FCD init session: " + fcdSession + " " + fcdInfo);
        if (fcdInfo != null) {
            if (fcdSession == null) {
                fcdSession = FcdSession.getInstance(this);
            }
            fcdSession.setPreferences(new FcdPreferences(this));
            fcdSession.setContext(this);
            fcdSession.setFcdInfo(fcdInfo);
            // canStartSession returns false when FCD is switched off or a session has already
            // started.
            if (fcdListener.canStartSession()) {
                fcdSession.start();
                log("NaviApp_FCD",
                        "FCD got: " + fcdListener.getWaypointCount() + " total wp");
            } else {
                log("NaviApp_FCD",
                        "FCD not activated or already started");
            }
        }
    }

    private boolean isIp(String ip) {
        // Dotted IPv4 whose first octet is 1 to 255 and other octets 0 to 255, without leading
        // zeros; a first octet of 0 fails.
        return Pattern
                .compile("^([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])(\\.([0-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])){3}$")
                .matcher(ip).matches();
    }

    private int getMapSize() {
        // -1 when no snapshot size is stored, which makes loadMapBitmap skip reading.
        return installPrefs.getInt("map_size", -1);
    }

    // Prefers the id from HelperPreferences while a registration check is due, then ANDROID_ID,
    // then ""; a non-empty result is saved as unique_id on every call.
    @SuppressLint("HardwareIds")
    private String generateUniqueId() {

        String uniqueGeneratedId = null;

        if (HelperPreferences.needsRegistrationCheck(getApplicationContext())
                && HelperPreferences.shouldCheckRegistrationCode(getApplicationContext())) {
            uniqueGeneratedId = HelperPreferences.getUniqueId(getApplicationContext());
        }

        if (uniqueGeneratedId == null) {
            uniqueGeneratedId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (uniqueGeneratedId == null) {
            uniqueGeneratedId = "";
        }

        // Wert in den Shared Preferences speichern
        if (uniqueGeneratedId.length() > 0) {
            getSharedPreferences("install_preferences", Context.MODE_PRIVATE).edit()
                    .putString("unique_id", uniqueGeneratedId)
                    .apply();
        }

        return uniqueGeneratedId;
    }

    public void showNotification(Context context) {
        // The context must be an Activity; its intent becomes the tap target of the notification.
        Intent intent = ((Activity) context).getIntent();
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
        Intent exitIntent = new Intent(appContext, NotificationExitReceiver.class);
        exitIntent.setAction("android.intent.action.rentatec.EXIT_FROM_NOTIFICATION");
        PendingIntent exitBroadcast = PendingIntent.getBroadcast(appContext, 0, exitIntent, 0);
        // Ongoing notification with maximum priority and a quit action that broadcasts
        // EXIT_FROM_NOTIFICATION to NotificationExitReceiver.
        notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(appContext.getResources().getString(R.string.app_name))
                .setContentIntent(contentIntent).setContentText(null).setWhen(0L)
                .setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .addAction(new NotificationCompat.Action(android.R.drawable.ic_lock_power_off,
                        getResources().getString(R.string.TXT_QUIT), exitBroadcast));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startForegroundNotification();
    }

    public void startForegroundNotification() {
        // Needs notificationBuilder from showNotification; the built notification is handed to the
        // foreground service in an extra.
        Intent intent = new Intent(this, DummyForegroundService.class);
        Notification notification = notificationBuilder.build();
        intent.putExtra(DummyForegroundService.EXTRA_NOTIFICATION, notification);
        startService(intent);
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    public void stopDummyService() {
        // Cancels the service's notification and stops the service only once showNotification has
        // run.
        if (notificationManager != null) {
            notificationManager.cancel(DummyForegroundService.NOTIFICATION_ID);
            stopService(new Intent(this, DummyForegroundService.class));
        }
    }

    private NK_Language toKernelLanguage(Locale locale) {
        // Maps the language code, and for en, es, fr, nl and pt also the country, to a kernel
        // language: en_US and es_US get the US variants, fr_CA Canadian French, nl_BE Flemish and
        // pt_BR Brazilian Portuguese. Arabic and any unlisted language become English.
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return "bg".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_BULGARIAN
                : "cs".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_CZECH
                : "da".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_DANISH
                : "de".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_GERMAN
                : "el".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_GREEK
                : "en".equalsIgnoreCase(language)
                ? "US".equalsIgnoreCase(country) ? NK_Language.LANGUAGE_US_ENGLISH : NK_Language.LANGUAGE_ENGLISH
                : "es".equalsIgnoreCase(language)
                ? "US".equalsIgnoreCase(country) ? NK_Language.LANGUAGE_US_SPANISH : NK_Language.LANGUAGE_SPANISH
                : "fi".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_FINNISH
                : "fr".equalsIgnoreCase(language)
                ? "CA".equalsIgnoreCase(country) ? NK_Language.LANGUAGE_CANADIAN_FRENCH : NK_Language.LANGUAGE_FRENCH
                : "hr".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_CROATIAN
                : "hu".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_HUNGARIAN
                : "it".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_ITALIAN
                : "lt".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_LITHUANIAN
                : "lv".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_LATVIAN
                : "nl".equalsIgnoreCase(language)
                ? "BE".equalsIgnoreCase(country) ? NK_Language.LANGUAGE_FLEMISH : NK_Language.LANGUAGE_DUTCH
                : "no".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_NORWEGIAN
                : "pl".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_POLISH
                : "pt".equalsIgnoreCase(language)
                ? "BR".equalsIgnoreCase(country) ? NK_Language.LANGUAGE_BRA_PORTUGUESE : NK_Language.LANGUAGE_PORTUGUESE
                : "ro".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_ROMANIAN
                : "ru".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_RUSSIAN
                : "sk".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_SLOVAK
                : "sl".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_SLOVENIAN
                : "sv".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_SWEDISH
                : "tr".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_TURKISH
                : "ar".equalsIgnoreCase(language) ? NK_Language.LANGUAGE_ENGLISH : NK_Language.LANGUAGE_ENGLISH;
    }

    /**
     * Liefert den Alpha-2-Ländercode der Karte, die den Ort enthält
     * ("AU" für australische Bundesstaaten).
     */
    private String findCountryCode(NK_ILocation location) {
        // Takes the first map unit with the location's country code and a file name; Australian
        // units whose region abbreviation appears in the state list give "AU", all others the
        // unit's alpha-2 code. No such unit gives null.
        String result;
        if (location == null) {
            result = null;
        } else {
            NK_IObjectArray<NK_IMapUnit> mapUnits = naviKernel.getProductInformation().getMapUnits();
            if (mapUnits != null) {
                int count = mapUnits.getCount();
                for (int i = 0; i < count; i++) {
                    NK_IMapUnit unit = mapUnits.getArrayObject(i);
                    if (unit != null && unit.getCountryCode().equalsIgnoreCase(location.getCountryCode())
                            && !TextUtils.isEmpty(unit.getFilename().trim())) {
                        return unit.getCountryCode().equalsIgnoreCase("AUS")
                                && ".VIC.NSW.TAS.ACT.SA.WA.QLD.NT.".indexOf(unit.getRegionAbbreviation()) != -1
                                ? "AU" : unit.getAlpha2CountryCode();
                    }
                }
                return null;
            }
            result = null;
        }
        return result;
    }

    public enum RouteType {
        ROUTE_TYPE_UNKNOWN, ROUTE_TYPE_CRUISER, ROUTE_TYPE_XML
    }

    /**
     * Merkt sich den ersten Treffer einer Punktsuche.
     */
    private class SearchListener implements NK_ISearchListener {
        /**
         * firstItem is guarded by lock, since itemFound and getFirstItem may run on different
         * threads; only the first item is kept.
         */
        private NK_ISearchResultItem firstItem;
        private NK_ISearchResult result;
        private Object lock = new Object();

        @Override
        public void itemFound(NK_ISearchResultItem item) {
            synchronized (lock) {
                if (firstItem == null) {
                    firstItem = item;
                }
            }
        }

        @Override
        public void nextValidCharactersUpdated(NK_ICharacterSet set) {
        }

        @Override
        public void searchFinished(NK_ISearchResult searchResult) {
            // A non-null result tells findLocation's poll that the search has ended.
            result = searchResult;
        }

        @Override
        public void searchStarted() {
        }

        @Override
        public boolean synchronize(int value) {
            return false;
        }

        public NK_ISearchResultItem getFirstItem() {
            synchronized (lock) {
                return firstItem;
            }
        }

        /**
         * True once searchFinished has been called.
         */
        public boolean isFinished() {
            return result != null;
        }
    }

    // Used by the main menu
    private boolean outOfDate;

    /**
     * The content of a route file that another app handed over (its type is routeType); the main
     * menu loads it into the route planning and clears it.
     */
    public static String pendingRouteData = null;

    /**
     * Set by the main menu when the maps are older than the product allows.
     */
    public void setOutOfDate(boolean outOfDate) {
        // isTrialPeriodEnded reports the value set here.
        this.outOfDate = outOfDate;
    }

    /**
     * The main menu is up: stored news are shown now, and smartwatches may ask for the mode and
     * GPS state from here on.
     */
    public void onMainMenuCreated() {
        startedFlag = true;
        // a widget request made before the app had started (NaviWidget) is served now
        if (homeRequested || workRequested || nearbyRequested) {
            startActivity(new Intent(this, ProcessWidgetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        checkNews();
        // Registers the smartwatch receiver once per process.
        if (smartWatchReceiver == null) {
            registerSmartWatch();
        }
    }

    /**
     * Whether the licence server has confirmed the subscription: its licence answer left the
     * subscription's expiration date ("expirationDate", see ChromiumSession).
     */
    public boolean isSubscriptionVerified() {
        return !TextUtils.isEmpty(defaultPrefs.getString("expirationDate", null));
    }

    /**
     * The main menu is in front again: GPS tracking, which screens stop while the app is in the
     * background, runs again.
     */
    public void resumeServices() {
        // Starts tracking only when the provider's static flag says it is not tracking.
        if (!GpsNmeaProvider.tracking) {
            getGpsProvider().startTracking();
        }
    }

    // Used by the map screens
    /** Device models whose compass is mounted turned (none known so far); the compass views correct for them. */
    public static boolean compassRotatedQuarter;
    public static boolean compassRotatedHalf;
    public static boolean compassLandscapeOffset;
    private static boolean flippedCompass;

    public static boolean hasFlippedCompass() {
        return flippedCompass;
    }

    /** Parking spots come from the online service, so they are offered while the app may go online. */
    public static boolean isParkingEnabled() {
        // Follows the internet setting of the running app; false before the Application exists.
        return instance != null && instance.useInternet();
    }

    /** The reality scanner: the AR feature of the licence, switched on in the settings. */
    public static boolean isArEnabled() {
        // Needs the AR_PEDESTRIAN_NAVIGATION feature, which needs a kernel, and rs_pref switched
        // on.
        return instance != null && instance.supportsFeature("AR_PEDESTRIAN_NAVIGATION")
                && PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("rs_pref", false);
    }

    public boolean hasTelephony() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /** Road signs are recognised along with the speed limits of the speed warner. */
    public boolean isRoadSignsSupported() {
        // False without a kernel.
        return naviKernel != null && naviKernel.getProductInformation().supports("SPEED_WARNER");
    }

    /** A safety camera setting changed: the live camera updater follows the "speed_cams" switch. */
    public void onSettingsChanged(String reason) {
        SafetyCamLog.log("NaviApp", reason);
        // Restarts the updater so it follows the new setting, or stops it when cameras are off.
        if (SafetyCamManager.getInstance(this).isEnabled()) {
            restartSafetyCams();
        } else {
            stopSafetyCams();
        }
    }

    // Used by the public intents and the search
    /** Whether ProcessPublicIntentActivity's pending fields hold a navigation request. */
    public static boolean hasPendingPublicIntent = false;

    /** A request from outside revives an app that was exiting. */
    public void ensureInitialized() {
        // Clears the shutdown flag so interaction is allowed again.
        shuttingDown = false;
    }

    // Used by the traffic screens
    /** Traffic detail views open at the moment; the traffic screen is active while there is one. */
    private int trafficViews;

    public void beginTrafficView() {
        // Balanced by endTrafficView; the count is not clamped.
        trafficViews++;
    }

    public void endTrafficView() {
        trafficViews--;
    }

    public boolean isTrafficScreenActive() {
        return trafficViews > 0;
    }

    // Used by the store screens
    /** Whether the product's period has run out, as the main menu found it (see setOutOfDate). */
    public boolean isTrialPeriodEnded() {
        return outOfDate;
    }

    // Used by the multi-modal routing and trip log screens
    /** The speed profile number that the multi-modal screens save back to the preferences. */
    public static int speedProfileId;
    private int currentRouteId;

    public boolean isTripLogNotificationEnabled() {
        // Reads the trip log setting from HelperPreferences.
        return HelperPreferences.isTripLogEnabled(this);
    }

    /** Shows the notification builder's current content. */
    public void refreshNotification() {
        // Needs both the manager and the builder from showNotification; it reposts under the
        // foreground service's notification id.
        if (notificationManager != null && notificationBuilder != null) {
            notificationManager.notify(DummyForegroundService.NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /** The saved route (RouteManager) being edited. */
    public int getCurrentRouteId() {
        return currentRouteId;
    }

    public void setCurrentRouteId(int routeId) {
        currentRouteId = routeId;
    }

    // Used by the ride-sharing screens
    /** Rides and vehicles of flinc are loaded only for a signed-in flinc account. */
    public boolean shouldRefreshFlincData() {
        FlincApplication flinc = getFlincApplication();
        return flinc != null && flinc.isUserLoggedIn();
    }

    // Used by the trial check
    /** Whether the data folder on the storage can be written. */
    public boolean isStorageAvailable() {
        // False before the data root is set.
        return getRootDir() != null && new File(getRootDir()).canWrite();
    }

    // Used by the sound output, the info fields and the operator check
    /** The weather at the destination comes from the server, so its info field is left out while the app stays offline. */
    public static boolean isWeatherFieldHidden() {
        // Hidden when no app exists or internet use is off.
        return instance == null || !instance.useInternet();
    }

    /** Taps on the guidance screens are ignored while the app shuts down. */
    public static boolean isInteractionBlocked() {
        return shuttingDown;
    }

    /** The operator's own build checks the operator over plain http, where the carrier can recognise its customer. */
    public static boolean useHttpForOperatorCheck() {
        return isOrangeAt();
    }

    /** Whether the voice output goes to the Bluetooth headset right now. */
    public boolean isBluetoothScoActive() {
        // False when there is no sound output manager.
        return SoundOutputManager.getInstance() != null && SoundOutputManager.getInstance().isActive();
    }

    /** Voice output through the native OpenSL ES player instead of AudioTrack (setting "native_sound_api"). */
    public boolean useNativeSoundApi() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("native_sound_api", false);
    }

    // Used by the settings
    /** Set when restored data needs a new start of the app; the settings screen then asks its caller to end the app. */
    private boolean restartRequired;

    public void setRestartRequired(boolean required) {
        restartRequired = required;
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    /** After a restore the database is opened afresh on its next use, so that the restored file is read. */
    public static void onRestoreFinished() {
        // Closes the database helper so the restored file is opened on its next use.
        com.rentatec.navigator_select.provider.DatabaseHelper.getInstance(getAppContext()).close();
    }

    // Used by the widget entry (ProcessWidgetActivity): the request the home-screen widget made
    public static boolean homeRequested;
    public static boolean workRequested;
    public static boolean nearbyRequested;
    /** A widget request opened a screen of its own (location, home or work). */
    public static boolean widgetActionStarted;
    private boolean startedFromWidget;

    public void onStartedFromWidget() {
        // Records that the app was opened from the widget.
        startedFromWidget = true;
    }
}
