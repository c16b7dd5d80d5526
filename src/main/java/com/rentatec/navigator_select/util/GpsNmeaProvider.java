/*
 * Turns Android location fixes into checksummed NMEA text and writes it into a kernel data buffer
 * that the kernel's GPS receiver reads. The text is $GPGGA plus $GPRMC pairs for positions and
 * $PNVGC lines for the compass. startTracking picks a mode from debug preferences. In GPS, MOCK
 * and KML modes the buffer is fed by GpsListener and NetworkListener; in NMEA mode the scenario
 * file goes straight to the receiver. GpsListener keeps writing repeat sentences marked as no fix
 * while GPS updates stop. stopTracking tears everything down and saves the last sentence in shared
 * preferences, and a later start seeds the buffer with it.
 */
package com.rentatec.navigator_select.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.garmin.bluetooth.api.HudClient;
import com.garmin.bluetooth.api.HudLibrary;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IDataBuffer;
import com.rentatec.nk.iface.NK_IGpsReceiver;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;

import java.io.File;

// This class is used for generating $GPGGA and $GPRMC NMEA sentences from received location updates
// and forwarding them to the kernel.
@SuppressLint("DefaultLocale")
public class GpsNmeaProvider {
	private static final String TAG = "Gps";
	/**
	 * Reused by buildSentence and buildCompassSentence; each call resets its length, so a result
	 * must be turned into bytes before the next build starts.
	 */
	private static StringBuilder sentenceBuffer = new StringBuilder(80);
	/**
	 * Holds the UTC time of the last built sentence; the fake-fix handler reads it back to stamp
	 * the next repeat.
	 */
	private static Time utcTime = new Time("GMT");
	/**
	 * Set by startTracking even when tracking is already running, and cleared by stopTracking.
	 */
	public static boolean tracking = false;
	private final Context context;
	
	/**
	 * Device time in milliseconds of the latest GPS fix, set in GpsListener.onLocationChanged.
	 */
	public static long lastFixTime = 0;

	/**
	 * OFF means idle; GPS, MOCK and KML feed the data buffer from listeners, while NMEA lets the
	 * receiver read the scenario file itself.
	 */
	private enum LocationMode {
		OFF, GPS, NMEA, MOCK, KML;
	}

	private NK_INaviKernel naviKernel = null;
	/**
	 * Created with capacity 512 on the first non-NMEA start and kept across stop and start, so the
	 * listeners created with it stay bound to it.
	 */
	private NK_IDataBuffer dataBuffer = null;
	private GpsListener gpsListener;
	private NetworkListener networkListener;
	private final NmeaLogger logger;
	
	private static HudClient sharedInstance;
	
	/**
	 * startTracking chooses a new mode only while this is OFF, and stopTracking sets it back to
	 * OFF.
	 */
	private LocationMode mode = LocationMode.OFF;
	private final LocationManager locationManager;
	/**
	 * Path from debug preferences, or null when scenarios are off; restartGpsReceiver reuses it in
	 * NMEA mode.
	 */
	private String scenarioFile;
	public GpsNmeaProvider(final Context context, NK_INaviKernel naviKernel) {
		this.context = context;
		sharedInstance = HudLibrary.getClient();
		
		this.naviKernel = naviKernel;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		logger = new NmeaLogger(this.context);

	}

	/**
	 * Appends whole degrees and one truncated decimal, e.g. 123.47 becomes "123.4"; without a
	 * bearing nothing is appended, leaving the course field empty.
	 */
	private static void appendBearing(final Location source, final StringBuilder str) {
		if (source.hasBearing()) {
			final float bearing = source.getBearing();
			final int bearingInt = (int) bearing;
			str.append(bearingInt);
			str.append('.');
			final int remainder = (int) (10 * (bearing - bearingInt));
			str.append(remainder);
		}
	}

	/**
	 * Writes ddmm.mmmm then ",N" or ",S", computed in float. Example: -48.1375 gives 48 degrees
	 * and 0.1375 * 60 = 8.25 minutes, so "4808.2500,S", up to float rounding in the last digit.
	 */
	private static void appendLatitude(final Location source, final StringBuilder str) {
		char north = 'N';
		float latitude = (float) source.getLatitude();
		if (latitude < 0) {
			latitude = -latitude;
			north = 'S';
		}
		final int degreesInt = (int) latitude;
		final float degreesRemainder = latitude - degreesInt;
		final float minutes = 60 * degreesRemainder;
		final int minutesInt = (int) minutes;
		// Four truncated decimal digits of the minutes; the padding below keeps them four digits
		// wide.
		final int minutesRemainder = (int) (10000 * (minutes - minutesInt));
		if (degreesInt < 10) {
			str.append('0');
		}
		str.append(degreesInt);

		if (minutesInt < 10) {
			str.append('0');
		}
		str.append(minutesInt);
		str.append('.');
		if (minutesRemainder < 1000) {
			str.append('0');
		}
		if (minutesRemainder < 100) {
			str.append('0');
		}
		if (minutesRemainder < 10) {
			str.append('0');
		}
		str.append(minutesRemainder);
		str.append(',');
		str.append(north);
	}

