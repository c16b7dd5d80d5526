/*
 * Carries the BluetoothHardware operations over one TCP connection: setDevice parses a "host:port"
 * address, connect starts a ConnectionThread that opens the socket, and send writes bytes on the
 * caller's thread. The thread reads what the peer sends into receivedBuffer and raises
 * DEVICE_DATA_AVAILABLE through the listener, which can then call getReceivedBuffer. The volatile
 * state field and the closeRequested flag, guarded by stateLock, are shared between callers and
 * that thread. disconnect sets closeRequested and closes the streams and socket, which ends the
 * blocking read, so the thread reports USER_REQUEST and exits. The search methods do nothing,
 * since the address comes only from setDevice.
 */
package com.garmin.firmware;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.Logger;
import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.exception.CommandException;
import com.garmin.bluetooth.exception.ConnectionStateException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Implements BluetoothHardware over a plain TCP socket to the host and port parsed in setDevice.
 * A background ConnectionThread opens the socket and hands on what the peer sends.
 */
public class NetworkHdwInterface implements BluetoothHardware {

    private ConnectionThread connectionThread;
    private ConnectionListener listener;
    /**
     * Written by both the caller's thread and ConnectionThread; volatile so each sees the other's
     * last write without taking a lock.
     */
    private volatile ConnectionState state;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    private Socket socket;
    private String host;
    /**
     * Guards only closeRequested, which closeSocket sets on the caller's thread and
     * ConnectionThread reads in its finally blocks.
     */
    private Object stateLock;
    private Logger logger;
    /**
     * True from closeSocket until the next ConnectionThread run clears it; it decides whether the
     * end of the read loop is reported as USER_REQUEST or as a lost connection.
     */
    private boolean closeRequested;
    private int port;
    /**
     * Wraps the thread's read array with position 0 and limit equal to the count read; the same
     * array is refilled by the next read, so a listener has to use the bytes during its
     * DEVICE_DATA_AVAILABLE callback.
     */
    private ByteBuffer receivedBuffer;

    /**
     * connect accepts only STATE_NONE, and ConnectionThread decides from STATE_CONNECTED whether
     * to open a socket, keep reading or try a reconnect.
     */
    private enum ConnectionState {
        STATE_NONE,
        STATE_START_CONNECTING,
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_DISCONNECTING
    }

    /**
     * Internal cause of a disconnect, mapped by notifyClient to a listener ConnectionReason;
     * INTERNAL_USE is not forwarded.
     */
    public enum DisconnectReason {
        USER_REQUEST,
        CANNOT_CONNECT,
        CONNECTION_LOST,
        INTERNAL_USE
    }


    public NetworkHdwInterface() {
        this.host = "";
        this.port = 0;
        this.closeRequested = false;
        this.stateLock = new Object();
        this.connectionThread = null;

        this.setState(ConnectionState.STATE_NONE);
    }

    @Override
    public synchronized void connect(ConnectionListener listener) throws CommandException {
        // One connection at a time: any other state, including STATE_DISCONNECTING left after a
        // reconnect attempt, makes this call throw until disconnect resets the state to
        // STATE_NONE.
        if (this.getState() != ConnectionState.STATE_NONE)
            throw new ConnectionStateException("Cannot execute connect(...): Expected STATE_NONE for bluetooth connection state, current:  \"" + this.getState().toString() + "\"");

        // Set before the thread starts, so a second connect, serialized by synchronized, already
        // sees a state other than STATE_NONE.
        this.setState(ConnectionState.STATE_START_CONNECTING);
        this.listener = listener;
        this.connectionThread = new ConnectionThread();
        this.connectionThread.start();
    }

    @Override
    public void startSearch(ConnectionListener connectionListener) {
    }

    @Override
    public List<ClientDevice> getDevices() {
        // No devices are discovered here; callers get null, not an empty list.
        return null;
    }

    @Override
    public void stopSearch() {
    }

    @Override
    public synchronized boolean isConnected() {
        return getState() == ConnectionState.STATE_CONNECTED;
    }

