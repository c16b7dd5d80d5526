package com.rentatec.navigator_select.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rentatec.navigator_select.hmi.NaviApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's link to the content server (the "Chromium" server at NaviApp.getChromiumUrl()): bound
 * services fetch files from it.
 */
public class ChromiumService extends Service {

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {

        /** Fetches the named file from the content server into target; false when that fails. */
        public boolean download(String name, File target) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(NaviApp.getChromiumUrl() + name).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return true;
            } catch (Exception e) {
                Log.d("ChromiumService", "download of " + name + " failed: " + e);
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
