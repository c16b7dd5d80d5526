package com.rentatec.navigator_select.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.safetycams.SafetyCamLog;
import com.rentatec.navigator_select.service.NaviService;
import com.rentatec.navigator_select.service.RemoteKernelService;
import com.rentatec.navigator_select.util.images.BitmapCache;
import com.rentatec.nk.iface.NK_Factory;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_LogLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Starts the local offline NavigationKernel and informs all registered listeners about the NK instance.
 */

public class NaviKernelConnector
{
	/**
	 * Must be set through setContext before addListener or start runs, because the loader thread
	 * and prepareConfig dereference it without a null check.
	 */
	static private Context context;

	/**
	 * Reset to false at the start of every load and set to true only when BitmapCache reports
	 * incomplete images after the kernel was created.
	 */
	public static boolean missingImages = false;

	// //////////////////////////////////////////////////////////////////////
	// Inner Interfaces and Classes
	// //////////////////////////////////////////////////////////////////////

	/** Provide api for broadcasting NK initialization results. */
	public static interface NaviKernelListener
	{
		/**
		 * Called from addListener on the caller's thread while the state lock is held, before
		 * loading starts or while it is still running.
		 */
		public abstract void onReady();

		/**
		 * Called on the loader thread for queued listeners, or on the caller's thread when the
		 * kernel is already loaded.
		 */
		public abstract void onKernelLoaded(NK_INaviKernel kernel);

		/**
		 * Called on the loader thread; errorMessage is set before this call, so it can be read
		 * here for the specific cause.
		 */
		public abstract void onFailed(int code);
	}

	/**
	 * Provide methods for loading and starting NK asynchronous.
	 * 
	 */
	private static class NaviKernelLoader extends Thread
	{
		/**
		 * Handles the binding to the kernel service.
		 * 
		 */
		private final ServiceConnection connection = new ServiceConnection()
		{
			// The literals 1 and 2 below equal STATE_INITIALIZED and STATE_DISCONNECTED; any value
			// other than STATE_WAITING releases the loader from its wait loop.
			@Override
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				// Get an interface object to kernel service from the binder object
				NaviKernelLoader.this.service = RemoteKernelService.Stub.asInterface(service);

				// State is written and notify() is called under the same lock the loader waits on,
				// so the result is seen even if this callback arrives before the loader reaches
				// wait().
				synchronized (NaviKernelLoader.this.connectionLock)
				{
					try
					{
						if (NaviKernelLoader.this.service.startKernel(0))
						{
							// Service found and started successfully
							NaviKernelLoader.this.connectionState = 1;
						}
						else
						{
							// Service didn't start
							NaviKernelLoader.this.connectionState = 2;
						}
					}
					catch (RemoteException e)
					{
						Log.e(TAG, "Failed to start NaviKernel", e);
						NaviKernelLoader.this.connectionState = 2;
					}
					// Tell waiting thread that we are done.
					NaviKernelLoader.this.connectionLock.notify();
				}
			}

			// Leaves connectionState unchanged; only the service reference is dropped.
			@Override
			public void onServiceDisconnected(ComponentName className)
			{
				NaviKernelLoader.this.service = null;
			}
		};

		/**
		 * Waiting flag for service connection result.
		 */
		private int connectionState = STATE_WAITING;

		/**
		 * Synchronization for waiting thread.
		 */
		private final Object connectionLock = new Object();

		/**
		 * Interface to kernel service.
		 */
		private RemoteKernelService service;