	/**
	 * Works like appendLatitude, but degrees are padded to three digits: -11.5 gives 11 degrees
	 * and 30 minutes, so "01130.0000,W".
	 */
	private static void appendLongitude(final Location source, final StringBuilder str) {
		char east = 'E';

		float longitude = (float) source.getLongitude();
		if (longitude < 0) {
			longitude = -longitude;
			east = 'W';
		}
		// The value is non-negative here, so the floor equals a plain cast.
		final int degreesInt = (int) Math.floor(longitude);
		final float degreesRemainder = longitude - degreesInt;
		final float minutes = 60 * degreesRemainder;
		final int minutesInt = (int) minutes;
		final int minutesRemainder = (int) (10000 * (minutes - minutesInt));

		if (degreesInt < 100) {
			str.append('0');
		}
		if (degreesInt < 10) {
			str.append('0');
		}
		str.append(degreesInt);
		if (minutesInt < 10) {
			str.append('0');
		}
		str.append(minutesInt);
		str.append('.');
		if (minutesRemainder < 1000) {
			str.append('0');
		}
		if (minutesRemainder < 100) {
			str.append('0');
		}
		if (minutesRemainder < 10) {
			str.append('0');
		}
		str.append(minutesRemainder);
		str.append(',');
		str.append(east);
	}

		
	/**
	 * Writes integer knots, a dot, then two truncated decimals followed by a 0. Example: 10 m/s is
	 * 19.43844 knots; the digits 4 and 3 are taken, giving "19.430". With no speed, or speed at or
	 * above the limit, the field stays empty.
	 */
	private static void appendSpeed(final Location source, final StringBuilder str) {
		if (source.hasSpeed()) {
			// speeds of 111 m/s and more are treated as invalid
			final float speedInKilometers = source.getSpeed();
			// 111 m/s is about 400 km/h.
			if (speedInKilometers < 111) {
				final float speedInKnots = speedInKilometers * 1.943844F; // m/s -> knots
				final int speedInKnotsInt = (int) speedInKnots;
				str.append(speedInKnotsInt);
				
				str.append('.');
				final int remainder10 = (int) (10 * (speedInKnots - speedInKnotsInt));
				str.append(remainder10);
				final int remainder100 = (int) ((10 * (speedInKnots - speedInKnotsInt) - remainder10) * 10);
				str.append(remainder100);
				str.append((int) ((10 * (speedInKnots - speedInKnotsInt) - remainder10) * 10 - remainder100) * 10);
				return;
			}
			Log.w(TAG, "Ignoring invalid speed (" + speedInKilometers + " m/s)");
		}
		// Reached only when speed is missing or rejected. Clearing the bearing on the caller's
		// Location makes the later appendBearing leave the course field empty too.
		source.removeBearing();
	}

	/**
	 * Accuracy in metres divided by 1000, e.g. 25 m becomes "0.025"; buildSentence puts it in the
	 * GGA field after the empty satellite count.
	 */
	private static String formatAccuracy(final Location source){
		float accuracy = source.getAccuracy();
		return Float.toString(accuracy / 1000);

	}
	
