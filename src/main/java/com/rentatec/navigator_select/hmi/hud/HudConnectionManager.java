/*
 * Drives the Bluetooth link to a Garmin head-up display through a hardware object from
 * HudConfigFactory, and implements ConnectionListener so that hardware can call back with status
 * and device events. A search clears the shared device list, waits two seconds and then starts
 * hardware discovery. Each visible device that passes the title filter is added to that list and
 * opens a single selection dialog. Choosing a device connects to it and restarts transmission. An
 * empty list when a search ends triggers up to three restarts, and then a failure dialog. The
 * device list and the searching flag are static, so every instance shares them.
 */
package com.rentatec.navigator_select.hmi.hud;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.HudLibrary;
import com.garmin.bluetooth.connection.HudConfigFactory;
import com.garmin.bluetooth.connection.HudLogcatLogger;
import com.garmin.firmware.FileLogger;
import com.garmin.firmware.MultiLogger;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.MainMenuActivity;
import com.rentatec.navigator_select.hmi.NaviApp;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The hardware reports back through onStatus, onDeviceFound and onDeviceUpdated, because this
 * instance is passed as the listener to connect and startSearch.
 */
public class HudConnectionManager implements ConnectionListener {
	private final Context context;
	private final BluetoothHardware hardware;
	/**
	 * Only the three-argument constructor creates this list, so the search, callback and dialog
	 * paths need that constructor to have run; building another such instance replaces the list
	 * for all instances.
	 */
	private static ArrayAdapter<ClientDevice> deviceAdapter;
	private Handler handler;
	/**
	 * Set by startDeviceSearch and cleared when a device is chosen, when a search ends with
	 * devices listed, or when retries run out; while it is set, onStatus reports no disconnects.
	 */
	private static boolean searching = false;
	/**
	 * Counts discovery restarts for the current search; retryDiscovery allows three before it
	 * gives up and resets the count to 0.
	 */
	private int retryCount;
	private Preference preference;
	/**
	 * Keeps addDeviceToList from opening a second selection dialog for each new device; it is
	 * cleared on cancel or on a Connect click.
	 */
	private boolean dialogShowing;

	public static boolean getSearching() {
		return searching;
	}
	
	/**
	 * Sets up logging only and leaves handler, preference and the device list unset, which is
	 * enough for connectIfNotConnected and isHudConnected.
	 */
	public HudConnectionManager(Context context)
	{
		this.context = context;
		this.hardware  = HudConfigFactory.getHardware(this.context);
		MultiLogger multiLogger = new MultiLogger(new HudLogcatLogger());
		hardware.setLogger(multiLogger);
		if (HudUtils.isLogRecordingEnabled(context)) {
			// Hardware logs also go to a text file under the app root directory when log recording
			// is enabled.
			multiLogger.addLogger(new FileLogger(NaviApp.getRootDir() + File.separator + "hudHarwareLog.txt"));
		}
	}

	public HudConnectionManager(Context context, Handler handler, Preference preference) {
		this.context = context;
		this.handler = handler;
		this.preference = preference;
		// Resets the static flag, which also affects any other live instance.
		searching = false;
		hardware  = HudConfigFactory.getHardware(this.context);
		MultiLogger multiLogger = new MultiLogger(new HudLogcatLogger());
		hardware.setLogger(multiLogger);
		if (HudUtils.isLogRecordingEnabled(context)) {
			multiLogger.addLogger(new FileLogger(NaviApp.getRootDir() + File.separator + "hudHarwareLog.txt"));
		}
		if (this.preference != null) {
			// The preference is enabled only if a HUD is already connected; DeviceSelectedListener
			// enables it after a manual connect.
			this.preference.setEnabled(this.hardware.isConnected());
		}
		deviceAdapter = new ArrayAdapter<ClientDevice>(this.context, R.layout.device_name);
	}

