/*
 * Builds the HUD settings screen from R.xml.hud_preferences and drives two HUD kinds from it: a
 * BMW HUD through BmwHudController, and a Garmin HUD through HudConnectionManager and the Garmin
 * HudClient. The selector row switches between kinds and hides the Garmin-only firmware and
 * dimming rows while BMW is chosen. Connection progress is read as a ConnectionStatus ordinal from
 * the "hud_status_value" key in the HUD preferences, and each change updates the status row
 * through setConnectionStatus. When the hosting activity was started with the
 * "hud_plus_start_searching" extra, a Garmin search starts on resume, and reaching CONNECTED
 * finishes that activity with RESULT_OK.
 */
package com.rentatec.navigator_select.hmi.hud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;
import android.widget.SeekBar;

import com.garmin.bluetooth.api.BrightnessCommand;
import com.garmin.bluetooth.api.HudClient;
import com.garmin.bluetooth.api.HudLibrary;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.AutoSummaryListPreference;
import com.rentatec.navigator_select.hmi.MainMenuActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.widget.SeekBarPreference;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.nk.iface.NK_MapStyle;

import java.util.Timer;
import java.util.TimerTask;

public class HUDPreferenceFragment extends PreferenceFragment
{
    private static final String LOGTAG = HUDPreferenceFragment.class.getName();
    /**
     * Delay in milliseconds between dropping the BMW link and reconnecting in
     * restartBmwHudTranssmition.
     */
    private static final int WAIT_BEFORE_SEARCH = 500;

    private final HudClient mHudManager = HudLibrary.getClient();
    private CheckBoxPreference mHudAutoDimmingMode;
    private Preference mConnectionStatus;
    private NaviApp mApp;
    /**
     * Unused within this class.
     */
    protected static final int ID_EXIT_APP_DIALOG = 0;
    private SeekBarPreference mDayDimming;
    private SeekBarPreference mNightDimming;
    private Preference mHudFirmwareVersionPreference;
    private CheckBoxPreference mUseHudPreference;
    /**
     * Replaced with a new instance on every onResume; null until the first resume, hence the null
     * checks in the selector listener and onPause.
     */
    private HudConnectionManager mHudDeviceConnectionManager;

    /**
     * Shared by the day and night sliders. Each touch start, move and release sends the slider's
     * current value as a brightness command, so the HUD follows the slider live.
     */
    private final SeekBar.OnSeekBarChangeListener mDimmingSliderListener = new SeekBar.OnSeekBarChangeListener()
    {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            mHudManager.send(new BrightnessCommand(seekBar.getProgress()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            mHudManager.send(new BrightnessCommand(seekBar.getProgress()));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            mHudManager.send(new BrightnessCommand(seekBar.getProgress()));
        }
    };

    private Preference mHudTrialDaysLeftPreference;
    private int mTrialDaysRemaining;
    /**
     * Last applied selector value. onCreate seeds it as 0 for BMW and 1 otherwise, and the
     * selector listener compares it so that re-picking the current HUD type does nothing.
     */
    private int mLastHudSelectorValue;

    private AutoSummaryListPreference mHudSelector;

    private final OnPreferenceChangeListener mEnablingHudPrefListener = new OnPreferenceChangeListener()
    {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // The app's HUD flag is cleared on every toggle, before acting on the new value.
            mApp.setHudFlag(false);

            final boolean enabled = (Boolean) newValue;
            if (enabled)
            {
                restartBmwHudTranssmition();
            }
            else
            {
                HudService.stopTransmission();
                BmwHudController.disconnect();
            }

            // Returning true lets the checkbox store the new value.
            return true;
        }
    };

