/*
 * Serves as the connection for binding ChromiumService; when the binder is the service's local
 * binder, it downloads config_file.xml into the app's files directory on a new thread, and after a
 * successful download has NaviApp load the file and sets loaded. getService returns the binder
 * while connected and null before connecting or after a disconnect.
 */
package com.rentatec.navigator_select.util.configFile;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.service.ChromiumService;

import java.io.File;

/**
 * Fetches config_file.xml from the content server through ChromiumService, once it is bound, and
 * has the app load it.
 */
public class ConfigFileLoader implements ServiceConnection {

    /** True once a config file was fetched and loaded. */
    public static volatile boolean loaded = false;

    private final Context context;
    private final NaviApp app;
    private ChromiumService.LocalBinder service;

    public ConfigFileLoader(Context context, NaviApp app) {
        this.context = context;
        this.app = app;
    }

    public ChromiumService.LocalBinder getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder of any other type is ignored and leaves service as it was.
        if (!(binder instanceof ChromiumService.LocalBinder)) {
            return;
        }
        service = (ChromiumService.LocalBinder) binder;
        // The download runs off the main thread, where service callbacks arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(context.getFilesDir(), "config_file.xml");
                if (service.download("config_file.xml", target)) {
                    app.loadConfigFile(context);
                    loaded = true;
                } else {
                    Log.d("ConfigFileLoader", "config file not available");
                }
            }
        }).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