	public boolean connectIfNotConnected() {
		// NO_DEVICE is set before anything else; a successful connect later switches it to
		// CONNECTED through onStatus.
		HudUtils.updateConnectionStatus(context, ConnectionStatus.NO_DEVICE);
		// connect directly to the first HUD device found, if any
		if (!hardware.isConnected()) {
			List<ClientDevice> deviceList = hardware.getDevices();
			if (deviceList != null && deviceList.size() > 0) {
                // Only the first listed device is checked. In normal mode "Garmin HUD" or "Garmin
                // HUD+" is accepted, and in HUD+ mode only "Garmin HUD+"; with [Garmin HUD, Garmin
                // HUD+] in HUD+ mode nothing connects.
                if (("Garmin HUD".equalsIgnoreCase(deviceList.get(0).getTitle()) || "Garmin HUD+".equalsIgnoreCase(deviceList.get(0).getTitle())) && !NaviApp.isHudPlus()
                || NaviApp.isHudPlus() && "Garmin HUD+".equalsIgnoreCase(deviceList.get(0).getTitle())) {
                    hardware.setDevice(deviceList.get(0));
                    hardware.connect(this);
                    if (NaviApp.isHudPlus()) // in HUD+ mode, turn HUD usage on automatically
                        HudUtils.getPreferences(context).edit().putBoolean("use_hud", true).apply();
                }
			}
			// True means the HUD was not connected beforehand, even if no device matched and no
			// connect started; false means it was already connected.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onStatus(HudEvent event, ConnectionReason status) {
		switch (event) {
			// The library client's handlers are registered before CONNECTED is reported.
			case DEVICE_CONNECTED:
				HudUtils.registerHudHandlers(HudLibrary.getClient());
				HudUtils.updateConnectionStatus(context, ConnectionStatus.CONNECTED);
				break;
			case DEVICE_DISCONNECTED:
				// Disconnects caused by a search are hidden; otherwise the status is CONNECTING
				// while HUD use is enabled, on the expectation of a reconnect, and DISCONNECTED if
				// not.
				if (!searching) {
					HudUtils.updateConnectionStatus(context, HudUtils.isHudEnabled(context) ? ConnectionStatus.CONNECTING : ConnectionStatus.DISCONNECTED);
				}
				break;
			case DEVICE_SEARCH_STATUS_CHANGED:
				Log.d("HudConnectionManager", "HUD DEVICE_SEARCH_STATUS_CHANGED " + status + " retry: " + retryCount);
				// Only ENDED is acted on here; other search statuses are just logged.
				switch (status) {
					case ENDED:
						// With no devices listed, the search is restarted; once retryDiscovery
						// refuses, the failure dialog appears. With devices listed, the selection
						// dialog opened by addDeviceToList takes over.
						if (deviceAdapter.getCount() == 0) {
							if (!retryDiscovery()) {
								showConnectFailedDialog();
								searching = false;
							}
						} else {
							searching = false;
							retryCount = 0;
						}
						break;
				}
		}
	}
	public boolean isHudConnected() {
		return (hardware != null && hardware.isConnected());
	}

	@Override
	public void onDeviceFound(ClientDevice device) {
		if (device != null) {
			Log.i("HUD newDeviceAvailable", "HUD newDeviceAvailable" + device.getText()
					+ " isDeviceAvailble " + device.isVisible());
			addDeviceToList(device);
		}
	}

	public void startDeviceSearch() {
		// This is set before stopping transmission, so disconnect events arriving meanwhile are
		// ignored by onStatus.
		searching = true;
		try {

			HudService.stopTransmission();
			deviceAdapter.clear();
			HudUtils.updateConnectionStatus(context, ConnectionStatus.SEARCHING);

			// The Timer runs the task once on its own thread after 2000 ms and then cancels itself
			// so that thread ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					Log.d("HudConnectionManager", "HUD searchForClientDevices isSearch in progress (HudHardware.isSearching()) ? " + hardware.isSearching());
					try {
						// A running search is stopped before a new one starts; a failure here is
						// only logged and the start is still tried.
						if (hardware.isSearching()) {
							hardware.stopSearch();
						}
					} catch (Exception e) {
						Log.w("HudConnectionManager", "HUD stopDeviceSearch", e);
					}
					try {
						hardware.startSearch(HudConnectionManager.this);
					} catch (Exception e) {
						Log.w("HudConnectionManager", "HUD searchForClientDevices", e);
						// If the start fails, the status stays SEARCHING and a retry is posted
						// 2000 ms later through the handler, which only the three-argument
						// constructor sets.
						HudUtils.updateConnectionStatus(context, ConnectionStatus.SEARCHING);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								retryDiscovery();
							}
						}, 2000);
					}
				};
			}, 2000);
		} catch (Exception e) {
			Log.w("HudConnectionManager", "HUD startDeviceDiscovery", e);
		}
	}

	public void stopDeviceSearchIfRunning() {
		Log.d("HudConnectionManager", "HUD stopDeviceSearchIfRunning: started");
		try {
			// Sets the count to the retry limit, so an empty search end after this makes
			// retryDiscovery refuse and reset it to 0.
			retryCount = 3;
			if (hardware != null && hardware.isSearching()) {
				hardware.stopSearch();
			} else {
				Log.d("HudConnectionManager", "HUD stopDeviceSearchIfRunning - NOT stopping it!");
			}
		} catch (Exception e) {
			Log.d("HudConnectionManager", "HUD stopDeviceSearchIfRunning", e);
		}
	}

	@Override
	public void onDeviceUpdated(ClientDevice device) {
		if (device != null) {
			Log.d("updateDeviceInfo HUD ", "HUD device updated" + device.getText() 
					+ " isDeviceAvailable " + device.isVisible());
			if (device.isVisible()) {
				// Replace an existing entry for the same device with the updated one.
				final int n = deviceAdapter.getCount();
				for (int i = 0; i < n; i++) {
					ClientDevice currDev = deviceAdapter.getItem(i);
					Log.d("checking HUD ", "HUD checking " + device.getText() 
							+ " against " + currDev.getText()
							+ " isDeviceAvailable " + currDev.isVisible());
					if (currDev.getText().equals(device.getText())) {
						deviceAdapter.remove(currDev);
						break;
					}
				}

				addDeviceToList(device);
			}
		}
	}

	private void addDeviceToList(ClientDevice device) {
		// Hidden or untitled devices are never listed.
		if (device != null && device.isVisible() && device.getTitle() != null) {
			// accept both HUD models, or only the HUD+ when restricted to it
			if (("Garmin HUD".equalsIgnoreCase(device.getTitle()) || "Garmin HUD+".equalsIgnoreCase(device.getTitle())) && !NaviApp.isHudPlus()
			|| (NaviApp.isHudPlus() && "Garmin HUD+".equalsIgnoreCase(device.getTitle()))) {
				Log.d("HUD", "HUD adding device to list: " + device.getTitle() + "->" + device.getText());
				deviceAdapter.add(device);
				deviceAdapter.notifyDataSetChanged();
				// The first accepted device opens the dialog, and later ones appear in it through
				// the adapter.
				if (dialogShowing == false) {
					showDeviceSelectionDialog();
				}
			}
		}
	}

	private boolean retryDiscovery() {
		Log.d("HudConnectionManager", "HUD retry " + retryCount);
		// Trace: counts 0, 1 and 2 each restart the search and return true; at 3 the count resets
		// to 0 and false is returned, so at most three restarts follow the first search.
		if (retryCount < 3) {
			++retryCount;
			startDeviceSearch();
			return true;
		} else {
			retryCount = 0;
			return false;
		}
	}

	private void showDeviceSelectionDialog() {
		// Without a running Activity, dialogShowing stays false, so the next added device tries
		// again.
		if (!(context instanceof Activity) || ((Activity)context).isFinishing()) {
			return;
		}
		dialogShowing = true;
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(R.string.TXT_HUD_SETTINGS_TITLE);
		// Item 0 is preselected and no click listener is set, so the checked row is read only when
		// Connect is pressed.
		adb.setSingleChoiceItems(deviceAdapter, 0, null);
		adb.setPositiveButton(R.string.TXT_BTN_CONNECT, new DeviceSelectedListener());
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (hardware.isSearching()) {
					hardware.stopSearch();
				}
				dialogShowing = false;
				HudUtils.updateConnectionStatus(context, hardware.isConnected() ? ConnectionStatus.DISCONNECTED : ConnectionStatus.NO_DEVICE);
				// A HUD+ connecting screen is closed with RESULT_CANCELED so its caller sees the
				// cancel.
				if (context instanceof HUDPlusConnectingActivity) {
					((HUDPlusConnectingActivity)context).setResult(Activity.RESULT_CANCELED);
					((HUDPlusConnectingActivity)context).finish();
				}
			}
		});
		adb.show();
	}

	class DeviceSelectedListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int goodItem) {
			ListView lv = ((AlertDialog) dialogInterface).getListView();
			if (hardware.isSearching()) {
				hardware.stopSearch();
			}
			HudUtils.updateConnectionStatus(context, ConnectionStatus.CONNECTING);
			if (!deviceAdapter.isEmpty()) {
				// The checked position comes from the dialog's list view, which starts at 0.
				ClientDevice device = deviceAdapter.getItem(lv.getCheckedItemPosition());
				hardware.setDevice(device);
				hardware.connect(HudConnectionManager.this);
				if (preference != null) {
					preference.setEnabled(true);
					((CheckBoxPreference)preference).setChecked(true);
				}
				dialogShowing = false;
				searching = false;
				retryCount = 0;
				// Transmission, stopped by startDeviceSearch, restarts 3000 ms after the connect
				// request on a Timer thread, using the app context from MainMenuActivity.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						HudService.startTransmission(MainMenuActivity.getAppContext(), null);
					}
				}, 3000);
			} else {
				Log.d("HudConnectionManager", "HUD DeviceSelectedClickListener empty mDevicesArrayAdapter");
			}
		}
	}

	private void showConnectFailedDialog() {
		// The count is reset even when no dialog can be shown.
		retryCount = 0;
		if (!(context instanceof Activity) || ((Activity)context).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.TXT_HUD_SETTINGS_TITLE);
		// A HUD+ connecting screen gets a linkified message and an OK button that closes it as
		// cancelled; any other screen gets a plain not-found message chosen by HUD+ mode.
		if (context instanceof HUDPlusConnectingActivity){
			SpannableString s = new SpannableString(context.getResources().getString(R.string.TXT_MESSAGE_HUD_PLUS_COULD_NOT_CONNECT));
			 Linkify.addLinks(s, Linkify.ALL);
			builder.setMessage(s);
			builder.setNegativeButton(R.string.TXT_BTN_OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((HUDPlusConnectingActivity)context).setResult(Activity.RESULT_CANCELED);
							((HUDPlusConnectingActivity)context).finish();
						}
					});
		} else {
			if (NaviApp.isHudPlus()) {
				builder.setMessage(R.string.TXT_HUD_PLUS_NOT_FOUND);
			} else {
				builder.setMessage(R.string.TXT_HUD_NOT_FOUND);
			}
			builder.setNegativeButton(R.string.TXT_BTN_OK, null);
		}
		AlertDialog dlg = builder.show();
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (context instanceof HUDPlusConnectingActivity) {
					((HUDPlusConnectingActivity)context).setResult(Activity.RESULT_CANCELED);
					((HUDPlusConnectingActivity)context).finish();
				}
			}
		});
		// Links only become clickable once the shown dialog's message view has a movement method.
		if (context instanceof HUDPlusConnectingActivity) {
			((TextView)dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
