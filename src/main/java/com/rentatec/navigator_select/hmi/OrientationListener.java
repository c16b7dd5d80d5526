/*
 * Turns orientation sensor events, read as azimuth, pitch and roll from values[0..2], into two
 * host actions: starting the reality scanner when the device is tilted into a set range, and
 * rotating the compass in pedestrian or Pwt mode. start runs a timer that raises sampleReady every
 * 500 ms, and each scanner check clears it, so the tilt test runs at most about twice a second
 * while compass rotation runs on every event. stop unregisters from the host, cancels the timer
 * and drops the activity and host references.
 */
package com.rentatec.navigator_select.hmi;

import android.Manifest;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.rentatec.navigator_select.util.PermissionChecker;
import com.rentatec.nk.iface.NK_IPosition;

import java.util.Timer;
import java.util.TimerTask;

class OrientationListener implements SensorEventListener
{
    private FragmentActivity activity;
    
    private RealityScannerHost host;
    
    private Timer timer;
    /**
     * Set from the timer's thread and read on the thread delivering sensor events, hence volatile.
     */
    private volatile boolean sampleReady;
    
    OrientationListener(FragmentActivity activity, RealityScannerHost host)
    {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float pitch = event.values[1];
        float roll = event.values[2];
        
        // reality scanner
        
        if (this.host.isRealityScannerActivated() && this.host.isPositionAvailable() && !this.host.isRealityScannerStarted() && this.sampleReady && this.host.isSupportedDevice())
        {
            // Cleared before the tilt test, so a failed test also waits for the next 500 ms tick.
            this.sampleReady = false;
            NK_IPosition position = this.host.getCurrentPosition();
            // Passes for roll in [60, 90) or pitch in (-90, -60), with a known position whose
            // speed is missing or below the host's limit; e.g. roll 75 at speed 2 against a limit
            // of 5 passes.
            if (((roll >= 60 && roll < 90) || (pitch < -60 && pitch > -90)) && (position != null && (position.getSpeed() == null || position.getSpeed().getValue() < this.host.getRealityScannerActivationSpeedLimit())))
            {
                // Once the scanner starts, the listener unregisters itself and stops its timer, so
                // later events no longer reach it.
                this.host.unregisterListener(this);
                this.host.onRealityScannerStarter(true);

                if (this.timer != null)
                {
                    this.timer.cancel();
                    this.timer = null;
                }

                if (PermissionChecker.shouldRequestPermission(this.activity))
                {
                    // The camera permission, with request code 2, is requested for every app
                    // package except one.
                    if (!NaviApp.getAppPackage().equalsIgnoreCase("com.rentatec.navigator_amazon_na"))
                    {
                        PermissionChecker.requestPermission(this.activity, Manifest.permission.CAMERA, 2);
                    }
                }
            }
        }
        
        // compass rotation
        
        if (this.host.isPedestrian() || this.host.isPwtActive())
        {
            float angle = event.values[0];
            
            int devOrientation = this.host.getDevOrientation();
            
            if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                // A roll between -90 and -45 flips the heading: azimuth 30 with roll -60 becomes
                // 210 and, if no later adjustment applies, is passed on as -210.
                if (roll > -90 && roll < -45)
                {
                    angle += 180f;
                }
                String deviceName = android.os.Build.DEVICE;
                String modelName = android.os.Build.MODEL;
                boolean hardKeyboardExposed = Configuration.HARDKEYBOARDHIDDEN_NO == this.activity.getResources().getConfiguration().hardKeyboardHidden;
                // Two specific device models get fixed 80 degree offsets, one of them only while
                // its hardware keyboard is exposed.
                boolean sonyLandscapeWorkaround = modelName.equalsIgnoreCase("U20i") || deviceName.equalsIgnoreCase("SonyEricssonU20i");
                if (sonyLandscapeWorkaround && hardKeyboardExposed)
                {
                    angle -= 80.0f;
                }
                if (modelName.equalsIgnoreCase("LG-P920"))
                {
                    angle += 80.0f;
                }
                // In landscape only the first NaviApp compass flag that is set is considered, with
                // hasFlippedCompass checked first.
                if (NaviApp.hasFlippedCompass())
                {
                    if (devOrientation > 160 && devOrientation < 200)
                    {
                        angle -= 180f;
                    }
                }
                else if (NaviApp.compassRotatedQuarter)
                {
                    if (devOrientation > 160 && devOrientation < 200)
                    {
                        angle -= 90f;
                    }
                    else
                    {
                        angle += 90f;
                    }
                }
                else if (NaviApp.compassRotatedHalf)
                {
                    if (devOrientation < 180)
                    {
                        angle -= 180f;
                    }
                }
                else if (NaviApp.compassLandscapeOffset)
                {
                    angle += 90f;
                }
            }
            else
            {
                // A devOrientation strictly between 150 and 200 adds 180; with
                // compassRotatedQuarter set, the same range subtracts it again, for a net change
                // of zero.
                if (devOrientation > 150 && devOrientation < 200)
                {
                    angle += 180f;
                }
                if (NaviApp.compassRotatedQuarter)
                {
                    if (devOrientation > 150 && devOrientation < 200)
                    {
                        angle -= 180f;
                    }
                }
                else if (NaviApp.compassRotatedHalf)
                {
                    if (devOrientation < 180)
                    {
                        angle -= 90f;
                    }
                    else
                    {
                        angle += 90f;
                    }
                }
            }
            if (this.host.isPwtActive())
            {
                this.host.updatePowerToolsMapView(-angle);
            }
            this.host.rotateCompass(-angle);
        }
    }
    
    /**
     * Resets sampleReady and creates a timer only if none exists, so repeated calls keep a single
     * timer; the first tick fires at once, then every 500 ms.
     */
    public void start()
    {
        this.sampleReady = false;
        if (this.timer == null)
        {
            this.timer = new Timer("angleUpdate");
            this.timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    OrientationListener.this.sampleReady = true;
                }
            }, 0L, 500L);
        }
    }
    
    /**
     * Unregistering comes before host is nulled, because onSensorChanged reads host on every
     * event; the timer is also cancelled here.
     */
    public void stop()
    {
        this.host.unregisterListener(this);
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }
        this.activity = null;
        this.host = null;
    }
}
