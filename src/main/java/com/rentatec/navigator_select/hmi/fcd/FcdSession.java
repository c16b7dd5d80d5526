/*
 * Keeps one process-wide session that, once started, registers as the kernel GPS receiver's
 * position listener. Each usable position is appended as waypoint text to a buffer and counted in
 * the preferences. Every tenth one schedules an upload on the main thread, and stopping uploads
 * whatever is left. The buffer, the counter and the running flag are shared between the kernel's
 * thread and the main thread, so every method that touches them is synchronized on the instance;
 * setFcdInfo must be called before start, which does nothing without it.
 */
package com.rentatec.navigator_select.hmi.fcd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.chromium.ChromiumBindingConnection;
import com.rentatec.navigator_select.hmi.chromium.ChromiumListener;
import com.rentatec.navigator_select.hmi.chromium.ChromiumServiceConnection;
import com.rentatec.navigator_select.hmi.compression.DeflateCompressor;
import com.rentatec.navigator_select.util.configFile.FcdInfo;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_ISpeedCamera;

import java.io.IOException;
import java.util.Locale;

/**
 * The floating-car-data session: while it runs, the app contributes its anonymous positions to
 * the traffic service, as the config file's FcdInfo says. It collects the kernel's GPS positions
 * as waypoints ("latitude,longitude,speed,course,seconds" separated by ";") and sends each
 * UPLOAD_WAYPOINTS of them, deflated and Base64-coded, to the server (command "fcd").
 */
public class FcdSession implements NK_IPositionListener {

    /**
     * Waypoints per upload; upload resets the counter, so a new upload is posted each time it
     * reaches this number again.
     */
    static final int UPLOAD_WAYPOINTS = 10;

    /**
     * Created on the first getInstance and kept for the process; after that, getInstance ignores
     * its context argument, and only setContext replaces the context.
     */
    private static FcdSession instance;

    private Context context;
    private FcdPreferences preferences;
    private FcdInfo fcdInfo;
    /**
     * True between start and stop; positions arriving outside that span are dropped.
     */
    private boolean running;
    private NK_INaviKernel kernel;
    private final StringBuilder waypoints = new StringBuilder();
    /**
     * Waypoints now in the buffer, unlike the total in the preferences, which keeps counting
     * across uploads.
     */
    private int collected;

    private FcdSession(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized FcdSession getInstance(Context context) {
        if (instance == null) {
            instance = new FcdSession(context);
        }
        return instance;
    }

    public void setPreferences(FcdPreferences preferences) {
        this.preferences = preferences;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setFcdInfo(FcdInfo fcdInfo) {
        this.fcdInfo = fcdInfo;
    }

    public synchronized void start() {
        // A second start while running does nothing; without FcdInfo the session is not started.
        if (!running && fcdInfo != null) {
            running = true;
            preferences().setSessionStarted(true);
            kernel = NaviApp.instance().getKernel();
            // With no kernel, the session counts as running but receives no positions until it is
            // stopped and started again.
            if (kernel != null) {
                kernel.getGpsReceiver().attachListener(this);
            }
        }
    }

    /** Ends the session; clear also forgets that one was started. */
    public synchronized void stop(boolean clear) {
        // Cleared first, so any position still arriving is dropped by positionUpdated's check.
        running = false;
        if (kernel != null) {
            kernel.getGpsReceiver().detachListener(this);
            kernel = null;
        }
        // Whatever was collected goes out now, even fewer than UPLOAD_WAYPOINTS.
        upload();
        // Without clear, the started flag stays set, so FcdPreferences.canStartSession keeps
        // returning false.
        if (clear) {
            preferences().setSessionStarted(false);
        }
    }

    private FcdPreferences preferences() {
        // Created lazily from the stored context when setPreferences was never called.
        if (preferences == null) {
            preferences = new FcdPreferences(context);
        }
        return preferences;
    }

    @Override
    public synchronized void positionUpdated(NK_IPosition position) {
        // A negative HDOP or missing coordinates mean the position is skipped.
        if (!running || position.getHdop() < 0 || position.getCoordinates() == null) {
            return;
        }
        // One waypoint holds latitude and longitude with five decimals, speed as an integer (0
        // when unknown), course rounded to a whole number and the current time in whole seconds,
        // e.g. "48.13700,11.57500,50,270," followed by the seconds.
        waypoints.append(waypoints.length() > 0 ? ";" : "").append(String.format(Locale.US, "%.5f,%.5f,%d,%.0f,%d",
                position.getCoordinates().getLatitude(), position.getCoordinates().getLongitude(),
                position.getSpeed() != null ? position.getSpeed().getValue() : 0, position.getCourse(),
                System.currentTimeMillis() / 1000));
        // The stored count grows with every waypoint and is not reset here.
        preferences().addWaypoint();
        // Only the tenth position posts an upload; positions that arrive before the post runs are
        // sent with it.
        if (++collected == UPLOAD_WAYPOINTS) {
            // positions come on the kernel's thread; the server is bound from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
    }

    /** Sends the waypoints collected so far; the server's answer is only logged. */
    private synchronized void upload() {
        // With nothing collected, for instance right after a previous upload, nothing is sent.
        if (collected == 0) {
            return;
        }
        String data;
        try {
            // The whole buffer is deflated and coded on one line (NO_WRAP), so it fits in a single
            // request parameter.
            data = Base64.encodeToString(DeflateCompressor.compress(waypoints.toString()), Base64.NO_WRAP);
        } catch (IOException e) {
            Log.e("FcdSession", "waypoints not packed", e);
            // On failure the buffer and counter are kept, so these waypoints go out with the next
            // upload.
            return;
        }
        // Copied before the reset, because the request reports how many waypoints were packed.
        int count = collected;
        waypoints.setLength(0);
        collected = 0;
        // The request is sent once; nothing is retried or restored when the server refuses it.
        new ChromiumBindingConnection(ChromiumListener.ChromiumQuery.FCD, ChromiumListener.ChromiumKind.POST,
                new ChromiumListener() {
                    @Override
                    public void onRequestFinished(ChromiumServiceConnection connection) {
                        Log.d("FcdSession", "waypoints sent: " + connection.getStatus() + " " + connection.getResult());
                    }
                }).addParameter("count", String.valueOf(count))
                .addParameter("implementation", String.valueOf(fcdInfo.getFcdImplementation()))
                .addParameter("version", String.valueOf(FcdInfo.version)).addParameter("data", data).bind(context);
    }

    /**
     * The session uses only positions; curve events are ignored.
     */
    @Override
    public void curveDetected(NK_ICurveInfo info) {
    }

    /**
     * Speed camera events are ignored as well.
     */
    @Override
    public void speedCameraDetected(NK_ISpeedCamera camera) {
    }

    @Override
    public boolean synchronize(int value) {
        // Answers false for every value.
        return false;
    }
}