	/**
	 * Builds a GGA sentence then an RMC sentence, each ending in "*##\r\n" for appendChecksum to
	 * fill. isCorrectLocation selects fix quality 1 with the accuracy value, or quality 0 with -1.
	 * The RMC leaves its time, status and position fields empty and carries only speed, course and
	 * date.
	 */
	private static byte[] buildSentence(final Location source, boolean isCorrectLocation) {
		// Every formatted time and date below comes from this shared object, which the fake-fix
		// handler also reads back.
		utcTime.set(source.getTime());

		final StringBuilder str = sentenceBuffer;
		str.setLength(0);
		str.append("$GPGGA,");
		str.append(formatTime(utcTime));
		str.append(",");
		appendLatitude(source, str);
		str.append(",");
		appendLongitude(source, str);
		if (isCorrectLocation){
			str.append(",1,,");
			str.append(formatAccuracy(source));// accuracy in km
		}else{
			str.append(",0,,-1");
			
		}
		// Altitude in metres as Java's double text, followed by empty GGA fields and the checksum
		// marker.
		str.append("," + source.getAltitude() + ",,,,,"+"*##\r\n");
		str.append("$GPRMC,,,,,,,");
		appendSpeed(source, str);
		str.append(",");
		appendBearing(source, str);
		str.append(",");
		str.append(formatDate(utcTime));
		str.append(",,*##\r\n");


		// The checksum is patched into these bytes in place, so the returned array differs from
		// the StringBuilder text.
		final byte[] nmeaSentence = str.toString().getBytes();
		appendChecksum(nmeaSentence);
		// Only fixes with nonzero accuracy become lastNmea, which storeLastLocation saves. A
		// freshly made Location has accuracy 0, so repeats from the fake-fix handler do not
		// replace it.
		if (source.getAccuracy() != 0)
			lastNmea = str.toString();
		return nmeaSentence;
	}

	/**
	 * ddmmyy, as the RMC date field uses.
	 */
	private static String formatDate(final Time time) {
		return time.format("%d%m%y");
	}
	
	/**
	 * hhmmss with no fractional seconds.
	 */
	private static String formatTime(final Time time) {
		return time.format("%H%M%S");
	}

	// Replaces the "##" after each '*' with the XOR checksum of the sentence since its '$'
	private static void appendChecksum(final byte[] nmeaSentence) {
		// XORs every byte between a '$' and the next '*'; each '$' resets the sum, so a GGA and
		// RMC pair in one array each get their own. Example: "$AB*##" gives 0x41 ^ 0x42 = 0x03,
		// written as "*03". After a '*' the index jumps past both digits and the '\r', and each
		// '*' must be followed by at least two bytes.
		final byte[] hex = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		byte checksum = 0;
		for (int i = 0; i < nmeaSentence.length; ++i) {
			final byte b = nmeaSentence[i];
			switch (b) {
			case '$':
				checksum = 0;
				break;
			case '*':
				nmeaSentence[i + 1] = hex[checksum >> 4];
				nmeaSentence[i + 2] = hex[checksum & 0xF];
				i += 3;
				break;
			default:
				checksum ^= b;
				break;
			}
		}
	}

	/**
	 * Reads the platform's cached fix without waiting: the "mock" provider in MOCK mode, GPS then
	 * network in GPS mode. Returns null in OFF, NMEA or KML mode, or when nothing is cached.
	 */
	public synchronized NK_Coordinates getLastKnownCoordinates() {
		Location location = null;
		if (mode == LocationMode.MOCK) {
			location = locationManager.getLastKnownLocation("mock");
		} else if (mode == LocationMode.GPS) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		return (location != null) ? new NK_Coordinates((float) location.getLongitude(), (float) location.getLatitude()) : null;
	}
	/**
	 * Static, so it outlives a single provider object; written by buildSentence and read by
	 * storeLastLocation.
	 */
	private static String lastNmea;
	/**
	 * Turns each line feed of the saved text into CR LF; returns null when nothing has been saved.
	 */
	public String loadLastLocation() {
		String lastLocation = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String nmea = preferences.getString("lastLocation", null);
		if (nmea != null) {
			lastLocation = nmea.replaceAll("\\n", "\r\n");
			Log.d(TAG, "retrieved last location: " + lastLocation);
		}
		return lastLocation;
	}

	public boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Does nothing while OFF; otherwise stops the receiver and restarts it on the same source, the
	 * scenario file in NMEA mode and the shared buffer otherwise.
	 */
	public synchronized void restartGpsReceiver() {
		if (mode != LocationMode.OFF) {
			Log.d(TAG, "restartGpsReceiver()");
			naviKernel.getGpsReceiver().stop();
			if (mode == LocationMode.NMEA) {
				naviKernel.getGpsReceiver().start(scenarioFile);
			} else {
				naviKernel.getGpsReceiver().start(dataBuffer);
			}
		}
	}

	public void setNaviKernel(final NK_INaviKernel naviKernel) {
		this.naviKernel = naviKernel;
	}

