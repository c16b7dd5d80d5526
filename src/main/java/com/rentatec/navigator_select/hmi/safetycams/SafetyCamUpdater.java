package com.rentatec.navigator_select.hmi.safetycams;

import android.content.Context;

import com.rentatec.nk.iface.NK_INaviKernel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes the live safety cameras every few minutes while it runs: the kernel redraws the map
 * with the POI warner data of its live category.
 */
public class SafetyCamUpdater {

    static final long PERIOD = 5 * 60 * 1000L;

    private final Context context;
    private final NK_INaviKernel kernel;
    private Timer timer;

    public SafetyCamUpdater(Context context, NK_INaviKernel kernel) {
        this.context = context;
        this.kernel = kernel;
    }

    public synchronized void start() {
        if (timer == null) {
            timer = new Timer("SafetyCamUpdater", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SafetyCamLog.log("SafetyCamUpdater", "update, downloaded: "
                            + SafetyCamManager.getInstance(context).isDownloaded());
                    if (kernel != null) {
                        kernel.getDrawingEngine().redraw();
                    }
                }
            }, 0, PERIOD);
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