    private final OnPreferenceClickListener mHudDeviceListPrefListener = new OnPreferenceClickListener()
    {

        @Override
        public boolean onPreferenceClick(Preference arg0)
        {
            // Clicking the status row reconnects a BMW HUD. For a Garmin HUD it turns use_hud on
            // and starts a device search.
            if (isBmwHudTypeSelected())
            {
                restartBmwHudTranssmition();
            }
            else
            {
                if (mUseHudPreference != null)
                {
                    mUseHudPreference.setChecked(true);
                }

                mHudDeviceConnectionManager.startDeviceSearch();
            }

            return true;
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
                String key)
        {
            if ("hud_status_value".equals(key))
            {
                // The status row is refreshed before the finish check, so it reflects the new
                // status either way.
                setConnectionStatus();
                Intent intent = getActivity().getIntent();
                // Only when launched to search does reaching CONNECTED close the hosting activity
                // with RESULT_OK.
                if (intent.hasExtra("hud_plus_start_searching"))
                {
                    int ordinal = HudUtils.getPreferences(getActivity()).getInt("hud_status_value", 0);
                    if (ConnectionStatus.values()[ordinal] == ConnectionStatus.CONNECTED)
                    {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
            else if ("hud_fw_version_value".equals(key))
            {
                setFirmwareVersion();
            }
        }
    };
    private Handler mUiHandler = new Handler();

    private final OnPreferenceClickListener mHudFirmwarePrefListener = new OnPreferenceClickListener()
    {

        @Override
        public boolean onPreferenceClick(Preference arg0)
        {
            // A new updater is built on each click; checkForUpdate(true) runs its check right
            // away.
            HudFirmwareUpdater updater = new HudFirmwareUpdater(getActivity(), mUiHandler);
            updater.checkForUpdate(true);
            return true;
        }
    };

    private final OnPreferenceChangeListener mHudDimmingModePrefListener = new OnPreferenceChangeListener()
    {

        @Override
        public boolean onPreferenceChange(Preference arg0, Object isChecked)
        {
            final Boolean enabled = (Boolean) isChecked;
            // Automatic dimming disables both manual sliders, and turning it off enables them
            // again.
            mDayDimming.setEnabled(!enabled);
            mNightDimming.setEnabled(!enabled);

            try
            {
                // Pushes the current map style to the HUD after the change; a failure is logged
                // and the toggle is still accepted.
                NK_MapStyle mapStyle = mApp.getKernel().getDrawingEngine().getDrawingOptions().getMapStyle();
                HudUtils.requestMapUpdate(getActivity(), mHudManager, mapStyle);
            }
            catch (Exception e)
            {
                Log.d(LOGTAG, "mHudDimmingModePrefListener", e);
            }

            return true;
        }
    };

    private final OnPreferenceClickListener mHudTrialDaysLeftListener = new OnPreferenceClickListener()
    {

        @Override
        public boolean onPreferenceClick(Preference arg0)
        {
            // Shows the count from onCreate in a popup with a single OK button.
            NaviApp.startConfirmByText(getActivity(), getResources().getString(R.string.TXT_MESSAGE_HUD_PLUS_TRIAL_DAYS_REMAINING, mTrialDaysRemaining), R.string.TXT_BTN_POPUP_OK, 0);
            return true;
        }
    };

    private OnPreferenceChangeListener mHudSelectorOnPrefChangeListener = new OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            // List values arrive as strings and are parsed as ints, for example "1" becomes 1.
            int hudTypeValue = Integer.parseInt((String) newValue);
            if (mLastHudSelectorValue != hudTypeValue)
            {
                mLastHudSelectorValue = hudTypeValue;
                // Stores the new selection at once, so isBmwHudTypeSelected below already sees the
                // new type.
                getPreferenceManager().getSharedPreferences().edit()
                        .putString("hud_selector", newValue.toString()).apply();
                if (isBmwHudTypeSelected())
                {
                    if (mUseHudPreference != null)
                    {
                        mUseHudPreference.setEnabled(true);
                    }
                    // Switching to BMW hides the Garmin-only rows, stops any Garmin search and
                    // transmission, then reconnects the BMW HUD.
                    showHidePreferences(true);
                    if (mHudDeviceConnectionManager != null)
                    {
                        mHudDeviceConnectionManager.stopDeviceSearchIfRunning();
                    }

                    HudService.stopTransmission();
                    restartBmwHudTranssmition();
                }
                else
                {
                    // Switching away from BMW shows the Garmin rows again, drops the BMW link,
                    // turns use_hud on and starts a Garmin device search.
                    showHidePreferences(false);
                    BmwHudController.disconnect();
                    if (mUseHudPreference != null)
                    {
                        mUseHudPreference.setChecked(true);
                    }
                    if (mHudDeviceConnectionManager != null)
                    {
                        mHudDeviceConnectionManager.startDeviceSearch();
                    }
                }
            }
            return true;
        }
    };

    /**
     * hide == true hides the firmware row, the auto dimming row and both sliders, and titles the
     * status row for the BMW HUD. false adds those rows back and restores the generic title. The
     * sliders are moved only when both exist.
     */
    private void showHidePreferences(boolean hide)
    {
        PreferenceScreen rootPreferenceScreen = getPreferenceScreen();
        if (rootPreferenceScreen != null)
        {
            if (hide)
            {
                if (mConnectionStatus != null)
                {
                    mConnectionStatus.setTitle(R.string.TXT_SETTINGS_BMW_HUD);
                }
                if (mHudFirmwareVersionPreference != null)
                {
                    rootPreferenceScreen.removePreference(mHudFirmwareVersionPreference);
                }
                if (mHudAutoDimmingMode != null)
                {
                    rootPreferenceScreen.removePreference(mHudAutoDimmingMode);
                }
                if (mDayDimming != null && mNightDimming != null)
                {
                    rootPreferenceScreen.removePreference(mDayDimming);
                    rootPreferenceScreen.removePreference(mNightDimming);
                }
            }
            else
            {
                if (mConnectionStatus != null)
                {
                    mConnectionStatus.setTitle(R.string.TXT_HUD_SETTINGS_TITLE);
                }
                if (mHudFirmwareVersionPreference != null)
                {
                    rootPreferenceScreen.addPreference(mHudFirmwareVersionPreference);
                }
                if (mHudAutoDimmingMode != null)
                {
                    rootPreferenceScreen.addPreference(mHudAutoDimmingMode);
                }
                if (mDayDimming != null && mNightDimming != null)
                {
                    rootPreferenceScreen.addPreference(mDayDimming);
                    rootPreferenceScreen.addPreference(mNightDimming);
                }
            }
        }
    }

    private void restartBmwHudTranssmition()
    {
        if (mUseHudPreference != null)
        {
            mUseHudPreference.setChecked(true);
        }
        // Writes use_hud to the HUD preferences directly as well as checking the box, because the
        // box is null outside HUD Plus builds.
        HudUtils.getPreferences(getActivity()).edit().putBoolean("use_hud", true).apply();

        // Drops any BMW link and publishes CONNECTING, then reconnects after WAIT_BEFORE_SEARCH on
        // the timer thread. The timer cancels itself inside the task so its thread ends after one
        // run.
        BmwHudController.disconnect();
        HudUtils.updateConnectionStatus(MainMenuActivity.getAppContext(), ConnectionStatus.CONNECTING);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                timer.cancel();
                Context context = MainMenuActivity.getAppContext();
                BmwHudController.connect(context, true);
            }
        }, WAIT_BEFORE_SEARCH);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference)
    {
        // Nested preference screens open as dialogs; their background is set to the same gray as
        // this list.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        if (preference != null)
        {
            if (preference instanceof PreferenceScreen)
            {
                if (((PreferenceScreen) preference).getDialog() != null)
                {
                    ((PreferenceScreen) preference).getDialog()
                            .getWindow().getDecorView()
                            .setBackgroundColor(getResources().getColor(R.color.screen_background_gray));
                }
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.hud_preferences);

        // The selector, use_hud and trial days rows are wired only in HUD Plus builds. Elsewhere
        // they are not shown and mUseHudPreference stays null, hence the null checks before each use.
        if (NaviApp.isHudPlus())
        {
            mHudSelector = (AutoSummaryListPreference) findPreference("hud_selector");

            // The default is the BMW_HUD ordinal, so a fresh install starts on the BMW HUD.
            mHudSelector.setDefaultValue(HudUtils.HudType.BMW_HUD.ordinal());
            mHudSelector.setOnPreferenceChangeListener(mHudSelectorOnPrefChangeListener);

            mUseHudPreference = (CheckBoxPreference) findPreference("use_hud");
            mUseHudPreference.setOnPreferenceChangeListener(mEnablingHudPrefListener);
        }
        else
        {
            getPreferenceScreen().removePreference(findPreference("hud_selector"));
            getPreferenceScreen().removePreference(findPreference("use_hud"));
            getPreferenceScreen().removePreference(findPreference("hud_plus_days_left"));
        }

        mApp = (NaviApp) getActivity().getApplication();
        mHudAutoDimmingMode = (CheckBoxPreference) findPreference("dimming_mode");
        mConnectionStatus = findPreference("hud_devices");
        // These rows are used without null checks, so the preference XML must define them in every
        // build.
        mHudAutoDimmingMode.setOnPreferenceChangeListener(mHudDimmingModePrefListener);
        mConnectionStatus.setOnPreferenceClickListener(mHudDeviceListPrefListener);

        mDayDimming = (SeekBarPreference) findPreference("hud_dimming_day");
        mNightDimming = (SeekBarPreference) findPreference("hud_dimming_night");
        mDayDimming.setOnSeekBarChangeListener(mDimmingSliderListener);
        mNightDimming.setOnSeekBarChangeListener(mDimmingSliderListener);
        // The sliders start disabled while automatic dimming is checked, matching what the dimming
        // listener does later.
        mDayDimming.setEnabled(!mHudAutoDimmingMode.isChecked());
        mNightDimming.setEnabled(!mHudAutoDimmingMode.isChecked());

        // Registered here and unregistered in onDestroy, so status updates reach the screen while
        // it is in the background as well.
        HudUtils.getPreferences(getActivity()).registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);

        mHudFirmwareVersionPreference = findPreference("hud_fw_version");
        mHudFirmwareVersionPreference.setOnPreferenceClickListener(mHudFirmwarePrefListener);

        mHudTrialDaysLeftPreference = findPreference("hud_plus_days_left");
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The trial countdown is shown only in HUD Plus builds where no promo code has been used.
        if (NaviApp.isHudPlus()
                && !sharedPrefs.getString("APPLICATION_TYPE", "")
                .equals("PROMO_CODE_USED"))
        {
            // trial period of 30 days from the latest device connection
            long timeExpired = sharedPrefs.getLong("hud_latest_device_connected_time", Long.MAX_VALUE) + (30L * 24 * 60 * 60 * 1000);
            long timeLeft = timeExpired - System.currentTimeMillis();
            // Whole days are rounded down, plus one. For example, 45 hours left gives 45 / 24 = 1,
            // plus 1 = 2 days; 3 days past expiry gives -3 + 1 = -2, which the check below clamps
            // to 0.
            mTrialDaysRemaining = (int) (timeLeft / (1000 * 60 * 60 * 24)) + 1;
            if (mTrialDaysRemaining < 0)
            {
                mTrialDaysRemaining = 0;
            }
            // Exactly one day uses the singular word; every other count, including 0, uses the
            // plural.
            if (mTrialDaysRemaining == 1)
            {
                mHudTrialDaysLeftPreference.setSummary(mTrialDaysRemaining + " " + getString(R.string.TXT_DAY));
            }
            else
            {
                mHudTrialDaysLeftPreference.setSummary(mTrialDaysRemaining + " " + getString(R.string.TXT_DAYS));
            }
            mHudTrialDaysLeftPreference.setOnPreferenceClickListener(mHudTrialDaysLeftListener);
        }
        setFirmwareVersion();
        setConnectionStatus();

        // The map style stays locked while this screen is open; onPause releases it.
        HudService.setMapStyleLocked(true);

        if (isBmwHudTypeSelected())
        {
            // Seeds the last selector value from the stored HUD type, so the selector listener
            // only acts on a real change.
            mLastHudSelectorValue = 0;
            showHidePreferences(true);
        }
        else
        {
            mLastHudSelectorValue = 1;
            showHidePreferences(false);
        }
    }

    @Override
    public void onDestroy()
    {
        if (mSharedPreferenceChangeListener != null)
        {
            HudUtils.getPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops GPS only when the app asked for tracking and tracking is currently running;
        // onResume starts it again.
        if (mApp.shouldStartTracking() && GpsNmeaProvider.tracking)
        {
            mApp.getGpsProvider().stopTracking();
        }

        // Releases the lock taken in onCreate, then pushes the current map style to the HUD. Any
        // exception while reading the kernel is ignored, so the search below is still stopped.
        HudService.setMapStyleLocked(false);

        try
        {
            NK_MapStyle mapStyle = mApp.getKernel().getDrawingEngine()
                    .getDrawingOptions().getMapStyle();
            HudUtils.requestMapUpdate(getActivity(), mHudManager, mapStyle);
        }
        catch (Exception e)
        {

        }

        if (mHudDeviceConnectionManager != null)
        {
            mHudDeviceConnectionManager.stopDeviceSearchIfRunning();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // GPS tracking is started only when it is not already running and the kernel exists.
        if (!GpsNmeaProvider.tracking && mApp.getKernel() != null)
        {
            mApp.getGpsProvider().startTracking();
        }
        if (HudUtils.isHudAllowed() && mUiHandler == null)
        {
            mUiHandler = new Handler();
        }

        // The use_hud checkbox is handed to the manager and may be null outside HUD Plus builds.
        mHudDeviceConnectionManager = new HudConnectionManager(getActivity(), mUiHandler, mUseHudPreference);

        // The initial status for the current HUD type is written on each resume, and the listener
        // then updates the status row.
        if (isBmwHudTypeSelected())
        {
            setBmwHudStatus();
        }
        else
        {
            setGarminHudStatus();
        }

        getListView().setBackgroundColor(getResources().getColor(R.color.screen_background_gray));

    }

    private void setBmwHudStatus()
    {
        // The BMW status is just connected or disconnected, with no CONNECTING or NO_DEVICE step.
        boolean isBmwDeviceConnected = BmwHudController.isConnected();
        if (isBmwDeviceConnected)
        {
            HudUtils.updateConnectionStatus(getActivity(), ConnectionStatus.CONNECTED);
        }
        else
        {
            HudUtils.updateConnectionStatus(getActivity(), ConnectionStatus.DISCONNECTED);
        }
    }

    private void setGarminHudStatus()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Same three-way check as the connecting screen: no HUD device gives NO_DEVICE; a
                // device with the client not connected gives CONNECTING or DISCONNECTED depending
                // on whether HUD is enabled; a connected client gives CONNECTED.
                if (!mHudDeviceConnectionManager.isHudConnected())
                {
                    HudUtils.updateConnectionStatus(getActivity(), ConnectionStatus.NO_DEVICE);
                }
                else if (!mHudManager.isConnected())
                {
                    HudUtils.updateConnectionStatus(getActivity(),
                            HudUtils.isHudEnabled(getActivity()) ? ConnectionStatus.CONNECTING
                                    : ConnectionStatus.DISCONNECTED);
                }
                else if (mHudManager.isConnected())
                {
                    HudUtils.updateConnectionStatus(getActivity(), ConnectionStatus.CONNECTED);
                }
                return null;
            }
        }.execute();

        Intent intent = getActivity().getIntent();
        // When launched to search, a Garmin search starts unless the stored status is already
        // CONNECTED.
        if (intent.hasExtra("hud_plus_start_searching"))
        {
            int ordinal = HudUtils.getPreferences(getActivity()).getInt("hud_status_value", 0);
            if (ConnectionStatus.values()[ordinal] != ConnectionStatus.CONNECTED)
            {
                mHudDeviceConnectionManager.startDeviceSearch();
            }
        }
    }

    private void setConnectionStatus()
    {
        // The stored int is an ordinal into ConnectionStatus, and 0 is used when nothing is
        // stored. Any status without a case below keeps the disconnected text with both rows
        // enabled.
        ConnectionStatus status = ConnectionStatus.values()[HudUtils.getPreferences(getActivity()).getInt("hud_status_value", 0)];
        String statusSummary = getString(R.string.TXT_HUD_DISCONNECTED_WP7);
        boolean bIsStatusPrefClickEnabled = true;
        boolean bIsFirmwareSelectionEnable = true;
        switch (status)
        {
            case CONNECTED:
                // The firmware row is enabled only for CONNECTED and for statuses without a case;
                // every listed status apart from CONNECTED disables it.
                statusSummary = getString(R.string.TXT_HUD_CONNECTED_WP7);
                bIsFirmwareSelectionEnable = true;
                break;
            case CONNECTING:
                statusSummary = getString(R.string.TXT_HUD_CONNECTING_WP7);
                bIsFirmwareSelectionEnable = false;
                break;
            case DISCONNECTED:
            case DISCONNECTING:
                statusSummary = getString(R.string.TXT_HUD_DISCONNECTED_WP7);
                bIsFirmwareSelectionEnable = false;
                break;
            case NO_DEVICE:
            case NO_BMW_DEVICE_FOUND:
                // The same no-device status reads as searching when launched to search, and as an
                // invitation to search otherwise.
                Intent intent = getActivity().getIntent();
                if (intent.hasExtra("hud_plus_start_searching"))
                {
                    statusSummary = getString(R.string.TXT_SEARCHING);
                }
                else
                {
                    statusSummary = getString(R.string.TXT_SEARCH_FOR_HUD);
                }
                bIsFirmwareSelectionEnable = false;
                break;
            case SEARCHING:
                statusSummary = getString(R.string.TXT_SEARCHING);
                // While a search runs, the status row cannot be clicked, so no second search can
                // be started from it.
                bIsStatusPrefClickEnabled = false;
                bIsFirmwareSelectionEnable = false;
                break;
            default:
                break;
        }
        final String summary = statusSummary;
        final boolean enabled = bIsStatusPrefClickEnabled;
        final boolean firmwareSelectionEnable = bIsFirmwareSelectionEnable;
        // The row updates are posted to the UI thread so this method can be called from any
        // thread.
        getActivity().runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                mConnectionStatus.setSummary(summary);
                mConnectionStatus.setEnabled(enabled);
                mHudFirmwareVersionPreference.setEnabled(firmwareSelectionEnable);
            }
        });
    }

    private void setFirmwareVersion()
    {
        // Shows "---" until a firmware version has been stored.
        mHudFirmwareVersionPreference.setSummary(HudUtils.getPreferences(getActivity()).getString("hud_fw_version_value", "---"));
    }

    private boolean isBmwHudTypeSelected()
    {
       HudUtils.HudType hudType =  HudUtils.getHudType(getActivity());
       return hudType == HudUtils.HudType.BMW_HUD;
    }
}
