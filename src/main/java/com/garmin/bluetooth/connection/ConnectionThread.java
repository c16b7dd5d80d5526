/*
 * Runs a read loop over a Bluetooth socket's input stream and passes each chunk to a listener,
 * while write sends bytes on the output stream. run and cancel share the closing and cancelled
 * flags under lock. At shutdown, whichever side sets closing first closes the streams and socket,
 * and only run's side calls onConnectionState. Bytes the listener leaves unread stay at the front
 * of the 30-byte buffer, and the next read appends to them.
 */
package com.garmin.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.garmin.bluetooth.api.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Reads from a Bluetooth socket on its own thread and hands each received chunk to the listener.
 * cancel stops it from another thread.
 */
public class ConnectionThread extends Thread {
	
	private Logger logger = null;
	
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private ConnectionListener listener;
	/**
	 * Guarded by lock; true while the listener callback runs and once run's exit or cancel has
	 * taken over shutdown.
	 */
	private boolean closing=false;

	private Object lock = new Object();
	
	private final int bufferSize = 30;
	
	/**
	 * Set by cancel and checked after the listener returns, so the loop ends instead of reading
	 * again.
	 */
	private boolean cancelled = false;

	public interface ConnectionListener{
		void onBufferReceived(ByteBuffer buffer);
		void onConnectionState(boolean state);
	}
	
	public ConnectionThread(BluetoothSocket socket, ConnectionListener listener, Logger logger) {
		if (null != logger) logger.info("ConnectedThread", "created ConnectedThread");
		this.logger=logger;
		this.socket = socket;
		this.listener = listener;
		// If a stream getter throws, the streams not yet fetched stay null; a null input stream
		// makes run skip the read loop and go straight to shutdown.
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();

		} catch (IOException e) {
			if (null != logger) logger.error("ConnectedThread", "ConnectedThread(): Failed to create output socket. Exception: "+ e.getMessage());
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	public void run() {
		setName("ConnectedThread");
		setClosing(false);
		
		if (null != logger) logger.info("ConnectedThread", ".run(): BEGIN ConnectedThread");
		
		int bytesRead;
		ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

		while (inputStream != null) {
			try {
				// keep reading until at least one byte arrived
				do {
					// Reads into the backing array after any bytes kept from the last round; when
					// the listener leaves the buffer full, remaining is 0, read returns 0 and the
					// check below ends the loop.
					bytesRead = inputStream.read(buffer.array(), buffer.position(), buffer.remaining());
				} while (bytesRead == 0 && buffer.hasRemaining());
			} catch (IOException e) {
				if (isClosing()) {
					if (null != logger) logger.info("ConnectedThread", ".run(): READ stream disconnected; Exception: "+e.getMessage());
				} else {
					if (null != logger) logger.error("ConnectedThread", ".run(): READ stream disconnected; Exception: "+e.getMessage());
				}
				break;
			}
			if (bytesRead <= 0) {
				break;
			}
			try {
				buffer.position(buffer.position() + bytesRead);
				buffer.flip();
				if (null != logger) logger.info("ConnectedThread", ".run(): Received, size:["+buffer.limit()+"]");
				
				// Closing stays set while the callback runs, so a cancel made meanwhile skips
				// join. That includes a call from inside the callback, where join would wait on
				// this same thread.
				synchronized(lock) {
                    // Closing already set here means cancel got in first and has closed the
                    // streams.
                    if (isClosing()) {
                        break;
                    }
                    setClosing(true);
                    // Cleared here so that only a cancel made during this callback ends the loop.
                    cancelled = false;
                }
				listener.onBufferReceived(buffer);
				setClosing(false);
				
				if(!cancelled) {
					// compact moves the bytes the listener did not consume to the front, so
					// partial data carries over to the next read.
					buffer.compact();
					buffer.limit(buffer.capacity());
				}
				else {
					break;
				}
			} catch (java.lang.Throwable t) {
				setClosing(false);
				if (null != logger) logger.info("ConnectedThread", ".run(): Failed while consumming the buffer: "+t.getMessage());				
			}
		}

		boolean alreadyClosing;
		// Only the side that sets closing here reports the state and closes the streams. If
		// cancel set it first, it has already closed them.
		synchronized(lock) {
			alreadyClosing = isClosing();
			if (!alreadyClosing) {
				setClosing(true);
			}
		}

		if (!alreadyClosing) {
			// Called with true whenever run claims shutdown here, which includes a cancel made
			// during a callback, because closing is cleared when the callback returns.
			listener.onConnectionState(true);
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				socket.close();
			} catch (IOException e) {
				if (null != logger) logger.warning("ConnectedThread", ".run(): Failed to close connected socket");
			}
		}
	}

	public void write(byte[] buffer) throws IOException {
		if (null != logger) logger.info("ConnectedThread", ".write(" + buffer.length + " bytes)");
		try {
			outputStream.write(buffer);

		} catch (IOException e) {
			if (null != logger) logger.error("ConnectedThread", ".write(...): Write failed ....");
			throw e;					
		}
	}

	public void cancel() {
		if (null != logger) logger.info("ConnectedThread", ".cancel()");
		try {
			if (null != logger) logger.info("ConnectedThread", ".cancel(): interrupting thread");
			// Closing the socket below makes a blocked read fail; run then sees closing set, logs
			// at info level and leaves the closing to this method.
			interrupt();

			boolean alreadyClosing=false;
			synchronized(lock) {
				cancelled = true;
				alreadyClosing = isClosing();
				if (!alreadyClosing) {
					setClosing(true);
				}

				if (socket != null) {
					if (null != logger) logger.info("ConnectedThread", ".cancel(): closing streams and socket");
					inputStream.close();
					outputStream.close();
					socket.close();
				}
			}

			// When this call set closing it waits for run to finish, so once cancel returns no
			// callback is still running.
			if (alreadyClosing) {
				if (null != logger) logger.info("ConnectedThread", "cancel(): Thread is already dying, don't wait for it");
			} else {
				if (null != logger) logger.info("ConnectedThread", ".cancel(): waiting thread to die");
				join();					
			}
		} catch (InterruptedException e) {
			if (null != logger) logger.info("ConnectedThread", ".cancel(): Interrupted exception: "+e.getMessage());				
		} catch (IOException e) {
			if (null != logger) logger.warning("ConnectedThread", ".cancel(): IO Exception. Failed to close connected socket: "+e.getMessage());			
		} catch (Exception e) {
			if (null != logger) logger.error("ConnectedThread", ".cancel(): Runtime exception while closing the socket: "+e.getMessage());		
		}
	}

	/**
	 * The lock is reentrant, so these helpers also work inside the synchronized blocks in run and
	 * cancel.
	 */
	private boolean isClosing() {
		boolean ret = false;
		synchronized(lock) {
			ret = closing;
		}
		return ret;
	}

	private void setClosing(boolean isClosing) {
		synchronized(lock) {
			closing = isClosing;
		}
	}
}
