/*
 * Keeps one Bluetooth link on Android to a device address stored in HudPreferences, and runs
 * device discovery so a client can pick that device. A single `state` field decides what connect,
 * startSearch, stopSearch and disconnect accept. Callbacks from ConnectThread (onConnectDone,
 * onConnectionFailed) and ConnectionThread (onBufferReceived, onConnectionState) move that state
 * forward. initAdapter registers a NotificationReceiver whose adapter-state, discovery and bond
 * broadcasts also drive transitions, and releaseAdapter unregisters it. Lost or failed links queue
 * retries through RetryHandler, and the retry delay grows quadratically once a fixed window has
 * passed.
 */
package com.garmin.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.ConnectionListener.ConnectionReason;
import com.garmin.bluetooth.api.ConnectionListener.HudEvent;
import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.exception.CommandException;
import com.garmin.bluetooth.exception.ConnectionStateException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the public BluetoothHardware API and also as the listener for both worker threads, so
 * every transition goes through one object and its monitor.
 */
public class AndroidBluetoothHardware implements ConnectThread.ConnectThreadListener,
		ConnectionThread.ConnectionListener, BluetoothHardware {
	private static final String	TAG									= "AndroidBtHw";

	// retries within this interval after the retry cycle started are done without delay
	private static final long	RETRY_INITIAL_LINEAR_DELAY_INTERVAL	= 1800000L;
	/**
	 * Upper bound in milliseconds (ten minutes) for the gap between two retries once delays start
	 * growing.
	 */
	private static final int	RETRY_MAX_TIME_BETWEEN				= 600000;

	private Context					context							= null;
	/**
	 * Null only until the constructor sets STATE_NONE. Every check elsewhere compares against enum
	 * constants.
	 */
	private ConnectionState		state								= null;
	/**
	 * Zero means no retry cycle is running. scheduleRetry starts it at 1, and
	 * handleConnectionRetry raises it only after the initial window has passed.
	 */
	private int						retryCount							= 0;
	/**
	 * Wall-clock milliseconds when the current retry cycle began. cancelRetry resets it to 0.
	 */
	private long					retryStartTime						= 0;
	/**
	 * Non-null from initAdapter until releaseAdapter. connect and startSearch use a null value as
	 * the signal to initialize and register receivers.
	 */
	private BluetoothAdapter	bluetoothAdapter					= null;
	/**
	 * The device being connected or already connected. disconnectDevice clears it, and the
	 * bond-state broadcast handling only reacts to this device.
	 */
	private BluetoothDevice		remoteDevice						= null;
	/**
	 * Set by connect or startSearch before any path that reports status. The receiver and several
	 * helpers call it without a null check, so they must not run before it is set.
	 */
	private ConnectionListener	notifier							= null;
	/**
	 * One receiver instance is registered for every filter, so one unregisterReceiver call in
	 * releaseAdapter removes all of them.
	 */
	private NotificationReceiver	receiver							= null;
	/**
	 * Present only while an outgoing connection attempt runs. It is cleared on success or cancel.
	 */
	private ConnectThread		connectThread					= null;
	/**
	 * Present only while a socket is open and its reader runs.
	 */
	private ConnectionThread	connectedThread					= null;

	/**
	 * Holds the last buffer delivered by the connection thread. Each arrival replaces it, so a
	 * listener must read it while handling DEVICE_DATA_AVAILABLE.
	 */
	private ByteBuffer			receivedBuffer						= null;

	private Logger					logger								= null;
	/**
	 * Android's no-argument Handler constructor binds to the looper of the thread that builds this
	 * object, so retry messages run on that thread.
	 */
	private final RetryHandler	retryHandler						= new RetryHandler(this);
	/**
	 * Snapshot of bonded devices taken when discovery starts. Entries are removed as discovery
	 * finds them, and the leftovers are reported when discovery finishes.
	 */
	private List<ClientDevice>		pairedDevices							= null;
	/**
	 * Devices already reported during the current search. Used to turn repeat sightings into
	 * updates rather than new finds.
	 */
	private List<ClientDevice>		foundDevices								= null;

	/**
	 * No adapter is touched here. Bluetooth setup waits until connect or startSearch.
	 */
	public AndroidBluetoothHardware(Context context) {

		this.context = context;

		setState(ConnectionState.STATE_NONE);
	}

	/**
	 * Stops any active discovery first. stopSearch returns the state to STATE_NONE and releases
	 * the adapter, so this connect reinitializes it with connect-mode receivers before the state
	 * check runs.
	 */
	@Override
	public synchronized void connect(ConnectionListener hardwareNotification) throws CommandException {

		if (null != logger)
			logger.info(TAG, ".connect(...)");

		if (isDiscoveryActive())
			stopSearch();

		// check connection state
		if (state != ConnectionState.STATE_NONE && state != ConnectionState.STATE_END_DISCOVERING)
			throw new ConnectionStateException(
					"Cannot execute connect(...): Expected STATE_NONE for bluetooth connection state, current:  \""
							+ state.toString() + "\"");

		// check hardware notification
		if (hardwareNotification == null)
			throw new ConnectionStateException(
					"Cannot execute connect(...): IHardwareNotification parameter cannot be null");

		// set new state
		setState(ConnectionState.STATE_START_CONNECTING);

		// save the notifier
		notifier = hardwareNotification;

		// Initializes in connect mode, which registers the bond-state receiver. A false result
		// means the user was asked to enable Bluetooth and the state is
		// STATE_WAITING_BLUETOOTH_STATE. The connect then resumes from the receiver's STATE_ON
		// branch. Both exceptions mean initAdapter has already reported status and reset the
		// state.
		if (null == bluetoothAdapter) {
			// try to initialize adapter
			try {
				if (!initAdapter(false))
					return;
			} catch (BluetoothUnavailableException e) {
				return;
			} catch (EnableRequestException e) {
				return;
			}

		} else if (null != logger)
			logger.info(TAG, ".connect(): The bluetooth was already initialized.");

		// connect to stored device
		connectToStoredDevice();
	}

	/**
	 * Accepts STATE_NONE or any discovery state, so a running search can be restarted. A
	 * connection in progress blocks it.
	 */
	@Override
	public synchronized void startSearch(ConnectionListener hardwareNotification) throws CommandException {

		if (null != logger)
			logger.info(TAG, ".searchForClientDevices(...)");

		// check state
		if (state != ConnectionState.STATE_NONE && !isDiscoveryActive())
			throw new ConnectionStateException(
					"Cannot execute connect(...): Expected STATE_NONE for bluetooth connection state, current:  \""
							+ state.toString() + "\"");

		// check notification
		if (hardwareNotification == null)
			throw new ConnectionStateException(
					"Cannot execute connect(...): IHardwareNotification parameter cannot be null");

		// set new state
		setState(ConnectionState.STATE_START_DISCOVERING);

		notifier = hardwareNotification;

		if (null == bluetoothAdapter) {
			// try to initialize adapter
			try {
				// Replaces the STATE_WAITING_BLUETOOTH_STATE that initAdapter set, so that when
				// Bluetooth turns on the receiver restarts discovery rather than connecting.
				if (!initAdapter(true)) {
					setState(ConnectionState.STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH);
					return;
				}
			} catch (BluetoothUnavailableException e) {
				return;
			} catch (EnableRequestException e) {
				return;
			}
		} else if (null != logger)
			logger.info(TAG, ".searchForClientDevices(): The bluetooth was already initialized.");

		startDiscovery();
	}

	/**
	 * Reads the default adapter directly instead of the field, so it works before initAdapter and
	 * after releaseAdapter. It returns an empty list, never null, when there is no adapter or no
	 * bonded device.
	 */
	@Override
	public List<ClientDevice> getDevices() {
		List<ClientDevice> pairedDevices = new LinkedList<ClientDevice>();

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null != mBluetoothAdapter) {
			Set<BluetoothDevice> pairedBtDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedBtDevices.size() > 0) {

				if (null != logger)
					logger.info(TAG,
							".searchForClientDevices()[Internal]: Found [" + pairedBtDevices.size()
									+ "] already paired devices.");

				for (BluetoothDevice device : pairedBtDevices) {
					ClientDevice clientDevice = new ClientDevice();
					// Bonded entries cannot be dismissed, unlike devices found by discovery. Text
					// carries the MAC address and title the device name.
					clientDevice.setDismissable(false);
					clientDevice.setVisible(device.getBondState() == BluetoothDevice.BOND_BONDED);

					clientDevice.setText(device.getAddress());
					clientDevice.setTitle(device.getName());

					if (null != logger)
						logger.info(
								TAG,
								".retrievePairedClientDevices()[Internal]: Found already paired device: Name["
										+ clientDevice.getTitle() + "]; " + "Mac: [" + clientDevice.getText() + "]");

					pairedDevices.add(clientDevice);
				}
			}
		}

		return pairedDevices;

	}

	/**
	 * Resets to STATE_NONE from any state and drops both discovery lists. Because it also releases
	 * the adapter, connect and disconnect reuse it for teardown.
	 */
	@Override
	public synchronized void stopSearch() {

		if (null != logger)
			logger.info(TAG, ".stopSearch()");

		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
			if (null != logger)
				logger.info(TAG, ".stopSearch(): Cancel the current discovery process, if one already in progress!");

			bluetoothAdapter.cancelDiscovery();
		}

		releaseAdapter();
		pairedDevices = null;
		foundDevices = null;
		setState(ConnectionState.STATE_NONE);
	}

	@Override
	public synchronized boolean isConnected() {

		return state == ConnectionState.STATE_CONNECTED;
	}

	@Override
	public synchronized boolean isSearching() {

		return this.isDiscoveryActive();
	}

	/**
	 * The retry cycle is cancelled first so a queued retry message cannot reconnect after the user
	 * asked to disconnect.
	 */
	@Override
	public synchronized void disconnect() {

		if (null != logger)
			logger.info(TAG, ".disconnect()");

		// cancel any pending retry cycle
		cancelRetry();

		// A connection-side state ends with a USER_REQUEST notification, and a discovery state
		// ends the search. STATE_NONE only releases the adapter.
		if (this.isActive())
			disconnectDevice(DisconnectReason.USER_REQUEST);
		else if (this.isDiscoveryActive())
			stopSearch();

		releaseAdapter();
	}

	@Override
	public synchronized void send(ByteBuffer data) {

		if (null != logger)
			logger.info(TAG, ".send(...): data len:" + data.remaining());

		// Copies the bytes between position and limit through a duplicate, so the caller's buffer
		// position does not move. For example, position 2 and limit 10 send 8 bytes and leave
		// position at 2.
		if (getState() == ConnectionState.STATE_CONNECTED) {
			byte[] bytes = new byte[data.remaining()];
			data.duplicate().get(bytes);
			writeBytes(bytes);

		} else if (null != logger) {
			logger.warning(TAG, ".send(...): Trying to send without being connected");
		}
	}

	/**
	 * Returns the buffer object stored by onBufferReceived, or null before any data has arrived.
	 */
	@Override
	public synchronized ByteBuffer getReceivedBuffer() {

		return receivedBuffer;
	}

	/**
	 * Only saves the device's text field (its address). The new device is used the next time
	 * connectToStoredDevice runs.
	 */
	@Override
	public synchronized void setDevice(ClientDevice device) {

		if (null != logger)
			logger.info(TAG, new StringBuilder(".setDevice(...) - Name: [").append(device.getTitle())
					.append("]; Address: [").append(device.getText()).append("]; Stat: [")
					.append(device.isVisible() ? "Paired]" : "Unpaired]").toString());

		HudPreferences.saveAddress(context, device.getText());
	}

	@Override
	public boolean hasAddress() {
		return HudPreferences.hasAddress(context);
	}

	/**
	 * Called from the connection thread. The unlocked state check skips teardowns already under
	 * way, and the state is checked again under the lock. From STATE_CONNECTING or STATE_CONNECTED
	 * it returns to STATE_START_CONNECTING and queues a retry. The client hears LOST_CONNECTION in
	 * every state that passes the outer check.
	 */
	@Override
	public void onConnectionState(boolean available) {
		if (null != logger)
			logger.info(TAG, "ConnectedThread.Listener.connectionLost()");

		if (state != ConnectionState.STATE_DISCONNECTING && state != ConnectionState.STATE_NONE) {
			synchronized (AndroidBluetoothHardware.this) {// sync
				if (getState() == ConnectionState.STATE_CONNECTING || getState() == ConnectionState.STATE_CONNECTED) {
					setState(ConnectionState.STATE_START_CONNECTING);
					scheduleRetry();
				}

				notifyClient(DisconnectReason.CONNECTION_LOST);
			}// sync
		}
	}

	/**
	 * Stores the buffer before notifying, so a listener calling getReceivedBuffer inside onStatus
	 * sees this data.
	 */
	@Override
	public synchronized void onBufferReceived(ByteBuffer buffer) {
		if (null != notifier) {
			receivedBuffer = buffer;
			notifier.onStatus(HudEvent.DEVICE_DATA_AVAILABLE, ConnectionReason.UNKNOWN);
		}
	}

	/**
	 * Same retry path as onConnectionState, but STATE_NONE is not excluded. It reports
	 * CANNOT_CONNECT, which the client sees as CLIENT_DEVICE_NOT_AVAILABLE.
	 */
	@Override
	public void onConnectionFailed(boolean available) {
		if (null != logger)
			logger.info(TAG, "ConnectThread.Listener.connectionFailed()");

		if (state != ConnectionState.STATE_DISCONNECTING) {
			synchronized (AndroidBluetoothHardware.this) {// sync
				if (getState() == ConnectionState.STATE_CONNECTING || getState() == ConnectionState.STATE_CONNECTED) {
					setState(ConnectionState.STATE_START_CONNECTING);
					scheduleRetry();
				}

				notifyClient(DisconnectReason.CANNOT_CONNECT);
			}// sync
		}
	}

	/**
	 * A socket that arrives after a cancel, when the state is no longer STATE_CONNECTING, is
	 * ignored. connectThread is cleared first so the INTERNAL_USE teardown in startConnectedThread
	 * does not cancel the thread that produced this socket.
	 */
	@Override
	public synchronized void onConnectDone(BluetoothSocket bluetoothSocket, BluetoothDevice device) {

		if (null != logger)
			logger.info(TAG, "ConnectThread.Listener.doneConnecting(...)");

		if (state == ConnectionState.STATE_CONNECTING) {
			connectThread = null;
			startConnectedThread(bluetoothSocket, device);
		}
	}

	/**
	 * Gives zero during the first 30 minutes of a cycle. After that it gives retryCount squared in
	 * seconds, capped at RETRY_MAX_TIME_BETWEEN. For example, retryCount 5 gives 25000 ms, and 25
	 * gives 625000 ms, which is capped to 600000.
	 */
	private int getRetryDelay() {

		int result = 0;
		long retryInterval;

		if (System.currentTimeMillis() - retryStartTime > RETRY_INITIAL_LINEAR_DELAY_INTERVAL) {
			retryInterval = retryCount <= 0 ? 1 : retryCount;
			result = (int) Math.pow(retryInterval, 2) * 1000;
			if (result > RETRY_MAX_TIME_BETWEEN) {
				// delay is over maximum, it will remain at maximum
				result = RETRY_MAX_TIME_BETWEEN;
			}
		}
		return result;
	}

	/**
	 * Needs bluetoothAdapter and notifier set. With no stored address it ends in STATE_NONE and
	 * reports CLIENT_DEVICE_MISSING.
	 */
	private void connectToStoredDevice() {

		if (null != logger)
			logger.info(TAG, ".deviceConnect()");

		String address = HudPreferences.loadAddress(context);

		if (null != address) {

			// ensure disconnect before connect
			disconnectDevice(DisconnectReason.INTERNAL_USE);

			remoteDevice = bluetoothAdapter.getRemoteDevice(address);

			if (null != logger)
				logger.info(TAG, ".deviceConnect(): Connecting to: " + remoteDevice.toString() + "; Address: "
						+ address);

			this.connectThread = new ConnectThread(context, remoteDevice, this, logger);
			// A running discovery is cancelled because Android advises against connecting while
			// discovery is active.
			if (bluetoothAdapter.isDiscovering())
				bluetoothAdapter.cancelDiscovery();
			// Set before the thread starts, so a fast onConnectDone from the new thread already
			// finds STATE_CONNECTING.
			setState(ConnectionState.STATE_CONNECTING);
			this.connectThread.start();
		} else {
			if (null != logger)
				logger.warning(TAG, ".deviceConnect(): No stored device to connect!");
			setState(ConnectionState.STATE_NONE);
			notifier.onStatus(HudEvent.DEVICE_DISCONNECTED, ConnectionReason.CLIENT_DEVICE_MISSING);
		}
	}

	/**
	 * STATE_DISCONNECTING is set before the threads are cancelled, so failure callbacks they raise
	 * while dying are ignored by the outer checks. With INTERNAL_USE the state stays
	 * STATE_DISCONNECTING if threads existed, or unchanged if not. The caller sets the next state.
	 */
	private void disconnectDevice(DisconnectReason reason) {

		if (null != logger)
			logger.info(TAG, ".deviceDisconnect(" + reason.toString() + ")");

		ConnectionState oldState = getState();

		if (this.connectThread != null || this.connectedThread != null) {
			setState(ConnectionState.STATE_DISCONNECTING);

			if (this.connectThread != null) {

				if (null != logger)
					logger.info(TAG, ".deviceDisconnect(): Stop ConnectThread");

				this.connectThread.cancel();
				this.connectThread = null;
			}

			if (this.connectedThread != null) {

				if (null != logger)
					logger.info(TAG, ".deviceDisconnect(): Stop ConnectedThread");

				this.connectedThread.cancel();
				this.connectedThread = null;
			}
		}

		remoteDevice = null;

		// The client is told only if something was active, so disconnecting from STATE_NONE stays
		// silent.
		if (reason != DisconnectReason.INTERNAL_USE) {
			setState(ConnectionState.STATE_NONE);

			if (oldState != ConnectionState.STATE_NONE)
				notifyClient(reason);
		}
	}

	/**
	 * Handles the connection retry signal by connecting to the stored client device.
	 */
	public void handleConnectionRetry() {
		// Counts the attempt only after the initial window has passed, which makes the next
		// getRetryDelay larger. For example, count 1 becomes 2, and a failure then waits 4000 ms.
		// RetryHandler calls this, and so does the receiver when Bluetooth turns on while waiting
		// to connect.
		synchronized (AndroidBluetoothHardware.this) {
			if (retryCount > 0
					&& System.currentTimeMillis() - retryStartTime > RETRY_INITIAL_LINEAR_DELAY_INTERVAL)
				retryCount++;
			connectToStoredDevice();
		}
	}

	/**
	 * Calls the setTrust and setPairingConfirmation methods through reflection. The caller
	 * guarantees that device equals remoteDevice. Any exception yields false, and the caller
	 * ignores the result.
	 */
	private boolean confirmPairing(BluetoothDevice device) {

		boolean result = false;
		try {
			Method setTrustMethod = device.getClass().getMethod("setTrust", boolean.class);
			setTrustMethod.invoke(device, true);

			Method setPinMethod = remoteDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
			result = (Boolean) setPinMethod.invoke(remoteDevice, true);
		} catch (Exception ex) {
		}

		return result;
	}

	/**
	 * The searcher flag picks the receiver set: discovery broadcasts or bond-state changes.
	 * Adapter on/off changes are watched in both modes. It returns true when Bluetooth is enabled.
	 * It returns false after launching the system enable request and reporting NOT_ENABLED.
	 */
	private boolean initAdapter(boolean searcher) throws BluetoothUnavailableException,
			EnableRequestException {

		if (null != logger)
			logger.info(TAG, ".init()");

		// init bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// With no Bluetooth hardware it reports NOT_AVAILABLE and then throws, so callers only
		// need to return.
		if (bluetoothAdapter == null) {
			if (null != logger)
				logger.info(TAG, ".init(): Bluetooth device missing...?!");
			setState(ConnectionState.STATE_NONE);
			notifier.onStatus(HudEvent.DEVICE_DISCONNECTED, ConnectionReason.NOT_AVAILABLE);
			throw new BluetoothUnavailableException();
		}

		// register for bluetooth notifications
		if (null != logger)
			logger.info(
					TAG,
					new StringBuilder(".init(): Register for bluetooth notifications: [")
							.append(searcher ? "DISCOVERY" : "CONNECTED").append("]").toString());

		// A fresh receiver is made on every call. releaseAdapter removes it together with all its
		// filters.
		receiver = new NotificationReceiver(this);

		if (searcher) {
			context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
			context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		} else
			context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		boolean result = true;
		if (!bluetoothAdapter.isEnabled()) {
			if (null != logger)
				logger.info(TAG, ".init(): Bluetooth is not enabled. Request system to notify user...");

			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

			try {
				// Set before launching the request so the STATE_ON broadcast knows a connection is
				// waiting.
				setState(ConnectionState.STATE_WAITING_BLUETOOTH_STATE);
				context.startActivity(enableBtIntent);
			} catch (ActivityNotFoundException ex) {
				if (null != logger)
					logger.error(TAG, ".init(): Activate Bluetooth Intent exception:" + ex.getMessage());

				setState(ConnectionState.STATE_NONE);
				throw new EnableRequestException();
			}

			notifier.onStatus(HudEvent.DEVICE_DISCONNECTED, ConnectionReason.NOT_ENABLED);
			result = false;
		}

		return result;
	}

	/**
	 * Clearing the adapter makes the next connect or startSearch run initAdapter again. A second
	 * call only logs.
	 */
	private void releaseAdapter() {

		if (bluetoothAdapter != null) {
			if (null != logger)
				logger.info(TAG, ".term(): Unregistering from Bluetooth state notification");

			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}

			bluetoothAdapter = null;
		} else if (null != logger)
			logger.info(TAG, ".term(): Bluetooth is not initialized");
	}

	/**
	 * Needs an initialized adapter and notifier. The state is set to STATE_DISCOVERING before
	 * discovery starts, so the DISCOVERY_STARTED broadcast, which acts only from
	 * STATE_END_DISCOVERING, does not announce the start a second time.
	 */
	private void startDiscovery() {

		if (null != logger)
			logger.info(TAG, ".searchForClientDevices()[Internal]");

		if (bluetoothAdapter.isDiscovering()) {
			if (null != logger)
				logger.info(TAG, ".searchForClientDevices()[Internal]: Bluetooth device searching, cancel discovering!");
			bluetoothAdapter.cancelDiscovery();
		}

		setState(ConnectionState.STATE_DISCOVERING);
		notifier.onStatus(HudEvent.DEVICE_SEARCH_STATUS_CHANGED, ConnectionReason.STARTED);

		List<ClientDevice> dataBuffer = getDevices();

		// An empty snapshot is stored as null, so the finish handler has nothing to report.
		pairedDevices = dataBuffer.size() == 0 ? null : dataBuffer;
		foundDevices = new LinkedList<ClientDevice>();

		if (null != logger)
			logger.info(TAG, ".searchForClientDevices(): Start bluetooth client devices discovery");

		bluetoothAdapter.startDiscovery();
	}

	/**
	 * Only logs and assigns. Callers are responsible for any locking.
	 */
	private void setState(ConnectionState cs) {
		if (null != logger)
			logger.info(TAG, "State changed from [" + this.state + "] to -> [" + cs + "]");

		this.state = cs;
	}

	private ConnectionState getState() {
		return this.state;
	}

	/**
	 * On success it ends the retry cycle and reports DEVICE_CONNECTED. Any state other than
	 * STATE_CONNECTING or STATE_DISCONNECTING throws ConnectionStateException. In
	 * STATE_DISCONNECTING the socket is dropped silently.
	 */
	private void startConnectedThread(BluetoothSocket bluetoothSocket, BluetoothDevice device) {
		if (null != logger)
			logger.info(TAG, ".connected(...)");

		if (getState() == ConnectionState.STATE_CONNECTING) {
			cancelRetry();

			// ensure disconnect before connect
			disconnectDevice(DisconnectReason.INTERNAL_USE);

			remoteDevice = device;

			connectedThread = new ConnectionThread(bluetoothSocket, this, logger);
			setState(ConnectionState.STATE_CONNECTED);
			connectedThread.start();
			notifier.onStatus(HudEvent.DEVICE_CONNECTED, ConnectionReason.CLIENT_DEVICE_STORED);
		} else if (getState() != ConnectionState.STATE_DISCONNECTING)
			throw new ConnectionStateException("Current state: \"" + getState().toString() + "\"");
	}

	/**
	 * The connection thread is read under the monitor, then written through the local reference.
	 * An IOException is only logged. It neither changes the state nor reaches the caller.
	 */
	private void writeBytes(byte[] buffer) {
		if (null != logger)
			logger.info(TAG, ".write(...): Data len: [" + buffer.length + "]");

		ConnectionThread r;
		synchronized (this) {
			// Synchronize a copy of the ConnectedThread
			if (state != ConnectionState.STATE_CONNECTED) {
				if (null != logger)
					logger.warning(TAG, ".write(...): Ignore the write request, no client device connected");

				return;
			}
			r = connectedThread;
		}
		try {
			r.write(buffer);
		} catch (IOException ex) {
			if (null != logger)
				logger.warning(TAG, ".write(...): Exception: " + ex.getMessage());
		}
	}

	/**
	 * Every reported reason becomes DEVICE_DISCONNECTED. The mapping is CONNECTION_LOST to
	 * LOST_CONNECTION, CANNOT_CONNECT to CLIENT_DEVICE_NOT_AVAILABLE, and USER_REQUEST to
	 * USER_REQUEST. INTERNAL_USE, or a missing notifier, sends nothing.
	 */
	private void notifyClient(DisconnectReason reason) {
		if (null != logger)
			logger.info(TAG, ".notifyClient(" + reason.toString() + ")");

		if (reason != DisconnectReason.INTERNAL_USE && null != notifier) {
			HudEvent status = HudEvent.DEVICE_DISCONNECTED;
			ConnectionReason r = ConnectionReason.UNKNOWN;

			switch (reason) {
			case CONNECTION_LOST:
				r = ConnectionReason.LOST_CONNECTION;
				break;
			case CANNOT_CONNECT:
				r = ConnectionReason.CLIENT_DEVICE_NOT_AVAILABLE;
				break;
			case USER_REQUEST:
				r = ConnectionReason.USER_REQUEST;
				break;
			case INTERNAL_USE:
				return;
			default:
				if (null != logger)
					logger.error(TAG, ".notifyClient(...): Unhandled DisconnectReason" + reason.toString());
				break;
			}

			notifyStatus(status, r);

		}
	}

	/**
	 * Needs notifier to be non-null. notifyClient checks this before calling.
	 */
	private void notifyStatus(HudEvent status, ConnectionReason r) {
		if (null != logger)
			logger.info(TAG, new StringBuilder(".hardwareStatus(...)").append(" - Notify client: ")
					.append("Status[").append(status.toString()).append("]; Reason[").append(r.toString()).append("]")
					.toString());

		notifier.onStatus(status, r);
	}

	/**
	 * The new logger is announced through the old one, so installing the first logger logs
	 * nothing. Every logging call is guarded, so a null logger turns logging off.
	 */
	@Override
	public void setLogger(Logger logger) {
		if (null != this.logger)
			this.logger.info(TAG, ".setLogger(...): New logger registered. " + logger.getClass().getName()
					+ "; Android info: [" + "Release:" + Build.VERSION.RELEASE + "; SDK: " + Build.VERSION.SDK_INT
					+ "; Name: " + Build.MODEL + "]");

		this.logger = logger;
	}

	/**
	 * Starts the timer for the connection retry attempts. If the retry cycle is not active
	 * the cycle will be also enabled.
	 */
	private void scheduleRetry() {

		// Only the first failure of a cycle records the start time. Later failures keep it, so the
		// 30-minute window is measured from the first loss.
		if (retryCount <= 0) {
			if (null != logger)
				logger.info(TAG, ".enableRetryCycle(): Enable connection retry cycle!");

			this.retryStartTime = System.currentTimeMillis();
			this.retryCount = 1;
		}

		int delay = getRetryDelay();

		if (null != logger)
			logger.info(TAG, ".enableRetryCycle(): Enqueue \"Connection Retry Message\" after: " + delay + " ms; ["
					+ ((System.currentTimeMillis() - retryStartTime) / 1000.0) + "] seconds");

		// What 0 is the only message kind. A zero delay inside the window means the retry runs on
		// the next pass of the looper.
		retryHandler.sendEmptyMessageDelayed(0 /* empty message */, delay);
	}

	/**
	 * Cancels the retry cycle. The interrupted connection will not continue.
	 */
	private void cancelRetry() {
		if (null != logger)
			logger.info(TAG, ".cancelRetryCycle(): Stop \"Connection Retry Message\"! Connection retry duration: ["
					+ ((System.currentTimeMillis() - retryStartTime) / 1000.0) + "] seconds");
		// Resetting both fields makes the next failure start a new cycle with a fresh window.
		retryCount = 0;
		retryStartTime = 0;

		retryHandler.removeMessages(0);
	}

	/**
	 * Covers the connection-side states. STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH is excluded
	 * because it belongs to discovery.
	 */
	private boolean isActive() {

		return state == ConnectionState.STATE_START_CONNECTING
				|| state == ConnectionState.STATE_WAITING_BLUETOOTH_STATE
				|| state == ConnectionState.STATE_CONNECTING
				|| state == ConnectionState.STATE_CONNECTED
				|| state == ConnectionState.STATE_DISCONNECTING;
	}

	/**
	 * STATE_END_DISCOVERING counts as active, so stopSearch and disconnect still clean up after
	 * discovery has finished.
	 */
	private boolean isDiscoveryActive() {

		return state == ConnectionState.STATE_START_DISCOVERING
				|| state == ConnectionState.STATE_DISCOVERING
				|| state == ConnectionState.STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH
				|| state == ConnectionState.STATE_END_DISCOVERING;
	}

	/**
	 * Returns the stored device address, or an empty string when none is saved.
	 */
	@Override
	public String toString() {

		String address = HudPreferences.loadAddress(context);

		return null != address ? address : "";
	}

	/**
	 * The weak reference keeps pending delayed messages from holding this object alive. If it has
	 * been collected, the message is dropped.
	 */
	private static class RetryHandler extends Handler {

		private final WeakReference<AndroidBluetoothHardware>	hardware;

		RetryHandler(AndroidBluetoothHardware conn) {
			hardware = new WeakReference<AndroidBluetoothHardware>(conn);
		}

		@Override
		public void handleMessage(Message msg) {
			AndroidBluetoothHardware bh = hardware.get();
			if (null != bh) {
				// The lock is reentrant, so handleConnectionRetry taking the same monitor again
				// does not block.
				synchronized (bh) {
					if (null != bh.logger)
						bh.logger
								.info(TAG,
										"ConnectionRetryHandler.handleMessage(...): Call .handleConnectionRetry()");

					bh.handleConnectionRetry();
				}
			}
		}
	}

	/**
	 * Connection path: NONE, START_CONNECTING, optionally WAITING_BLUETOOTH_STATE, then CONNECTING
	 * and CONNECTED. Discovery path: START_DISCOVERING, optionally
	 * WAITING_BLUETOOTH_STATE_FOR_SEARCH, then DISCOVERING and END_DISCOVERING.
	 */
	private enum ConnectionState {
		STATE_NONE,
		STATE_START_DISCOVERING,
		STATE_DISCOVERING,
		STATE_END_DISCOVERING,
		STATE_START_CONNECTING,
		STATE_WAITING_BLUETOOTH_STATE,
		STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH,
		STATE_CONNECTING,
		STATE_CONNECTED,
		STATE_DISCONNECTING
	}

	/**
	 * INTERNAL_USE means tear down without notifying the client and without returning to
	 * STATE_NONE.
	 */
	private enum DisconnectReason {
		USER_REQUEST,
		CANNOT_CONNECT,
		CONNECTION_LOST,
		INTERNAL_USE
	}

	/**
	 * Unchecked, and thrown only after initAdapter has already reported status. connect and
	 * startSearch catch it and return.
	 */
	private class BluetoothUnavailableException extends RuntimeException {
	}

	private class EnableRequestException extends RuntimeException {
	}

	/**
	 * One instance handles every registered action and dispatches on the intent action.
	 */
	private static class NotificationReceiver extends BroadcastReceiver {

		private final AndroidBluetoothHardware	parent;

		public NotificationReceiver(AndroidBluetoothHardware parent) {
			super();

			this.parent = parent;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (null != parent.logger)
				parent.logger.info(TAG, "BluetoothNotificationHandler.onReceive(...): Action:" + action);

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

				if (null != parent.logger)
					parent.logger.info(TAG, "Bluetooth state changed: " + state);

				switch (state) {
				// A connection-side state is torn down as CONNECTION_LOST, which notifies the
				// client. The state is then parked in STATE_WAITING_BLUETOOTH_STATE so STATE_ON
				// can resume. A pending retry is cancelled first, because its message would
				// otherwise reconnect with Bluetooth off.
				case BluetoothAdapter.STATE_OFF:
					synchronized (parent) {
						if (parent.getState() == ConnectionState.STATE_CONNECTING
								|| parent.getState() == ConnectionState.STATE_CONNECTED
								|| parent.getState() == ConnectionState.STATE_START_CONNECTING) {
							if (parent.getState() == ConnectionState.STATE_START_CONNECTING)
								parent.cancelRetry();

							parent.disconnectDevice(DisconnectReason.CONNECTION_LOST);
							parent.setState(ConnectionState.STATE_WAITING_BLUETOOTH_STATE);
						}
					}

					// Reported in every state, including when nothing was connected.
					parent.notifier.onStatus(HudEvent.DEVICE_STATUS_CHANGED, ConnectionReason.WAS_TURNED_OFF);
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					parent.notifier.onStatus(HudEvent.DEVICE_STATUS_CHANGED, ConnectionReason.IS_TURNING_OFF);
					break;
				case BluetoothAdapter.STATE_ON:
					parent.notifier.onStatus(HudEvent.DEVICE_STATUS_CHANGED, ConnectionReason.WAS_TURNED_ON);

					// Resumes whichever operation was waiting for Bluetooth: discovery, or the
					// connection through the retry path.
					if (parent.getState() == ConnectionState.STATE_WAITING_BLUETOOTH_STATE_FOR_SEARCH) {
						parent.startDiscovery();
					}
					else if (parent.getState() == ConnectionState.STATE_WAITING_BLUETOOTH_STATE) {
						parent.handleConnectionRetry();
					}
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					parent.notifier.onStatus(HudEvent.DEVICE_STATUS_CHANGED, ConnectionReason.IS_TURNING_ON);
					break;
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				// Repeat sightings are detected by comparing addresses without regard to case. A
				// first sighting fires onDeviceFound and is recorded, and later ones fire
				// onDeviceUpdated. For example, "AA:BB" is found, then "aa:bb" is an update.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (null != device) {
					if (null != parent.logger)
						parent.logger.info(
								TAG,
								new StringBuilder(
										"BluetoothNotificationHandler.onReceive(...): Found new device [N: ")
										.append(device.getName()).append("; M: ").append(device.getAddress())
										.append("; C: ")
										.append(device.getBluetoothClass() == null ? "null" : device.getBluetoothClass().toString()).append("; B: ")
										.append(device.getBondState()).append("]").toString());

					if (parent.isDiscoveryActive()) {

						String address = device.getAddress();

						if (null != address) {

							ClientDevice notification = new ClientDevice();

							// Discovered entries can be dismissed, unlike the bonded snapshot from
							// getDevices. A missing name becomes an empty title.
							notification.setDismissable(true);
							notification.setVisible(device.getBondState() == BluetoothDevice.BOND_BONDED);

							notification.setText(address);

							String title = device.getName();
							notification.setTitle(null != title ? title : "");

							String mac = address.toLowerCase();
							boolean notNotified = true;

							if (null != parent.foundDevices && parent.foundDevices.size() > 0)
								for (ClientDevice n : parent.foundDevices) {
									String nn = n.getText();
									if (null != nn && mac.compareToIgnoreCase(nn) == 0) {
										notNotified = false;
										break;
									}
								}

							if (notNotified) {
								parent.notifier.onDeviceFound(notification);

								if (null != parent.foundDevices)
									parent.foundDevices.add(notification);
							} else
								parent.notifier.onDeviceUpdated(notification);

							// A bonded device seen by discovery is dropped from the snapshot so
							// the finish handler does not report it a second time.
							if (null != parent.pairedDevices && parent.pairedDevices.size() > 0) {
								// remove the found device from the already paired devices if any
								try {
									Iterator<ClientDevice> it = parent.pairedDevices.iterator();

									while (it.hasNext()) {
										String mac2 = it.next().getText();

										if (null != mac2 && mac.compareToIgnoreCase(mac2) == 0)
											it.remove();
									}
								} catch (Exception e) {
									if (null != parent.logger)
										parent.logger
												.error(TAG,
														"BluetoothNotificationHandler.onReceive(...): Exception while checking for already paired devices: "
																+ e.getMessage());
								}
							}
						} else if (null != parent.logger)
							parent.logger.error(TAG,
									"BluetoothNotificationHandler.onReceive(...): The device reports null MAC address");
					}
				} else if (null != parent.logger)
					parent.logger.warning(TAG,
							"BluetoothNotificationHandler.onReceive(...): no device attached to parcelable: "
									+ BluetoothDevice.EXTRA_DEVICE.toString());

			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

				// A discovery start seen after a finished one returns to STATE_DISCOVERING and
				// tells the client again. The start triggered by startDiscovery finds
				// STATE_DISCOVERING and is ignored.
				if (parent.getState() == ConnectionState.STATE_END_DISCOVERING) {
					parent.setState(ConnectionState.STATE_DISCOVERING);
					parent.notifier.onStatus(HudEvent.DEVICE_SEARCH_STATUS_CHANGED, ConnectionReason.STARTED);
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

				// Get rid of any local buffering
				if (null != parent.pairedDevices) {
					// notify remaining already paired devices that were not discovered
					if (parent.pairedDevices.size() > 0)
						for (ClientDevice d : parent.pairedDevices)
							parent.notifier.onDeviceFound(d);

					// Bonded devices that discovery never saw are still reported once, then the
					// snapshot is dropped.
					parent.pairedDevices.clear();
					parent.pairedDevices = null;
				}

				// STATE_END_DISCOVERING is also a state connect accepts, so a client can connect
				// right after a search ends.
				if (parent.isDiscoveryActive())
					parent.setState(ConnectionState.STATE_END_DISCOVERING);

				parent.notifier.onStatus(HudEvent.DEVICE_SEARCH_STATUS_CHANGED, ConnectionReason.ENDED);

			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Only bonding with the device being connected is handled. On BOND_BONDING the
				// pairing is confirmed, and other bond states are ignored.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (null != device && null != parent.remoteDevice && device.equals(parent.remoteDevice)) {
					int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

					switch (bondState) {
					case BluetoothDevice.BOND_BONDING:
						parent.confirmPairing(device);
						break;
					}
				}
			}
		}
	}

}