    @Override
    public boolean isSearching() {
        return false;
    }

    @Override
    public synchronized void disconnect() {
        // closeSocket sets closeRequested before closing, so the reading thread's blocked read
        // fails and its finally reports USER_REQUEST and exits instead of waiting to reconnect.
        this.closeSocket();
        this.setState(ConnectionState.STATE_NONE);
    }

    @Override
    public synchronized void send(ByteBuffer buffer) {
        // When not connected the data is dropped with only a debug log; no exception reaches the
        // caller, and a write failure is likewise only logged.
        if (getState() != ConnectionState.STATE_CONNECTED) {
            if (this.logger != null)
                logger.debug("NetworkHdwInterface", "send(...) - Trying to send without being connected");

            return;
        }

        // Copies through a duplicate, so the caller's buffer keeps its position and limit; only
        // the bytes between position and limit are sent.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        if (this.logger != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is logged as two upper-case hex digits and a space, e.g. bytes 0x10
                // 0x03 give "10 03 ".
                sb.append(String.format("%02X ", b));
            }
            logger.debug("NetworkHdwInterface", "send [" + sb.toString() + "]");
        }

        try {
            this.outputStream.write(bytes);
            // The stream is buffered, so flush is what puts the bytes on the socket; TCP_NODELAY
            // from openSocket then sends them without Nagle delay.
            this.outputStream.flush();
        } catch (IOException ex) {
            if (this.logger != null)
                logger.warning("NetworkHdwInterface", "Failed to write bytes: " + ex.getMessage());
        }
    }

    @Override
    public ByteBuffer getReceivedBuffer() {
        return receivedBuffer;
    }

    @Override
    public void setDevice(ClientDevice device) {
        if (this.logger != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("setDevice(...) - ");
            sb.append("Name: [").append(device.getTitle()).append("]; ");
            sb.append("Address: [").append(device.getText()).append("]; ");
            sb.append("Stat: [").append((device.isVisible() ? "Paired]" : "Unpaired]"));
            logger.debug("NetworkHdwInterface", sb.toString());
        }

        // The address has the form "host:port"
        String fullUri = device.getText();
        // Splits at the last colon, e.g. "localhost:5000" gives host "localhost" and port 5000.
        // With no colon, or one at index 0, host and port keep their earlier values; a non-numeric
        // port such as in "host:" makes parseInt throw NumberFormatException.
        int lastIndex = fullUri.lastIndexOf(":");
        if (lastIndex > 0) {
            String strPort = fullUri.substring(lastIndex + 1, fullUri.length());
            host = fullUri.substring(0, lastIndex);
            port = Integer.parseInt(strPort);
        }
    }

    @Override
    public boolean hasAddress() {
        // With the constructor defaults this is false until setDevice has parsed a usable
        // address.
        return this.host != null && this.host.length() > 0 && this.port > 0;
    }

    @Override
    public void setLogger(Logger logger) {
        this.logger = logger;
    }


    private void openSocket() throws UnknownHostException, IOException {
        // Set first so that, if the Socket constructor throws, the thread sees a state other than
        // CONNECTED and skips the reconnect wait.
        setState(ConnectionState.STATE_START_CONNECTING);

        // A socket left from a lost connection is closed before reconnecting; a failure to close
        // it is ignored.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                // the old socket is discarded either way
            }
        }

        // Blocks ConnectionThread until the TCP connect succeeds or throws, with
        // UnknownHostException for a host that cannot be resolved.
        socket = new Socket(host, port);
        socket.setTcpNoDelay(true);

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(socket.getOutputStream());
        outputStream = new DataOutputStream(bufferedOutputStream);

        BufferedInputStream bufferedInputStream = new BufferedInputStream(socket.getInputStream());
        inputStream = new DataInputStream(bufferedInputStream);

        // STATE_CONNECTED, which send checks before writing, is set only after both streams exist.
        setState(ConnectionState.STATE_CONNECTED);
    }

    private void closeSocket() {
        try {
            // Set before closing so the thread, whose read fails once the socket closes, treats
            // the exit as a user request.
            setCloseRequested(true);

            if (outputStream != null)
                outputStream.close();

            if (inputStream != null)
                inputStream.close();

            if (socket != null)
                socket.close();


        } catch (IOException ex) {
            if (this.logger != null)
                logger.error("NetworkHdwInterface", "Failed to close connected socket");
        } finally {
            if (this.connectionThread != null) {
                // interrupt cuts the thread's 30 s reconnect wait short; join then waits at most
                // 1000 ms, and connectionThread stays set if that wait is itself interrupted.
                this.connectionThread.interrupt();
                try {
                    this.connectionThread.join(1000);
                    connectionThread = null;
                } catch (InterruptedException i) {
                    // do nothing
                }
            }

            outputStream = null;
            inputStream = null;
            socket = null;
            // Runs in the finally block, so the state returns to STATE_NONE even when closing a
            // stream failed.
            setState(ConnectionState.STATE_NONE);
        }
    }

    private boolean isCloseRequested() {
        synchronized (this.stateLock) {
            return this.closeRequested;
        }
    }

    private void setCloseRequested(boolean value) {
        synchronized (this.stateLock) {
            this.closeRequested = value;
        }
    }

    private void setState(ConnectionState state) {
        if (this.logger != null)
            logger.debug("NetworkHdwInterface", "State changed from [" + this.state + "] to -> [" + state + "]");

        this.state = state;
    }

    private ConnectionState getState() {
        return this.state;
    }

    /**
     * Calls the listener on the current thread, which for connect and data events is
     * ConnectionThread; nothing happens if connect has not stored a listener.
     */
    private void notifyListener(ConnectionListener.HudEvent status, ConnectionListener.ConnectionReason reason) {
        if (this.logger != null)
            logger.error("NetworkHdwInterface", "hardwareStatus(...) - Notify client: Status[" + status.toString() + "]; Reason[" + reason.toString() + "]");

        if (this.listener != null)
            listener.onStatus(status, reason);
    }

    private void notifyClient(NetworkHdwInterface.DisconnectReason disconnectReason) {
        if (this.logger != null) {
            logger.debug("NetworkHdwInterface", "notifyClient(" + disconnectReason.toString() + ")");
        }

        if (disconnectReason == NetworkHdwInterface.DisconnectReason.INTERNAL_USE)
            return;

        if (this.listener == null)
            return;

        // Every reported disconnect uses DEVICE_DISCONNECTED; only the reason varies, and UNKNOWN
        // stays for a value the switch does not map.
        ConnectionListener.HudEvent status = ConnectionListener.HudEvent.DEVICE_DISCONNECTED;
        ConnectionListener.ConnectionReason reason = ConnectionListener.ConnectionReason.UNKNOWN;

        switch (disconnectReason) {
            case USER_REQUEST:
                reason = ConnectionListener.ConnectionReason.USER_REQUEST;
                break;

            case CANNOT_CONNECT:
                reason = ConnectionListener.ConnectionReason.CLIENT_DEVICE_MISSING;
                break;

            case CONNECTION_LOST:
                reason = ConnectionListener.ConnectionReason.LOST_CONNECTION;
                break;

            default:
                if (this.logger != null)
                    logger.error("NetworkHdwInterface", "notifyClient(...): Unhandled DisconnectReason");
                break;
        }

        notifyListener(status, reason);
    }


    /**
     * Connects once, then blocks reading. Each chunk read is raised as DEVICE_DATA_AVAILABLE; end
     * of stream or a read error ends the reading.
     */
    private class ConnectionThread extends Thread {
        @Override
        public void run() {
            // Stays null unless a reconnect was attempted, after which it is STATE_DISCONNECTING;
            // it becomes the final state when the thread ends without a close request.
            ConnectionState iopNextState = null;

            // Cleared at the start of each run so a close from an earlier connection does not end
            // this one at once.
            setCloseRequested(false);

            if (logger != null)
                logger.debug("NetworkHdwInterface", "Started NetworkHwdThread");

            boolean quit = false;
            while (!quit) {

                try {
                    // A socket is opened only on the first pass; after a successful reconnect the
                    // state is already CONNECTED and the loop goes straight back to reading.
                    if (NetworkHdwInterface.this.getState() != ConnectionState.STATE_CONNECTED) {
                        openSocket();
                        notifyListener(ConnectionListener.HudEvent.DEVICE_CONNECTED, ConnectionListener.ConnectionReason.USER_REQUEST);
                    }

                    // read() returns -1 once the peer has closed the connection
                    byte[] chunk = new byte[256];
                    while (socket.isConnected()) {
                        int count = inputStream.read(chunk);
                        if (count < 0)
                            break;
                        // A read of, say, 5 bytes is exposed as a buffer with position 0 and limit
                        // 5 before the listener is told.
                        receivedBuffer = ByteBuffer.wrap(chunk, 0, count);
                        notifyListener(ConnectionListener.HudEvent.DEVICE_DATA_AVAILABLE, ConnectionListener.ConnectionReason.UNKNOWN);
                    }

                } catch (IOException ex) {
                    if (logger != null)
                        logger.debug("NetworkHdwInterface", "Failed to connect: " + ex.getMessage());

                } finally {

                    // After a close request the end is reported as USER_REQUEST and the thread
                    // stops without touching the state, which closeSocket resets.
                    if (isCloseRequested()) {
                        notifyClient(NetworkHdwInterface.DisconnectReason.USER_REQUEST);
                        quit = true;

                    } else {
                        // Stays set unless the reconnect attempt succeeds
                        boolean notify = true;

                        // A reconnect is tried only after a failure while connected; a failure of
                        // the first connect leaves STATE_START_CONNECTING and goes straight to the
                        // CONNECTION_LOST report.
                        if (NetworkHdwInterface.this.getState() != ConnectionState.STATE_DISCONNECTING && (NetworkHdwInterface.this.getState() == ConnectionState.STATE_CONNECTING || NetworkHdwInterface.this.getState() == ConnectionState.STATE_CONNECTED)) {

                            if (logger != null)
                                logger.debug("NetworkHdwInterface", "Queue connection retry message after:30000 ms");

                            try {
                                // The 30 s wait runs before the reconnect attempt.
                                Thread.sleep(30000L);
                            } catch (InterruptedException e) {
                                // ignored, the wait simply ends early
                            }

                            try {
                                // Checked again because disconnect may have come during the wait;
                                // then no reconnect is made, notify stays true and the exit is
                                // reported as CONNECTION_LOST.
                                if (!isCloseRequested()) {
                                    openSocket();
                                    notifyListener(ConnectionListener.HudEvent.DEVICE_CONNECTED, ConnectionListener.ConnectionReason.RETRY_LOGIC);
                                    notify = false;
                                }

                            } catch (UnknownHostException ioex) {
                                if (logger != null)
                                    logger.debug("NetworkHdwInterface", "Unknown host: " + ioex.getMessage());

                            } catch (IOException ex) {
                                if (logger != null)
                                    logger.debug("NetworkHdwInterface", "Failed to connect: " + ex.getMessage());

                            } catch (Throwable ex) {
                                // Any other failure also counts as a failed reconnect

                            } finally {
                                // Set whether or not the reconnect worked; if a later failure ends
                                // the thread, this is the state left behind.
                                iopNextState = ConnectionState.STATE_DISCONNECTING;
                            }
                        }

                        if (notify)
                            notifyClient(NetworkHdwInterface.DisconnectReason.CONNECTION_LOST);

                        // A successful reconnect keeps the loop running on the new socket;
                        // otherwise the thread ends after the CONNECTION_LOST report.
                        quit = notify;
                    }
                }
            }

            // With a close request pending, the final state is left to closeSocket.
            if (!isCloseRequested()) {
                if (iopNextState == null) {
                    iopNextState = ConnectionState.STATE_NONE;
                }

                setState(iopNextState);
            }
        }
    }


}