		/**
		 * Binds the kernel service, prepares the data files and creates the NaviKernel instance.
		 */
		@Override
		public void run()
		{
			// Check for active recording of navikernel log file
			SharedPreferences sharedPreferences = context.getSharedPreferences("debug_preferences", Context.MODE_PRIVATE);
			// Read before loading starts; the log is only started after the kernel exists and the
			// images check has passed.
			boolean isRecording = sharedPreferences.getBoolean("log_recording_enabled", false);
			String logFileName = sharedPreferences.getString("log_filename", "");

			// Binding and factory creation happen only while no factory exists; later loads in the
			// same process reuse it.
			if (NaviKernelConnector.factory == null)
			{
				// try to start NK service
				final Intent offlineService = new Intent(NaviKernelConnector.context, NaviService.class);
				NaviKernelConnector.context.bindService(offlineService, this.connection, Context.BIND_AUTO_CREATE);
				synchronized (this.connectionLock)
				{
					// The loop repeats wait() on spurious wakeups and skips waiting entirely when
					// the connection result is already there.
					while (this.connectionState == STATE_WAITING)
					{
						// Wait for the thread to change
						try
						{
							this.connectionLock.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
							return;
						}
					}
				}

				// Evaluate connection result
				if (this.connectionState == STATE_DISCONNECTED)
				{
					// Release the binding so a later attempt does not leave it behind
					NaviKernelConnector.context.unbindService(this.connection);
					// Notify waiting activities
					notifyFailure(NK_ERROR_ILLEGALLY_STOPPED);
					// The factory stays null here, so the next load attempt binds the service
					// again.
					return;
				}
				// Create the kernel factory
				NaviKernelConnector.factory = NK_Factory.createLocalInstance(NaviKernelConnector.context, 2);

				// Fall back to the default factory
				if (NaviKernelConnector.factory == null)
				{
					// createLocalInstance may return null; the default instance is used instead.
					NaviKernelConnector.factory = NK_Factory.getInstance();
				}
			}

			// Prepare the config file
			String config = NaviKernelConnector.prepareConfig();

			// Singapore and Argentina builds keep the data folder name
			if (!"com.rentatec.navigator_checkout_singapore".equalsIgnoreCase(NaviApp.getAppPackage())
					&& !"com.rentatec.navigator_checkout_argentina".equalsIgnoreCase(NaviApp.getAppPackage()))
			{
				// Runs after prepareConfig, which only needs the folder name; the old /data/
				// folder is moved in place before the kernel reads it.
				renameDataFolder();
			}
			removeOutdatedPoiFiles();

			// Update the data files in internal memory
			refreshDataFiles();
			missingImages = false;

			// Create NK instance
			try
			{
				// Start NaviKernel if necessary.
				if (NaviKernelConnector.naviKernel == null)
				{
					if (config == null)
					{
						NaviKernelConnector.errorMessage = "NK: config file could not be prepared";
						notifyFailure(NK_ERROR_GENERIC);
						return;
					}
					// Build connection string for NaviKernel.
					String kernelUrl = buildKernelUrl(config, "current");
					// With a callback and no factory, the callback handles it and listeners are
					// not notified.
					if (NaviKernelConnector.callback != null && NaviKernelConnector.factory == null)
					{
						NaviKernelConnector.callback.onFactoryUnavailable();
						return;
					}

					NaviKernelConnector.naviKernel = NaviKernelConnector.factory.createNaviKernel(kernelUrl);
				}
			}
			catch (NK_Factory.RegistrationException ex)
			{
				// Undoes the rename at most once; clearing dataRenamed keeps later failures from
				// renaming again.
				if (NaviKernelConnector.dataRenamed)
				{
					// Move data folder back to the original name
					NaviKernelConnector.restoreDataFolder();
					// Don't do this again, when the init failed once
					NaviKernelConnector.dataRenamed = false;
				}

				// Without a callback there is no retry with the legacy ID; listeners get code 2.
				if (NaviKernelConnector.callback == null)
				{
					notifyFailure(NK_ERROR_INELIGIBLE_DATA_FILES_ON_NEW_APS);
					return;
				}
				else
				{
					NaviKernelConnector.callback.onRegistrationError(ex.getRC());
				}

				// Retry with the "36x" ID
				try
				{
					// Second attempt with the legacy kernel ID from NaviApp.getProductPrefix().
					String kernelUrl = buildKernelUrl(config, "36x");
					NaviKernelConnector.naviKernel = NaviKernelConnector.factory.createNaviKernel(kernelUrl);
				}
				catch (NK_Factory.RegistrationException ex1)
				{
					try
					{
						// Clearing callback means the next buildKernelUrl call takes the
						// no-callback branch and appends the XP feature list path.
						NaviKernelConnector.callback.onLegacyRegistrationError(ex1.getRC());
						NaviKernelConnector.callback = null;
						synchronized (NaviKernelConnector.lock)
						{
							// State is set back to STATE_NEW so a later addListener starts a new
							// loader; listeners get no onFailed here.
							NaviKernelConnector.state = STATE_NEW;
						}
						return;
					}
					catch (NullPointerException nex1)
					{
						// Covers callback becoming null between the check above and this call.
						Log.e(TAG, "Load NK failed due to thread concurrency issue ");
						return;
					}
				}
				catch (NK_Factory.GenericException ex1)
				{
					Log.e(TAG, "Load NK failed", ex1);
					notifyFailure(NK_ERROR_GENERIC);
					ex1.printStackTrace();
					return;
				}
			}
			catch (NK_Factory.IncompatibleDataException e)
			{
				Log.e(TAG, "Load NK failed", e);
				if (NaviKernelConnector.dataRenamed)
				{
					// Restore data folder to the original name
					restoreDataFolder();
				}
				// Don't do this again, when the init failed once
				NaviKernelConnector.dataRenamed = false;
				// These messages are only descriptions for listeners; the code passed to onFailed
				// is what callers branch on.
				NaviKernelConnector.errorMessage = "NK: data files are incompatible with the maps (different region)";
				notifyFailure(NK_ERROR_INCOMPATIBLE_DATA_FILES);
				return;
			}
			catch (NK_Factory.LackingDataException e)
			{
				Log.e(TAG, "Load NK failed", e);
				if (NaviKernelConnector.dataRenamed)
				{
					// Restore data folder to the original name
					restoreDataFolder();
				}
				// Don't do this again, when the init failed once
				NaviKernelConnector.dataRenamed = false;
				NaviKernelConnector.errorMessage = "NK: missing data or sound files";
				notifyFailure(NK_ERROR_INCOMPATIBLE_DATA_FILES);
				return;
			}
			catch (NK_Factory.InconsistentMapsException e)
			{
				Log.d(TAG,
						"Deleting maps folder because of CORRUPTED MAPS or INCOMPATIBLE MAPS (different releases of same region)!");
				// The map folder is deleted, and the data folder rename is not undone in this
				// case.
				NaviKernelConnector.errorMessage = "NK: corrupted maps or map release mix";
				// clean map folder for the reason of corrupted or mixed maps
				NaviApp.deleteRecursive(new File(NaviApp.getSdCardRoot() + File.separator + "map"));
				notifyFailure(NK_ERROR_INCONSISTENT_MAPS);
				return;
			}
			catch (NK_Factory.LackingMapsException e)
			{
				Log.e(TAG, "Load NK failed", e);
				if (NaviKernelConnector.dataRenamed)
				{
					// Restore data folder to the original name
					restoreDataFolder();
					// Don't do this again, when the init failed once
					NaviKernelConnector.dataRenamed = false;
				}
				NaviKernelConnector.errorMessage = "NK: missing activated maps";
				notifyFailure(NK_ERROR_LACKING_MAPS);
				return;
			}
			catch (NK_Factory.GenericException e)
			{
				Log.e(TAG, "Load NK failed", e);
				if (NaviKernelConnector.dataRenamed)
				{
					// Restore data folder to the original name
					restoreDataFolder();
					// Don't do this again, when the init failed once
					NaviKernelConnector.dataRenamed = false;
				}
				NaviKernelConnector.errorMessage = "NK generic error: " + e.getMessage();
				notifyFailure(NK_ERROR_GENERIC);
				return;
			}

			// Check that the application images are complete
			if (!BitmapCache.isComplete())
			{
				// Cache is cleared before reporting so a later load starts from an empty cache.
				BitmapCache.clear();
				// inform for missing images
				NaviKernelConnector.missingImages = true;
				NaviKernelConnector.errorMessage = "Missing application images";

				notifyFailure(NK_ERROR_LACKING_IMAGES_ON_EARLY_INIT);
				return;
			}

			// Activate logging if recording was turned on before
			if (isRecording)
			{
				// For example a stored name "trip" gives "<log directory>/trip.nk.log".
				String logFilePath = NaviApp.getLogPath() + "/" + logFileName + ".nk.log";
				NaviKernelConnector.naviKernel.getDiagnostics().startLogging(NK_LogLevel.LEVEL_DEBUG, logFilePath);
			}

			// Only after this do new listeners receive the kernel directly instead of being
			// queued.
			synchronized (NaviKernelConnector.lock)
			{
				NaviKernelConnector.state = STATE_LOADED;
			}

			// Inform waiting activities
			synchronized (NaviKernelConnector.listeners)
			{
				// The state lock is released before the listeners lock is taken, so this never
				// holds both locks at once.
				for (NaviKernelListener listener : NaviKernelConnector.listeners)
				{
					listener.onKernelLoaded(NaviKernelConnector.naviKernel);
				}
			}
		}

