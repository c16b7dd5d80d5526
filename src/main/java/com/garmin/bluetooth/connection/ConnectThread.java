package com.garmin.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.garmin.bluetooth.api.Logger;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens the serial port (SPP) socket to the HUD on its own thread, since connect blocks, and
 * hands the connected socket to the listener. cancel closes the socket, which ends a pending
 * connect.
 */
public class ConnectThread extends Thread {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothDevice device;
	private final ConnectThreadListener listener;
	private final Logger logger;
	private BluetoothSocket socket;
	private volatile boolean cancelled = false;

	public interface ConnectThreadListener {
		void onConnectionFailed(boolean available);
		void onConnectDone(BluetoothSocket socket, BluetoothDevice device);
	}

	public ConnectThread(Context context, BluetoothDevice device, ConnectThreadListener listener, Logger logger) {
		this.device = device;
		this.listener = listener;
		this.logger = logger;
	}

	public void run() {
		setName("ConnectThread");
		try {
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
		} catch (IOException e) {
			if (null != logger) logger.info("ConnectThread", ".run(): connect failed: " + e.getMessage());
			close();
			if (!cancelled) listener.onConnectionFailed(false);
			return;
		}
		if (!cancelled) listener.onConnectDone(socket, device);
	}

	public void cancel() {
		cancelled = true;
		close();
	}

	private void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			if (null != logger) logger.warning("ConnectThread", ".close(): " + e.getMessage());
		}
	}
}
