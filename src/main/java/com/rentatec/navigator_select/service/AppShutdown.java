package com.rentatec.navigator_select.service;

import android.content.Context;
import android.content.Intent;

/**
 * Ends the app after NaviApp.shutdown: stops the kernel service and then the process.
 */
public class AppShutdown extends Thread {

    private final Context context;

    public AppShutdown(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        context.stopService(new Intent(context, NaviService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