	/**
	 * Returns without touching the flag when fine-location permission is missing, and only sets
	 * the flag if already running. Otherwise the mode comes from the scenario's extension: ".mock"
	 * gives MOCK, ".kml" gives KML, any other gives NMEA, and no scenario gives GPS.
	 */
	public synchronized void startTracking() {
		if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
			return;
		if (mode != LocationMode.OFF) {
			tracking = true;
			return;
		} else
			tracking = true;
		SharedPreferences preferences = context.getSharedPreferences("debug_preferences", Context.MODE_PRIVATE);
		boolean isLogActive = preferences.getBoolean("log_recording_enabled", false);
		String logFilename = preferences.getString("log_filename", "");

		boolean scenarioEnabled = preferences.getBoolean("scenario_enabled", false);
		if (scenarioEnabled)
			scenarioFile = preferences.getString("scenario", null);
		else
			scenarioFile = null;
		if (scenarioFile != null) {
			// The extension test ignores case, so "RUN.KML" selects KML.
			final String lowerCaseScenario = scenarioFile.toLowerCase();
			if (lowerCaseScenario.endsWith(".mock")) {
				Log.i(TAG, "Using mock location provider");
				mode = LocationMode.MOCK;
			} else if (lowerCaseScenario.endsWith(".kml")) {
				Log.i(TAG, "Using kml location provider");
				mode = LocationMode.KML;
			} else {
				Log.i(TAG, "Using NMEA log");
				mode = LocationMode.NMEA;
			}
		} else {
			Log.i(TAG, "Using GPS location provider");
			mode = LocationMode.GPS;
		}

		final NK_IGpsReceiver gpsReceiver = naviKernel.getGpsReceiver();
		// The receiver is stopped before it is started on the new source.
		gpsReceiver.stop();
		if (mode != LocationMode.NMEA) {
			// On the first start the buffer is created and seeded with the saved sentences, so the
			// kernel has a position before any fix. The listeners are bound to this buffer here,
			// and later starts reuse them.
			if (dataBuffer == null) {
				dataBuffer = naviKernel.createDataBuffer(512);
				final String lastLocation = loadLastLocation();
				if (lastLocation != null) {
					byte[] bytes = lastLocation.getBytes();
					// Recomputes the checksums of the saved text before it is written.
					appendChecksum(bytes);
					dataBuffer.writeData(bytes);
				}
				gpsListener = new GpsListener(dataBuffer, locationManager);
				networkListener = new NetworkListener(dataBuffer, locationManager);
			}
			gpsReceiver.start(dataBuffer);
			String provider;
			if (mode == LocationMode.GPS) {
				provider = LocationManager.GPS_PROVIDER;
				// With logging on, GPS fixes are recorded to <log path>/<log_filename>.mock; if
				// the directory cannot be made, a toast is shown and nothing is recorded.
				if (isLogActive) {
					File path = new File(NaviApp.getLogPath());
					if (!path.isDirectory() && !path.mkdirs())
						Toast.makeText(context, "Can not create log directory.", Toast.LENGTH_LONG).show();
					else {
						String logFile = NaviApp.getLogPath() + File.separator + logFilename + ".mock";
						logger.startRecording("gps",logFile);
					}
				}
			} else {
				// MOCK and KML both listen to the provider named "mock", and the logger is reset
				// and given the scenario file to replay.
				provider = "mock";
				logger.reset();
				logger.startReplay(scenarioFile);
			}
			// GpsListener turns on fake-fix repeats only when this provider is GPS and the logging
			// flag is true.
			gpsListener.startProvider(provider, true);
			// Network fixes run alongside in every non-NMEA mode.
			networkListener.startListening();
		} else
			gpsReceiver.start(scenarioFile);
		if (NaviApp.isDebugStarted()) {
		}

		// The compass listener is registered in every mode, NMEA included.
		registerOrientationSensor();
		}

	/*
	 * Methods related to tracking GPS solution received from Network provider
	 * */

