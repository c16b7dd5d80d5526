/*
 * Creates one FlincApplication when the service starts and gives bound clients the service itself
 * through LocalBinder. Through it, clients reach the SDK object and register the activity, and
 * release drops that activity reference.
 */
package com.rentatec.navigator_select.hmi.flinc;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;

import org.flinc.sdk.FlincApplication;

/**
 * Bound service that holds the flinc ride-sharing SDK for the app, with the activity it shows its
 * screens over.
 */
public class NaviFlincService extends Service {

    private final IBinder binder = new LocalBinder();
    private FlincApplication flincApplication;
    private Activity activity;

    public class LocalBinder extends Binder {
        public NaviFlincService getService() {
            return NaviFlincService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built from the application context, so the SDK object holds no reference to any screen.
        flincApplication = new FlincApplication(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public FlincApplication getFlincApplication() {
        return flincApplication;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        FlincLog.log("flinc activity: " + activity);
    }

    public void release() {
        // Only the activity reference is cleared; the FlincApplication stays until the service is
        // destroyed.
        activity = null;
    }
}