		/**
		 * Builds the NaviKernel connection string from the config path and the kernel ID.
		 * 
		 * @return The connection string
		 */
		private String buildKernelUrl(String config, String release)
		{
			// Builds "<config>?ID=<id>" and, without a callback, usually also "&XP=<files
			// dir>/feature_list.xml".
			NaviApp context = (NaviApp) NaviKernelConnector.context.getApplicationContext();
			// Build connection string for NaviKernel.
			String id = "";
			if (release.equals("36x"))
			{
				id = context.getProductPrefix();
			}
			else
			{
				id = context.getProductId();
			}

			String url = config;
			// With a callback the URL carries only the ID and never the XP part.
			if (NaviKernelConnector.callback != null)
			{
				url += "?ID=" + id;
			}
			else
			{
				// Exempt builds get the bare config path with no ID at all.
				if (NaviApp.isTestMode() || context.isStartedFromDbg())
					return url;

				// For example "/files/NaviKernelConf.ini?ID=<id>&XP=/files/feature_list.xml".
				url += "?ID=" + id + "&XP=" + NaviKernelConnector.context.getFilesDir() + File.separator
						+ "feature_list.xml";
			}

			return url;
		}

		/**
		 * Inform all listeners of errors.
		 */
		private void notifyFailure(int code)
		{
			synchronized (NaviKernelConnector.listeners)
			{
				for (NaviKernelListener listener : NaviKernelConnector.listeners)
				{
					listener.onFailed(code);
				}
				NaviKernelConnector.listeners.clear();
			}

			// Reset state to allow trying again
			synchronized (NaviKernelConnector.lock)
			{
				// A later addListener sees STATE_NEW and starts a fresh loader.
				NaviKernelConnector.state = STATE_NEW;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// Class Variables
	// //////////////////////////////////////////////////////////////////////

	/**
	 * The NK_Factory.
	 */
	private static NK_Factory factory;

	/**
	 * Callback for registration error handling during NK initialization.
	 */
	private static KernelCallback callback;

	/**
	 * States.
	 */
	// No NaviKernel instance exists.
	private static final int STATE_NEW = 0;
	// NaviKernel instance exists and was handed out to listeners. There may exist further listeners which
	// will get the NaviKernel instance instantly.
	private static final int STATE_LOADED = 2;

	/**
	 * Factory initialization states for NaviKernelLoader.
	 */
	// Initialization complete.
	private static final int STATE_INITIALIZED = 1;
	// Initialization failed
	private static final int STATE_DISCONNECTED = 2;
	// Initialization ongoing or not started.
	private static final int STATE_WAITING = 0;

	/**
	 * Error codes handed to the listeners.
	 */
	private static final int NK_ERROR_ILLEGALLY_STOPPED = 1;
	private static final int NK_ERROR_INELIGIBLE_DATA_FILES_ON_NEW_APS = 2;
	private static final int NK_ERROR_INCOMPATIBLE_DATA_FILES = 3;
	private static final int NK_ERROR_LACKING_IMAGES_ON_EARLY_INIT = 3;
	private static final int NK_ERROR_INCONSISTENT_MAPS = 4;
	private static final int NK_ERROR_LACKING_MAPS = 4;
	private static final int NK_ERROR_GENERIC = 5;

	// current internal state
	private static int state = STATE_NEW;

	/**
	 * Lock object for state synchronization. Listeners are then notified.
	 */
	private static final Object lock = new Object();

	private static final String TAG = "NaviKernelConnector";

	/**
	 * Name of the data folder, relative to the sd card root.
	 */
	private static String dataFolderName = null;

	/**
	 * Keep track of renamed data folder
	 */
	private static boolean dataRenamed;

	/**
	 * Ini-file keys of the data files in the internal file area.
	 */
	private static String[] configSections = { "\nAdvisor = ", "\nMapDrawer.Settings = ", "\nNaviKernel = " };

	/**
	 * Names of the data files copied to the internal file area.
	 */
	private static String[] dataFileNames = { "Advisor.nfs", "DrawSettings.nfs", "NaviKernel.nfs",
			"autozoom_general.ini", "Pin.png", "mmr.json", "flag_destination.png", "flag_parking_selected.png",
			"flag_departure.png", "fuel_live_price_background.png", "fuel_live_price_pin_up.png",
			"fuel_live_price_pin_down.png", "fuel_live_price_background_border.png", "icon_flag_home_map.png",
			"icon_flag_work_map.png", "icon_flag_car.png", "icon_flag_cool_place.png", "icon_flag_cool_route.png" };

	/**
	 * Description of the last kernel start error.
	 */
	public static String errorMessage = "No error. NK should start just fine...";

	/**
	 * The local offline version of NavigationKernel
	 */
	private static NK_INaviKernel naviKernel = null;

	/**
	 * Array of installed activities to inform after success or failure
	 */
	private static ArrayList<NaviKernelListener> listeners = new ArrayList<NaviKernelListener>();

	// //////////////////////////////////////////////////////////////////////
	// Class Methods
	// //////////////////////////////////////////////////////////////////////
	static public void start(KernelCallback cb)
	{
		// Sets the callback and starts a loader without checking or changing state.
		callback = cb;
		new NaviKernelLoader().start();
	}

	/**
	 * Set the name of the data folder. Prepare the content of NavigationKernel.ini file on the internal storage memory. This file is used for kernel registration.
	 * 
	 * @return The path to NavKernel ini-file.
	 */
	public static String prepareConfig()
	{
		// dataFolderName is cached; resetDataFolder forces a new lookup on the next call.
		if (NaviKernelConnector.dataFolderName == null)
		{
			// Find out name of data folder
			NaviKernelConnector.dataFolderName = NaviApp.getDataFolderName();
		}

		StringBuilder sectionsEvo = NaviKernelConnector.buildStyleSection();
		StringBuilder junction = NaviKernelConnector.buildJunctionSection();

		String pkgVersionOnStorage = null;
		// Always written as the first line of the ini file; changing this string makes every
		// existing file count as outdated and get rewritten.
		final String installedPkgVersionStr = "ANDROID_INI_VERSION = 1.7.0";
		Log.d(TAG, "NaviKernelConf.ini pkg_version = " + installedPkgVersionStr);

		// Read the version line of the existing ini-file
		try
		{
			InputStream internalInputStream = NaviKernelConnector.context.openFileInput("NaviKernelConf.ini");

			InputStreamReader inputReader = new InputStreamReader(internalInputStream);
			BufferedReader reader = new BufferedReader(inputReader, 256);
			try
			{
				// Only the first line is compared; a missing file leaves this null, which forces a
				// rewrite.
				pkgVersionOnStorage = reader.readLine();
			}
			catch (IOException e)
			{
			}

			try
			{
				reader.close();
			}
			catch (IOException e)
			{
			}
		}
		catch (FileNotFoundException e)
		{
		}

		Log.d(TAG, "NaviKernelConf.ini ins_version = " + pkgVersionOnStorage);

		SharedPreferences settings = NaviKernelConnector.context.getSharedPreferences("install_preferences", 0);
		// Stays true when the file is already current, so the path is then returned without
		// verification.
		boolean successful = true;
		// do we need to update the navikernelconf.ini file?
		if (pkgVersionOnStorage == null || !pkgVersionOnStorage.equals(installedPkgVersionStr) ||
				!NaviApp.getSdCardRoot().equals(
						settings.getString("sdcard_root_dir", null)) || (settings.getInt("prefWikipediaChanged", 0) == 1) || settings.getInt(
						"prefWikipediaChanged", 0) == 0)
		{
			Log.i(TAG, "Updating NaviKernelConf.ini");
			// The rewrite also happens when the sd card root changed, since every path in the file
			// is built from it, or when prefWikipediaChanged is 0 or 1.
			NaviKernelConnector.context.deleteFile("NaviKernelConf.ini");

			// Seeding of new file
			try
			{
				FileOutputStream internalOutputStream = NaviKernelConnector.context.openFileOutput("NaviKernelConf.ini", Context.MODE_PRIVATE);
				InputStream rawInputStream = NaviKernelConnector.context.getResources().openRawResource(R.raw.navikernelconfbase);

				try
				{
					// Written without a trailing newline so readLine later returns exactly this
					// string.
					internalOutputStream.write(installedPkgVersionStr.getBytes());
					internalOutputStream.write(("\n\n[General]\nProjectId=" + "Android").getBytes());
					StringBuilder iniSections = new StringBuilder("\n\n");
					String sectionRegion = "\nMapRegion = " + NaviApp.getRegionCode();
					// configSections[i] pairs with dataFileNames[i] for i from 0 to 2, so both
					// arrays must keep this order.
					iniSections.append(NaviKernelConnector.configSections[0] + NaviKernelConnector.context.getFilesDir() + File.separator + NaviKernelConnector.dataFileNames[0] + NaviKernelConnector.configSections[1] + NaviKernelConnector.context.getFilesDir() + File.separator + NaviKernelConnector.dataFileNames[1] + NaviKernelConnector.configSections[2] + NaviKernelConnector.context.getFilesDir() + File.separator + NaviKernelConnector.dataFileNames[2] +
							"\nDataPath = " + NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName + "\nExtensionPath = " + NaviApp.getSdCardRoot() + "/poi/" + "\nMapPath = " + NaviApp.getSdCardRoot() + "/map/" + "\nSoundPath  = " + NaviApp.getSdCardRoot() + "/sound/");
					iniSections.append(sectionsEvo);
					iniSections.append(junction);
					Log.d(TAG, iniSections.toString());

					// Storing the new root lets the next call skip the rewrite while the root
					// stays the same.
					if (!NaviApp.getSdCardRoot().equals(
							settings.getString("sdcard_root_dir", null)))
					{
						// save new sd card root dir to settings
						settings.edit().putString("sdcard_root_dir", NaviApp.getSdCardRoot()).apply();
					}

					internalOutputStream.write(iniSections.toString().getBytes());
					internalOutputStream.write((sectionRegion + "\n\n").getBytes());
					// populating autozoom ini path
					String autoZoomIniPathProp = "[Debug]\n" + "AutozoomIniPath="
							+ NaviKernelConnector.context.getFilesDir()
							+ "/" + NaviKernelConnector.dataFileNames[3] + "\n\n";
					// dataFileNames[3] must stay the autozoom ini file copied by refreshDataFiles.
					internalOutputStream.write(autoZoomIniPathProp.getBytes());

					byte[] buffer = new byte[1024];
					int length = 0;
					// The base configuration from the raw resource follows the generated sections.
					while ((length = rawInputStream.read(buffer)) > 0)
					{
						internalOutputStream.write(buffer, 0, length);
					}

					// Values 0 and 1 trigger a rewrite; 1 becomes 3 with the Wikipedia overmap
					// disabled, 0 becomes 2, and 2 or 3 leave the file alone.
					if (settings.getInt("prefWikipediaChanged", 0) == 1)
					{
						internalOutputStream.write("\n\n[Overmaps]\nDisabled=Wikipedia".getBytes());
						settings.edit().putInt("prefWikipediaChanged", 3).apply();
					}
					else if (settings.getInt("prefWikipediaChanged", 0) == 0)
					{
						settings.edit().putInt("prefWikipediaChanged", 2).apply();
					}
				}
				catch (IOException e)
				{
					successful = false;
					e.printStackTrace();
				}

				try
				{
					internalOutputStream.close();
				}
				catch (IOException e)
				{
					successful = false;
					e.printStackTrace();
				}

				try
				{
					rawInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// Verification runs only when writing and closing succeeded.
				if (successful)
				{
					ConfigVerifier verifier = new ConfigVerifier(NaviKernelConnector.context);
					successful = verifier.verify();
				}
			}
			catch (FileNotFoundException e)
			{
				successful = false;
				e.printStackTrace();
			}
		}
		else
		{
			Log.d(TAG, "NaviKernelConf.ini is up-to-date");
		}

		// Returns null when seeding, closing or verification failed.
		return successful ? NaviKernelConnector.context.getFilesDir() + File.separator
				+ "NaviKernelConf.ini" : null;
	}

	/**
	 * Add an activity to receive callback when NK is loaded or initialization fails.
	 * 
	 * Asynchronous inform all activities by activity.onKernelLoaded(),...onFailed()
	 * 
	 * @param kernelLoadedListener Listener to register; called immediately if the kernel is already loaded
	 */
	public static void addListener(NaviKernelListener kernelLoadedListener)
	{
		// Lock order here is lock, then listeners; the loader never takes them in the reverse
		// order.
		synchronized (NaviKernelConnector.lock)
		{
			switch (state)
			{
				// onReady is called before the loader starts, so listeners are prepared before any
				// onKernelLoaded or onFailed.
				case STATE_NEW:
					// There is nothing loaded. We can enqueue listeners on the list.
					synchronized (NaviKernelConnector.listeners)
					{
						// No one else can listen and possibly modify the list
						NaviKernelConnector.listeners.add(kernelLoadedListener);
					}

					// Let the listener know that they can load first.
					kernelLoadedListener.onReady();

					// Activate the kernel loading thread.
					new NaviKernelLoader().start();
					state = STATE_INITIALIZED;
					break;
				case STATE_INITIALIZED:
					// NaviKernel creation is ongoing. It is safe to add the listener directly now.
					kernelLoadedListener.onReady();
					// Wait for the loader and failer to notify.
					synchronized (NaviKernelConnector.listeners)
					{
						// No one else can listen and possibly modify the list
						NaviKernelConnector.listeners.add(kernelLoadedListener);
					}
					break;
				// Loaded kernels are handed out directly; the listener is not added to the list.
				case STATE_LOADED:
					// call NaviKernel available
					kernelLoadedListener.onKernelLoaded(NaviKernelConnector.naviKernel);
					break;
				default:

			}
		}
	}

	public static void resetDataFolder()
	{
		// Forget the data folder name so that it is looked up again.
		NaviKernelConnector.dataFolderName = null;
	}

	/**
	 * Provide Context for NaviKernelLoader.
	 * 
	 * @param context
	 */
	public static void setContext(Context context)
	{
		NaviKernelConnector.context = context;
	}

	/**
	 * Copy the data files to the file area and remove their copies from the data folder.
	 */
	private static void refreshDataFiles()
	{
		// Copy styling files to navigation engine accessible file area
		int[] fileIds = { R.raw.advisor, R.raw.drawsettings, R.raw.navikernel, R.raw.autozoom_general,
							R.drawable.icon_pin_01,
							R.raw.mmr,
							R.drawable.flag_destination, R.drawable.flag_parking_selected,
							R.drawable.flag_departure,
							R.drawable.fuel_live_price_background,
							R.drawable.fuel_live_price_pin_up,
							R.drawable.fuel_live_price_pin_down,
							R.drawable.fuel_live_price_background_border,
							R.drawable.icon_flag_home,
							R.drawable.icon_flag_work,
							R.drawable.icon_flag_car,
							R.drawable.icon_flag_cool_place,
							R.drawable.icon_flag_cool_route

		};
		// fileIds[i] is copied to dataFileNames[i]; both arrays hold 18 entries in the same order,
		// and reordering one mixes up file contents.
		for (int i = 0; i < fileIds.length; ++i)
		{
			copyRawResource(fileIds[i], NaviKernelConnector.dataFileNames[i]);
		}

		if (NaviKernelConnector.dataFolderName == null)
		{
			NaviKernelConnector.dataFolderName = NaviApp.getDataFolderName();
		}
		// Data folder names carry leading and trailing separators, as "/data/" does, so file names
		// are appended directly.
		String pathToDataFolder = NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName;
		for (int i = 0; i < NaviKernelConnector.dataFileNames.length; i++)
		{
			File file = new File(pathToDataFolder + NaviKernelConnector.dataFileNames[i]);
			if (file != null && file.exists())
			{
				// Force NK to update files.
				file.delete();
			}
		}
	}

	/**
	 * Renames an old /data/ folder to the current data folder name.
	 */
	private static void renameDataFolder()
	{
		// Find name of data folder
		if (NaviKernelConnector.dataFolderName == null)
		{
			NaviKernelConnector.dataFolderName = NaviApp.getDataFolderName();
		}

		// name is right
		if ("/data/".equalsIgnoreCase(NaviKernelConnector.dataFolderName))
		{
			Log.d(TAG, "** new name is /data/, no need to rename");
		}
		else
		{
			File newDir = new File(NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName);
			if (newDir.exists())
			{
				Log.d(TAG, "** " + NaviKernelConnector.dataFolderName + " already exists");
			}
			else
			{
				// New data name does not exist. Is old /data/ folder there?
				File dataDir = new File(NaviApp.getSdCardRoot() + "/data/");
				// Renames only when the current folder is missing and an old /data/ folder exists;
				// dataRenamed records whether the rename succeeded so load errors can undo it.
				if (dataDir.exists())
				{
					// Yes, rename to the current folder name
					NaviKernelConnector.dataRenamed = dataDir.renameTo(newDir);
					Log.d(TAG, "** found old /data/ folder; renamed it to " + NaviKernelConnector.dataFolderName + ": " + dataRenamed);
				}
			}
		}
	}

	static private void removeOutdatedPoiFiles()
	{
		// Nothing is deleted unless the speed cams are marked as uninstalled.
		SharedPreferences settings = NaviKernelConnector.context.getSharedPreferences("install_preferences", 0);
		// Remove POI warner files once the speed cams were uninstalled
		boolean areSpeedCamsUninstalled = settings.getBoolean("speed_cams_uninstalled", false);
		if (areSpeedCamsUninstalled)
		{
			String poiFolderPath = NaviApp.getSdCardRoot() + File.separator + "poi";
			File poiFolder = new File(poiFolderPath);
			File[] poiFiles = poiFolder.listFiles();
			if (poiFiles != null)
			{
				for (File poiFile : poiFiles)
				{
					// Locale.ROOT keeps the upper-casing independent of the device language.
					if (poiFile.getName().toUpperCase(Locale.ROOT).contains("POIWARNER_LIVE"))
					{
						// In the next condition && binds tighter than ||, so the
						// "com.rentatec.navigator_checkout_aus" package deletes PAC files whatever
						// the continent selection is.
						boolean deleted = poiFile.delete();
						SafetyCamLog.log(TAG, "Deleted poiwarner_live? " + deleted);
					}
					else if ((NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_aus") || "com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals("au_selected")
							|| NaviApp.isRentatecPlatform() && NaviApp.continentSelection.equals("au_selected"))
							&& poiFile.getName().toUpperCase(Locale.ROOT).contains("POIWARNER_PAC"))
					{
						poiFile.delete();
					}
					// Runs for every file, also after one of the deletions above; North American
					// setups remove NA warner files, all others EU files.
					if (NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_us")
							|| "com.rentatec.navigator_hud_plus_na".equals(NaviApp.getAppPackage())
							|| NaviApp.getAppPackage().equals("com.rentatec.navigator_checkout_na")
							|| ("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) && NaviApp.continentSelection.equals("na_selected")) || (NaviApp.isRentatecPlatform() && NaviApp.continentSelection.equals("na_selected")) || NaviApp.getAppPackage().equals("com.rentatec.navigator_amazon_na"))
					{
						if (poiFile.getName().toUpperCase(Locale.ROOT).contains("POIWARNER_NA"))
						{
							poiFile.delete();
						}
					}
					else
					{
						if (poiFile.getName().toUpperCase(Locale.ROOT).contains("POIWARNER_EU"))
						{
							poiFile.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Gives, for example, "\nBaseStyles = <root>/data/MapDrawer2016.nfs\n\nPoicats =
	 * <root>/data/Poicats2016.nfs".
	 */
	private static StringBuilder buildStyleSection()
	{
		StringBuilder sectionEvo = new StringBuilder("\nBaseStyles = ");
		sectionEvo.append(NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName);
		StringBuilder sectionEvoPois = new StringBuilder("\nPoicats = ");
		sectionEvoPois.append(NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName);

		WindowManager wm = (WindowManager) NaviKernelConnector.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		if (NaviApp.getAppPackage().equals("com.rentatec.cruiser"))
		{
			sectionEvo.append("MapDrawerCruiser.nfs");
			sectionEvoPois.append("Poicats.nfs");
		}
		else
		{
			sectionEvo.append("MapDrawer2016.nfs");
			sectionEvoPois.append("Poicats2016.nfs");
		}

		sectionEvo.append("\n" + sectionEvoPois);
		return sectionEvo;
	}

	/**
	 * High-resolution displays get RealityView_High.nfs, all others RealityView.nfs.
	 */
	private static StringBuilder buildJunctionSection()
	{
		StringBuilder sectionJunctionView = new StringBuilder("\nJunctionView = ");
		sectionJunctionView.append(NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName);

		String file = NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName + "RealityView_High.nfs";

		if (DisplayConfig.isHighResolution(NaviKernelConnector.context))
		{
			sectionJunctionView.append("RealityView_High.nfs");
		}
		else
		{
			sectionJunctionView.append("RealityView.nfs");
		}

		return sectionJunctionView;
	}

	/**
	 * Rename the data folder back to "/data/" and create an empty folder with the current data folder name.
	 */
	private static void restoreDataFolder()
	{
		// Find name of data folder
		if (NaviKernelConnector.dataFolderName == null)
		{
			NaviKernelConnector.dataFolderName = NaviApp.getDataFolderName();
		}

		// Rename back
		File newDir = new File(NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName);
		File dataDir = new File(NaviApp.getSdCardRoot() + NaviKernelConnector.dataFolderName);
		// Moves the current data folder back to "/data/" and then creates an empty folder under
		// the current name.
		boolean renamedBack = newDir.renameTo(new File(NaviApp.getSdCardRoot() + "/data/"));
		Log.d(TAG, "** renamed back data: " + renamedBack);

		// Create new empty data folder
		boolean createdData = dataDir.mkdir();
		Log.d(TAG, "** created empty " + NaviKernelConnector.dataFolderName + ": " + createdData);
	}

	/**
	 * Copy resources integrated in apk package to internal file storage area.
	 * 
	 * @param resourceId The resource ID
	 * @param fileName The target file name in the internal file area
	 */
	private static void copyRawResource(int resourceId, String fileName)
	{
		// Copies only when the file is missing or its length differs from the resource's
		// available() count; equal length counts as up to date.
		File file = new File(context.getFilesDir() + File.separator
								+ fileName);
		long size = file.length();

		InputStream inputStream = context.getResources().openRawResource(resourceId);

		long sizeRC = 0;
		try
		{
			// If available() fails, sizeRC stays 0 and any non-empty existing file is rewritten.
			sizeRC = inputStream.available();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}

		if (!file.exists() || size != sizeRC)
		{
			try
			{
				FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				// Filling the file until there is data in the stream
				byte[] b = new byte[1024];
				int s = 0;
				try
				{
					// Stops when read returns -1 at the end of the resource.
					while ((s = inputStream.read(b)) > 0)
					{
						fos.write(b, 0, s);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// Close output file
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// Close Stream
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			IoUtils.closeQuietly(inputStream);
		}
	}

}