	public synchronized void startNetworkLocation() {
		// Does nothing until a non-NMEA start has created the listener.
		if (networkListener != null) {
			networkListener.startListening();
		}
	}
	/**
	 * When already OFF with the GPS provider disabled, only the flag is cleared. Otherwise mode,
	 * listeners, sensor and logger are stopped.
	 */
	public synchronized void stopTracking() {
		if (mode == LocationMode.OFF && !isGpsEnabled()){
			tracking = false;
			return;
		}
		if (mode != LocationMode.OFF) {
			Log.d(TAG, "stop()");
			// This listener was registered by startTracking.
			sensorManager.unregisterListener(orientationListener);
			
			// NMEA mode registered no location listeners, so there is nothing to stop.
			if (mode != LocationMode.NMEA) {
				gpsListener.stopProvider();
				networkListener.stopListening();
			}

			naviKernel.getGpsReceiver().stop();
			logger.stop();
			mode = LocationMode.OFF;
			// Saves lastNmea so the next startTracking can seed the buffer with it.
			storeLastLocation();
			// the last position is the fallback while there is none (NaviApp.getCountryCode)
			NK_IPosition last = naviKernel.getGpsReceiver().getLastPosition();
			NK_Coordinates coordinates = last == null ? null : last.getCoordinates();
			if (coordinates != null) {
				NaviApp app = (NaviApp) context.getApplicationContext();
				app.setStoredLatitude(coordinates.getLatitude());
				app.setStoredLongitude(coordinates.getLongitude());
			}

			tracking = false;
			
			// refresh the hud if it is enabled
            if (HudUtils.isHudEnabled(context)) {
                HudService.refreshHud();
            }
            
            if (HudController.isActive()) {
                HudController.reset();
            }
		}
	}

	public synchronized void stopNetworkLocation() {
		Log.d(TAG, "stop()");
		if (networkListener != null) {
			networkListener.stopListening();
		}
	}

	/**
	 * When nothing has been built in this process, the saved value is loaded and written back
	 * unchanged; when neither exists, nothing is stored.
	 */
	public void storeLastLocation() {
		if (lastNmea == null)
			lastNmea = loadLastLocation();
		if (lastNmea != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("lastLocation", lastNmea.toString()).apply();
		}
		Log.d(TAG, "stored last location: " + lastNmea);
	}
	
	/**
	 * Recreated and registered on each startTracking, and unregistered in stopTracking.
	 */
	OrientationListener orientationListener;
	Sensor orientationSensor;
	SensorManager sensorManager;

	private class OrientationListener implements SensorEventListener {

		/**
		 * Written as the last field of each compass sentence; it starts at 0.
		 */
		int sentenceId = 0;

		public OrientationListener() {
			super();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Only orientation events in pedestrian mode are forwarded; while no buffer exists, as
			// in an NMEA-only session, they are dropped.
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION && NaviApp.isPedestrian()) {
				byte[] bytes = buildCompassSentence(event, sentenceId);
				if (dataBuffer != null)
				dataBuffer.writeData(bytes);
			}
		}
	}

	/**
	 * Builds "$PNVGC,azimuth,pitch,roll,id,*hh" from the orientation values, each truncated to an
	 * int, in the shared sentence buffer.
	 */
	private byte[] buildCompassSentence(SensorEvent event,int sentenceId){
		
		final StringBuilder str = sentenceBuffer;
		float[] values = event.values;
		str.setLength(0);
		str.append("$PNVGC,");
		
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = context.getResources().getConfiguration();

		// in landscape the azimuth is shifted by 90 degrees depending on the display rotation
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Rotation 1 is Surface.ROTATION_90. Example: azimuth 10 becomes 100 at that rotation
			// and -80 at any other landscape rotation; the result is not wrapped into 0 to 360.
			if(wm.getDefaultDisplay().getRotation() == 1)
				str.append((int)(values[0]+90));
			else
				str.append((int)(values[0]-90));
		}else{
			str.append((int)values[0]);
		}
		
		str.append(',').append((int)values[1]);
		str.append(',').append((int)values[2]);
		str.append(',').append(sentenceId);
		str.append(",*##\r\n");
		
		final byte[] nmeaSentence = str.toString().getBytes();
		
		appendChecksum(nmeaSentence);
		
		return nmeaSentence;
	}

	private void registerOrientationSensor() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		orientationListener = new OrientationListener();
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Forwards network fixes as valid fixes, with no fake-fix repeats.
	 */
	private static class NetworkListener implements LocationListener {

		private final NK_IDataBuffer buffer;
		private final LocationManager locationManager;

		public NetworkListener(NK_IDataBuffer buffer, LocationManager manager) {
			this.buffer = buffer;
			this.locationManager = manager;
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onLocationChanged. Accuracy: " + location.getAccuracy());

			// Fixes coarser than 1000 m are dropped without writing anything.
			if (location.getAccuracy() <= 1000){

			byte[] bytes = buildSentence(location, true);
			
			if (buffer != null) {
				buffer.writeData(bytes);
			}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled()");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled()");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Log.e(TAG, "Network location is out of service !");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.w(TAG, "Network location is temporary unavailable !");
				break;
			case LocationProvider.AVAILABLE:
				Log.d(TAG, "Network location is available");
				break;
			}
		}

		public void startListening() {
			Log.d(TAG, "Network location listener Start");
			try{
			// Asks for updates on the main looper with no minimum time or distance; an
			// IllegalArgumentException, thrown for example when the provider does not exist, is
			// swallowed, and no network updates arrive.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
			}catch(IllegalArgumentException ex){
				
			}
		}

		public void stopListening() {
			Log.d(TAG, "Network location listener Stop");
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Forwards each fix as a valid sentence and, in GPS mode, runs a main-looper timer that writes
	 * no-fix repeats while updates stop.
	 */
	private static class GpsListener implements LocationListener {

		/**
		 * Becomes GPS only when startProvider gets the GPS provider with logging on; it decides
		 * whether repeats are scheduled or cancelled.
		 */
		private LocationMode currentMode = LocationMode.OFF;

		private final NK_IDataBuffer dataBuffer;
		private final LocationManager locationManager;
		public GpsListener(NK_IDataBuffer buffer, LocationManager manager) {
			this.dataBuffer = buffer;
			this.locationManager = manager;
		}

		@Override
		public void onLocationChanged(Location location) {
			// A pending repeat is cancelled before the real fix is written.
			cancelFakeFix();
			Log.d(TAG, "onLocationChanged. Accuracy: " + location.getAccuracy()+"time: "+location.getTime());
			
			// Baseline for the time stamp of the next repeat.
			lastFixElapsed = SystemClock.elapsedRealtime();
			lastFixTime = location.getTime();

			byte[] bytes = buildSentence(location, true);
			
			if (dataBuffer != null) {
				dataBuffer.writeData(bytes);
			}

			// The first repeat comes 2.5 s after this fix unless another fix cancels it.
			scheduleFakeFix(2500);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled()");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled()");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Log.e(TAG, "gps is out of service !");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.w(TAG, "gps is temporary unavailable !");
				break;
			case LocationProvider.AVAILABLE:
				Log.d(TAG, "gps is available");
				break;
			}
		}

