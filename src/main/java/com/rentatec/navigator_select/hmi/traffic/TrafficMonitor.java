package com.rentatec.navigator_select.hmi.traffic;

import android.content.Context;

import com.rentatec.nk.iface.NK_INaviKernel;

/**
 * Live traffic while it runs: the kernel's traffic manager takes in the traffic messages on its
 * own (auto mode). The map may hide the events meanwhile.
 */
public class TrafficMonitor {

    private final Context context;
    private final NK_INaviKernel kernel;
    private boolean hideEvents;

    public TrafficMonitor(Context context, NK_INaviKernel kernel) {
        this.context = context;
        this.kernel = kernel;
    }

    public synchronized void start() {
        if (kernel != null) {
            kernel.getTrafficManager().setAutoMode(true);
        }
    }

    public synchronized void stop() {
        if (kernel != null) {
            kernel.getTrafficManager().setAutoMode(false);
        }
    }

    public synchronized void setHideEvents(boolean hide) {
        hideEvents = hide;
    }
}
