/*
 * Refreshes the live camera list on a timer. A daemon Timer runs once at start and then every
 * PERIOD; each run reads NaviApp's last coordinates and, if there are any, posts fetch to the main
 * thread. fetch asks the server for LIVE_SPEEDCAMS with lat, lon and radius, turns the
 * "lat,lon;lat,lon" answer into SafetyCamItems, stores them in NaviApp and asks the kernel to
 * redraw. start and stop share the timer field under the instance lock, so a second start is
 * ignored until stop has run.
 */
package com.rentatec.navigator_select.hmi.safetycams;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.chromium.ChromiumBindingConnection;
import com.rentatec.navigator_select.hmi.chromium.ChromiumListener;
import com.rentatec.navigator_select.hmi.chromium.ChromiumServiceConnection;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_INaviKernel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes the live safety cameras every few minutes while it runs: it asks the server for the
 * live (mobile) cameras within RADIUS metres of the position ("latitude,longitude" separated by
 * ";"), keeps them as NaviApp's speed cams, and the kernel redraws the map with the POI warner
 * data of its live category.
 */
public class SafetyCamUpdater {

    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes between runs; the first run has no delay.
     */
    static final long PERIOD = 5 * 60 * 1000L;
    /**
     * Sent as the string "20000" in the radius parameter.
     */
    static final int RADIUS = 20000;

    private final Context context;
    private final NK_INaviKernel kernel;
    /**
     * Null while stopped; only touched inside the synchronized start and stop.
     */
    private Timer timer;

    public SafetyCamUpdater(Context context, NK_INaviKernel kernel) {
        this.context = context;
        this.kernel = kernel;
    }

    public synchronized void start() {
        if (timer == null) {
            // A daemon thread, so the timer alone does not keep the process alive.
            timer = new Timer("SafetyCamUpdater", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SafetyCamLog.log("SafetyCamUpdater", "update, downloaded: "
                            + SafetyCamManager.getInstance(context).isDownloaded());
                    // Final so the posted Runnable can capture it; with no position yet the run is
                    // skipped and the next try comes one PERIOD later.
                    final NK_Coordinates position = NaviApp.instance().getLastCoordinates();
                    if (position != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fetch(position);
                            }
                        });
                    }
                }
            }, 0, PERIOD);
        }
    }

    private void fetch(NK_Coordinates position) {
        new ChromiumBindingConnection(ChromiumListener.ChromiumQuery.LIVE_SPEEDCAMS, ChromiumListener.ChromiumKind.GET,
                new ChromiumListener() {
                    @Override
                    public void onRequestFinished(ChromiumServiceConnection connection) {
                        SafetyCamLog.log("SafetyCamUpdater", "live cameras: " + connection.getStatus());
                        // Only status 100 is taken; any other status leaves NaviApp's cameras as
                        // they were.
                        if (connection.getStatus() != 100) {
                            return;
                        }
                        ArrayList<SafetyCamItem> cameras = new ArrayList<SafetyCamItem>();
                        // E.g. "48.1,11.5;48.2,11.6" gives two cameras; a part without exactly one
                        // comma is skipped. An empty result splits to one empty part, so an empty
                        // list replaces the cameras.
                        for (String camera : connection.getResult().split(";")) {
                            String[] point = camera.split(",");
                            if (point.length == 2) {
                                cameras.add(new SafetyCamItem(Float.parseFloat(point[0]), Float.parseFloat(point[1])));
                            }
                        }
                        NaviApp.instance().setSpeedCams(cameras);
                        // The cameras are stored even without a kernel; only the redraw is
                        // skipped.
                        if (kernel != null) {
                            kernel.getDrawingEngine().redraw();
                        }
                    }
                }).addParameter("lat", String.valueOf(position.getLatitude()))
                .addParameter("lon", String.valueOf(position.getLongitude()))
                .addParameter("radius", String.valueOf(RADIUS)).bind(context);
    }

    public synchronized void stop() {
        if (timer != null) {
            // Stops further runs; a fetch already posted to the main thread still runs.
            timer.cancel();
            timer = null;
        }
    }
}