/**
 * Here we register the listener
 */
		public void startProvider(String source, boolean logging) {
			// MOCK and KML pass "mock", so currentMode stays OFF and no repeats run for them.
			Log.d(TAG, source + " listener Start");
			if (logging && LocationManager.GPS_PROVIDER.equals(source))
				currentMode = LocationMode.GPS;
			locationManager.requestLocationUpdates(source, 0, 0, this, Looper.getMainLooper());
		}

/**
 * Here we unregister the listener
 */
		public void stopProvider() {
			Log.d(TAG, currentMode + " listener Stop");
			// This must run before currentMode is cleared, because cancelFakeFix only acts in GPS
			// mode.
			cancelFakeFix();
			currentMode = LocationMode.OFF;
			locationManager.removeUpdates(this);
		}
// Fake NMEA sentences start 2.5 seconds after the last position message and repeat every second
// while no new position messages arrive
		void sendFakeNmea(Location lastlocation) {
			Log.d(TAG, "sendFakeNMEA");
			byte[] bytes = buildSentence(lastlocation, false);
			
			if (dataBuffer != null)
				dataBuffer.writeData(bytes);
			// Reschedules itself every second until a real fix or stopProvider cancels it.
			scheduleFakeFix(1000);
		}

		private void scheduleFakeFix(long delay) {
			if (currentMode == LocationMode.GPS)
				handler.sendEmptyMessageDelayed(1, delay);
		}

		private void cancelFakeFix() {
			if (currentMode == LocationMode.GPS)
				handler.removeMessages(1);
		}

		long lastFixElapsed;

		/**
		 * Handles message 1 on the main looper; scheduleFakeFix posts it and cancelFakeFix removes
		 * it.
		 */
		Handler handler = new Handler(Looper.getMainLooper()) {

			// One Location reused for every repeat; only its time is set, and the rest keeps the
			// values of a freshly made Location.
			private final Location fakeLocation = new Location(LocationManager.GPS_PROVIDER);

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					long prevElapsed = lastFixElapsed;
					lastFixElapsed = SystemClock.elapsedRealtime();
					// Adds the time since the previous fix or repeat to the last built time. Time
					// keeps whole seconds, so a fix at 12:00:00 gives a first repeat stamped
					// 12:00:02 and then 12:00:03.
					fakeLocation.setTime(utcTime.toMillis(false) + (lastFixElapsed - prevElapsed));
					sendFakeNmea(fakeLocation);
				}
			}
		};
	}
}
