/*
 * Shows a wait dialog while a HUD connection is attempted, and finishes with RESULT_OK once the
 * stored HUD status becomes CONNECTED. onResume picks the attempt by stored HUD type: the BMW path
 * reconnects after a short delay, and any other type runs the Garmin status check and device
 * search. A NO_BMW_DEVICE_FOUND status also falls back to the Garmin path. All progress arrives
 * through the "hud_status_value" key in the HUD preferences, watched by a listener registered in
 * onCreate and removed in onDestroy. Back press cancels, and the options menu opens promo code
 * entry and returns its result as this activity's own.
 */
package com.rentatec.navigator_select.hmi.hud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.garmin.bluetooth.api.HudClient;
import com.garmin.bluetooth.api.HudLibrary;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ActivationInputActivity;
import com.rentatec.navigator_select.hmi.MainMenuActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.nk.iface.NK_MapStyle;

import java.util.Timer;
import java.util.TimerTask;

public class HUDPlusConnectingActivity extends NavigatorBaseActivity
{

    private NaviApp mApp;
    private HudConnectionManager mConnectionManager;
    private Handler mHandler = new Handler();
    /**
     * Garmin library client, used for the connection checks in connectGarminHud and for the map
     * style push in onPause.
     */
    private final HudClient mHudManager = HudLibrary.getClient();
    /**
     * Created lazily by showProgressDialog and set back to null when dismissed, so a later show
     * builds a fresh dialog.
     */
    private ProgressDialog mProgressDialog;

    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
                String key)
        {
            if ("hud_status_value".equals(key))
            {
                // The stored int is an ordinal into ConnectionStatus; 0 is used when no status has
                // been written yet.
                int ordinal = HudUtils.getPreferences(HUDPlusConnectingActivity.this)
                        .getInt("hud_status_value", 0);
                if (ConnectionStatus.values()[ordinal] == ConnectionStatus.CONNECTED)
                {
                    setResult(RESULT_OK);
                    finish();
                }
                else if (ConnectionStatus.values()[ordinal] == ConnectionStatus.NO_BMW_DEVICE_FOUND)
                {
                    connectGarminHud();
                }

            }
        }
    };

    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.addSubMenu(R.string.TXT_BTN_ENTER_PROMOCODE);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item starts promo code entry with request code 0, and onActivityResult then
        // passes that screen's result on.
        startActivityForResult(new Intent(this, ActivationInputActivity.class).putExtra("show_promo", "1"), 0);

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        // Forwarding the promo result and finishing means that leaving promo entry also closes
        // this connect screen, with the same result code.
        if (requestCode == 0)
        {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mApp = (NaviApp) getApplication();
        // The dialog is indeterminate and cancelable, but not by touching outside it; onStop
        // dismisses it.
        showProgressDialog();

        // Registered here because connectBmwHud later fetches its context through
        // MainMenuActivity.getAppContext, including from the timer thread.
        MainMenuActivity.setAppContext(this);
        // No preference row is passed here, unlike the settings screen, which hands in its use_hud
        // checkbox.
        mConnectionManager = new HudConnectionManager(this, mHandler, null);

        // HUD use is switched on before the status listener is registered and before any
        // connection attempt starts.
        HudUtils.getPreferences(this).edit().putBoolean("use_hud", true).apply();
        HudUtils.getPreferences(this).registerOnSharedPreferenceChangeListener(mPrefsChangeListener);

    }

    @Override
    protected void onDestroy()
    {

        if (mPrefsChangeListener != null)
        {
            HudUtils.getPreferences(this).unregisterOnSharedPreferenceChangeListener(mPrefsChangeListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // GPS is stopped only when the app asked for tracking and tracking is currently running.
        if (mApp.shouldStartTracking() && GpsNmeaProvider.tracking)
        {
            mApp.getGpsProvider().stopTracking();
        }

        // Releases the map style lock taken by the HUD settings screen, then pushes the kernel's
        // current map style to the HUD. Any exception while reading the kernel is ignored, so the
        // search below is still stopped.
        HudService.setMapStyleLocked(false);

        try
        {
            NK_MapStyle mapStyle = mApp.getKernel().getDrawingEngine()
                    .getDrawingOptions().getMapStyle();
            HudUtils.requestMapUpdate(this, mHudManager, mapStyle);
        }
        catch (Exception e)
        {

        }

        if (mConnectionManager != null)
        {
            mConnectionManager.stopDeviceSearchIfRunning();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (HudUtils.isHudAllowed() && mHandler == null)
        {
            mHandler = new Handler();
        }

        // Each resume starts a new connection attempt for the HUD type currently stored.
        HudUtils.HudType hudType = HudUtils.getHudType(this);
        if (hudType == HudUtils.HudType.BMW_HUD)
        {
            connectBmwHud();
        }
        else
        {
            connectGarminHud();
        }
    }

    private void connectBmwHud()
    {
        // Any existing BMW link is dropped and CONNECTING is published first. The connect call
        // then runs 500 ms later on the timer's own thread. Passes false, where the settings
        // screen passes true.
        BmwHudController.disconnect();
        HudUtils.updateConnectionStatus(MainMenuActivity.getAppContext(), ConnectionStatus.CONNECTING);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Cancelling inside the task lets the timer thread end after this single run.
                timer.cancel();
                Context context = MainMenuActivity.getAppContext();
                BmwHudController.connect(context, false);
            }
        }, 500);
    }

    private void connectGarminHud()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Classifies the state: no HUD device gives NO_DEVICE; a device with the client
                // not connected gives CONNECTING if HUD is enabled, else DISCONNECTED; a connected
                // client gives CONNECTED.
                if (!mConnectionManager.isHudConnected())
                {
                    HudUtils.updateConnectionStatus(HUDPlusConnectingActivity.this, ConnectionStatus.NO_DEVICE);
                }
                else if (!mHudManager.isConnected())
                {
                    HudUtils.updateConnectionStatus(HUDPlusConnectingActivity.this,
                            HudUtils.isHudEnabled(HUDPlusConnectingActivity.this) ? ConnectionStatus.CONNECTING
                                    : ConnectionStatus.DISCONNECTED);
                }
                else if (mHudManager.isConnected())
                {
                    HudUtils.updateConnectionStatus(HUDPlusConnectingActivity.this, ConnectionStatus.CONNECTED);
                }
                return null;
            }
        }.execute();

        // The device search starts at once on the calling thread, without waiting for the
        // background status check to finish.
        mConnectionManager.startDeviceSearch();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        dismissProgressDialog();
    }

    private void dismissProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showProgressDialog()
    {
        // Reuses an existing dialog instead of stacking a second one.
        if (mProgressDialog == null)
        {
            mProgressDialog = ProgressDialog.show(this, null,
                    getResources().getString(R.string.TXT_HUD_PLUS_PLEASE_WAIT_MSG), true,
                    true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        else
        {
            mProgressDialog.show();
        }
    }
}
