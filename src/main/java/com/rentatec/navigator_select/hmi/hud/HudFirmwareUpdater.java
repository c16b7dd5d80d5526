/*
 * Checks for HUD firmware and installs it through a chain of state objects that the user or an
 * automatic check walks through. checkForUpdate starts FirmwareCheckState, which binds to
 * ChromiumService, downloads a zipped firmware, unpacks it into sys.bin and secbbsys.bin in the
 * app's files directory and records its version in shared preferences. If the downloaded version
 * is newer than the stored current version, dialog states ask the user, then FirmwareUpdateState
 * hands both files to the HUD client and follows its status events. Every state picks its
 * successor with setNextState before advance(), and every path ends in ConnectedState. All states
 * share the outer context, handler, state machine and userTriggered flag.
 */
package com.rentatec.navigator_select.hmi.hud;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.HudClient;
import com.garmin.bluetooth.api.HudLibrary;
import com.garmin.bluetooth.connection.HudConfigFactory;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.DownloadFileListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class is responsible for checking for available firmware to the HUD and
 * updating the HUD's firmware if an update is present or user requests update.
 */
public class HudFirmwareUpdater {

    /**
     * Log tag shared by the outer class and every state.
     */
    private static final String TAG = HudFirmwareUpdater.class.getSimpleName();

    private Context context;
    /**
     * Main-thread handler; every dialog is shown, updated and dismissed through posts to it,
     * because state callbacks can arrive on background threads.
     */
    private Handler handler;
    private HudStateMachine stateMachine;
    /**
     * Set on each checkForUpdate call and read by the states: true shows the wait dialog, the
     * up-to-date and error messages and yes/no wording, false returns quietly to ConnectedState.
     */
    private boolean userTriggered;

    class HudStateMachine {

        private HudState currentState;

        /**
         * enter() runs on the caller's thread before setState returns, so a state that advances
         * inside enter nests the next transition in the same call stack; a null state leaves the
         * current one in place.
         */
        public void setState(HudState state) {
            if (state != null) {
                currentState = state;
                currentState.enter();
            }
        }
    }

    /**
     * Base class for all HUD update states.
     */
    abstract class HudState {

        /**
         * Null until setNextState is called, and advance() with a null successor does nothing, so
         * each transition needs setNextState first.
         */
        private HudState nextState;

        protected abstract void enter();

        /**
         * Switches the state machine to the next state.
         */
        protected void advance() {
            stateMachine.setState(nextState);
        }

        /**
         * Sets the next state for advancing.
         *
         * @param nextState - the state to switch after a leave
         */
        protected void setNextState(HudState nextState) {
            this.nextState = nextState;
        }
    }

    class ConnectedState extends HudState {

        @Override
        protected void enter() {
            // Resting state that every flow ends in; it records CONNECTED only when the HUD client
            // reports a live connection, and otherwise changes nothing.
            if (HudLibrary.getClient().isConnected()) {
                HudUtils.updateConnectionStatus(context, ConnectionStatus.CONNECTED);
            }
        }
    }

    /**
     * The inital state.
     */
    class FirmwareCheckState extends HudState implements ServiceConnection {

        private ChromiumServiceApi updateService;
        private Dialog waitDialog;

        @Override
        protected void enter() {
            // Automatic checks stay silent, so the wait dialog exists only for a user-started
            // check.
            if (userTriggered) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        waitDialog = ProgressDialog.show(context, "",
                                context.getString(R.string.TXT_PLEASE_WAIT), true, false);
                    }
                });
            }

            try {
                // bind to ChromiumService
                Intent intent = new Intent(context, ChromiumService.class);

                // BIND_AUTO_CREATE starts the service if needed; the work goes on in
                // onServiceConnected once the binding is delivered.
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // A binding exception is only logged; no successor is set here, so the machine
                // stays in this state.
                Log.d(TAG, "StartFirmwarewUpdateState", e);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateService = ChromiumServiceApi.Stub.asInterface(service);

            try {
                // Read from the versions stored before this download, then passed to downloadFile
                // as its boolean argument.
                final boolean needNewerVersion = isNewerFirmwareAvailable();
                updateService.downloadFile("hud_fw", ".zip", needNewerVersion, new DownloadFileListener() {
                    @Override
                    public IBinder asBinder() {
                        return null;
                    }

                    @Override
                    public void onDownloadData(int progress, final byte[] data) throws RemoteException {
                        // At progress 100 the payload is unpacked, and at 104 only the check is
                        // recorded; any other value ends the check without an update.
                        if (100 == progress) {
                            // Unzipping, file writes and preference writes run in doInBackground
                            // on a worker thread instead of the listener's calling thread.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        storeFirmware(data);
                                    } catch (RuntimeException e) {
                                        // A failed extraction skips recordCheckAndAdvance, so no
                                        // check time is saved and the next automatic check is not
                                        // held back by the 48-hour rule.
                                        setNextState(userTriggered ? new CommunicationErrorState() : new ConnectedState());
                                        advance();
                                        return null;
                                    }
                                    recordCheckAndAdvance();
                                    return null;
                                }
                            }.execute();
                        } else if (104 == progress) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    recordCheckAndAdvance();
                                    return null;
                                }
                            }.execute();
                        } else {
                            // Any progress other than 100 or 104 is treated as a failed download:
                            // an error dialog for a user check, otherwise a silent return to
                            // ConnectedState.
                            setNextState(userTriggered ? new CommunicationErrorState() : new ConnectedState());
                            advance();
                        }
                    }
                });
            } catch (Exception e) {
                // A remote exception from the service, or any other failure while starting the
                // download, takes the same route as a failed download.
                Log.e(TAG, "InitialState->onServiceConnected", e);
                setNextState(userTriggered ? new CommunicationErrorState() : new ConnectedState());
                advance();
            }
        }

        private void recordCheckAndAdvance() {
            // save date of last firmware check
            HudUtils.getPreferences(context).edit()
                    .putLong("hud_fw_last_checked", System.currentTimeMillis()).apply();
            // Versions are compared after the download was stored, so a fresh "5.10" against a
            // current "5.9" leads to AskUpdateState; equal versions lead to UpToDateState for a
            // user check, else to ConnectedState.
            setNextState(isNewerFirmwareAvailable() ? new AskUpdateState() : (userTriggered ? new UpToDateState() : new ConnectedState()));
            advance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // NOOP
        }

        @Override
        protected void advance() {
            // Releases the binding made in enter; each exit from this state passes through here.
            context.unbindService(this);

            if (userTriggered) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is created and dismissed through posts to the same handler,
                        // so this dismiss runs after the show posted in enter; the null check
                        // covers automatic checks, which never create it.
                        if ((waitDialog != null) && waitDialog.isShowing()) {
                            waitDialog.dismiss();
                            waitDialog = null;
                        }
                    }
                });
            }

            super.advance();
        }

        private void storeFirmware(byte[] data) {
            extractFirmwareZip(data);
        }
    }

    class UpToDateState extends HudState {

        @Override
        protected void enter() {
            showMessage();
        }

        private void showMessage() {
            // A single OK button, so the only way out is back to ConnectedState.
            HudUtils.showDialog(context, handler, R.string.TXT_HUD_SETTINGS_TITLE,
                    R.string.TXT_HUD_FIRMWARE_IS_UP_TO_DATE, R.string.TXT_BTN_OK,
                    new Runnable() {
                        @Override
                        public void run() {
                            // up to date -> no update wanted
                            setNextState(new ConnectedState());
                            advance();
                        }
                    }, 0, null);
        }
    }

    class AskUpdateState extends HudState {

        @Override
        protected void enter() {
            showMessage();
        }

        private void showMessage() {
            // Dialog wording and button labels depend on userTriggered; the first button always
            // leads on toward the update and the second always returns to ConnectedState.
            HudUtils.showDialog(context, handler, R.string.TXT_HUD_SETTINGS_TITLE,
                    userTriggered ? R.string.TXT_HUD_ASK_SHOULD_INSTALL_FIRMWARE_UPDATE_NOW : R.string.TXT_HUD_ASK_FIRMWARE_UPDATE_AVAILABLE_UPDATE_NOW_OR_LATER,
                    userTriggered ? R.string.TXT_YES : R.string.TXT_NOW, new Runnable() {
                        @Override
                        public void run() {
                            setNextState(new ProgressHintState());
                            advance();
                        }
                    }, userTriggered ? R.string.TXT_NO : R.string.TXT_BTN_LATER, new Runnable() {
                        @Override
                        public void run() {
                            setNextState(new ConnectedState());
                            advance();
                        }
                    });
        }
    }

    class CommunicationErrorState extends HudState {

        @Override
        protected void enter() {
            showMessage();
        }

        private void showMessage() {
            // Shown only for user checks; OK returns to ConnectedState.
            HudUtils.showDialog(context, handler, R.string.TXT_HUD_SETTINGS_TITLE,
                    R.string.TXT_COMMUNICATION_ERROR_INFOSCREEN, R.string.TXT_BTN_OK,
                    new Runnable() {
                        @Override
                        public void run() {
                            setNextState(new ConnectedState());
                            advance();
                        }
                    }, 0, null);
        }
    }

    class ProgressHintState extends HudState {

        @Override
        protected void enter() {
            showMessage();
        }

        private void showMessage() {
            // OK moves on to flashing the firmware, Cancel returns to ConnectedState without
            // changes.
            HudUtils.showDialog(context, handler, R.string.TXT_HUD_SETTINGS_TITLE,
                    R.string.TXT_HUD_FIRMWARE_UPDATE_PROGRESS_HINT, R.string.TXT_BTN_OK,
                    new Runnable() {

                        @Override
                        public void run() {
                            setNextState(new FirmwareUpdateState());
                            advance();
                        }
                    }, R.string.TXT_BTN_CANCEL, new Runnable() {

                        @Override
                        public void run() {
                            setNextState(new ConnectedState());
                            advance();
                        }
                    });
        }
    }

    class FirmwareUpdateState extends HudState implements ConnectionListener {

        /**
         * True only between a successful updateFirmware request and the first ended, failed or
         * disconnected outcome; it keeps a later disconnect from causing a second transition.
         */
        private boolean updateStarted;
        private ProgressDialog progressDialog;
        private HudClient hudLibrary;

        public FirmwareUpdateState() {
            // The client is fetched once when the state is built and used for stop, update and
            // progress reads.
            hudLibrary = HudLibrary.getClient();
        }

        @Override
        protected void enter() {
            showProgressDialog();

            // The client is stopped before the update request, and updateStarted is set first so a
            // disconnect during flashing counts as a failure.
            hudLibrary.stop();
            updateStarted = true;

            try {
                // Both paths point at the files extractFirmwareZip wrote; this state receives
                // status events as the ConnectionListener.
                hudLibrary.updateFirmware(HudConfigFactory.getHardware(context), this, getSysBinPath(), getSecbbSysBinPath());
                Log.d(TAG, "Requested update to HudLib");
            } catch (Exception e) {
                // A rejected request never started, so the flag is cleared and the failure dialog
                // follows at once.
                updateStarted = false;
                setNextState(new UpdateFailedState());
                advance();
            }
        }

        @Override
        public void onStatus(HudEvent e, ConnectionReason r) {

            switch (e) {

                case DEVICE_CONNECTED:
                    Log.d(TAG, "HUD Connected: " + r.toString());
                    break;

                case DEVICE_DISCONNECTED:
                    // Only a disconnect while an update is running fails it; disconnects before or
                    // after are just logged.
                    if (updateStarted) {
                        hudLibrary.stop();
                        updateStarted = false;
                        failUpdate();
                    }
                    Log.d(TAG, "HUD Disconnected: " + r.toString());
                    break;

                case DEVICE_RECONNECTED:
                    Log.d(TAG, "HUD Reconnected: " + r.toString());
                    break;

                case FIRMWARE_UPDATE_STATUS_CHANGED:
                    switch (r) {
                        case STARTED:
                            Log.d(TAG, "Fw update: Started");
                            break;
                        case ENDED:
                            Log.d(TAG, "Fw update: OK");
                            // Only a successful end promotes the downloaded version to the current
                            // one.
                            applyDownloadedVersion();
                            break;
                        case FAILED:
                            Log.d(TAG, "Fw update: ERROR!");
                            failUpdate();
                            break;
                        case PROGRESS:
                            // getProgress is truncated to an int for the dialog, whose maximum is
                            // 100.
                            int fwUpProgress = (int) hudLibrary.getProgress();
                            updateProgress(fwUpProgress);
                            break;
                        default:
                            break;
                    }
                    break;

                case DEVICE_DATA_AVAILABLE:
                    break;
                case DEVICE_SEARCH_STATUS_CHANGED:
                    break;
                case DEVICE_STATUS_CHANGED:
                    Log.d(TAG, "Device status changed: " + r.toString());
                    break;

                default:
                    Log.d(TAG, "Fw update: " + r.toString());
                    break;
            }
        }

        @Override
        public void onDeviceFound(ClientDevice notification) {
        }

        @Override
        public void onDeviceUpdated(ClientDevice notification) {
        }

        private void applyDownloadedVersion() {
            SharedPreferences settings = HudUtils.getPreferences(context);
            // set the to-be-updated version number as current version
            settings.edit().putString("hud_fw_version_value", settings.getString("hud_fw_last_download_version", "0.0")).apply();
            updateStarted = false;
            setNextState(new UpdateSuccessState());
            advance();
        }

        private void failUpdate() {
            updateStarted = false;
            setNextState(new UpdateFailedState());
            advance();
        }

        private void showProgressDialog() {
            // Built and shown on the handler's thread because enter can be called from a
            // background thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle(R.string.TXT_HUD_SETTINGS_TITLE);
                    progressDialog.setMessage(context.getString(R.string.TXT_PLEASE_WAIT));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected void advance() {
            // Every exit from this state, successful or failed, closes the progress dialog before
            // the next state's dialog is posted.
            hideProgressDialog();
            super.advance();
        }

        private void hideProgressDialog() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }

        private void updateProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Progress events that arrive after the dialog has been dismissed are dropped.
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }
            });
        }
    }

    class UpdateFailedState extends HudState {

        @Override
        protected void enter() {
            showMessage();
        }

        private void showMessage() {
            HudUtils.showDialog(context, handler, R.string.TXT_HUD_SETTINGS_TITLE,
                    R.string.TXT_HUD_FIRMWARE_UPDATE_FAILED_MESSAGE, R.string.TXT_BTN_OK,
                    new Runnable() {
                        @Override
                        public void run() {
                            setNextState(new ConnectedState());
                            advance();
                        }
                    }, 0, null);
        }
    }

    class UpdateSuccessState extends HudState {

        @Override
        protected void enter() {
            showMessage();
        }

        private void showMessage() {
            HudUtils.showDialog(context, handler, R.string.TXT_HUD_SETTINGS_TITLE,
                    R.string.TXT_HUD_FIRMWARE_UPDATE_SUCCESS_MESSAGE, R.string.TXT_BTN_OK,
                    new Runnable() {
                        @Override
                        public void run() {
                            setNextState(new ConnectedState());
                            advance();
                        }
                    }, 0, null);
        }
    }

    /**
     * Class constructor.
     *
     * @param context - the context
     * @param handler - the main thread handler
     */
    public HudFirmwareUpdater(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.stateMachine = new HudStateMachine();
    }

    /**
     * Checks for HUD firmware update availability.
     *
     * @param userTriggered - if TRUE then results are shown on screen: dialog
     */
    public void checkForUpdate(boolean userTriggered) {
        // Without a context nothing happens and no state is entered.
        if (context != null) {
            this.userTriggered = userTriggered;

            if (!this.userTriggered) {
                // Automatic checks run only while the HUD client is connected, and at most once
                // per 48 hours.
                if (!HudLibrary.getClient().isConnected()) {
                    return;
                }

                // require a minimum of 48 hours between two update checks
                SharedPreferences settings = HudUtils.getPreferences(context);
                long lastUpdate = settings.getLong("hud_fw_last_checked", 0);
                // INTERVAL_DAY * 2 is 172,800,000 ms; a stored 0 (never checked) always passes,
                // while a check recorded 47 hours ago returns here.
                if ((System.currentTimeMillis() - lastUpdate) <= AlarmManager.INTERVAL_DAY * 2) {
                    return;
                }
            }
            stateMachine.setState(new FirmwareCheckState());
        }
    }

    private void extractFirmwareZip(byte[] zippedFW) {
        try {
            // The downloaded bytes are Base64 text of a zip, so they are decoded before the zip
            // stream reads them.
            InputStream inputSource = new ByteArrayInputStream(Base64.decode(zippedFW, Base64.DEFAULT));
            ZipInputStream input = new ZipInputStream(inputSource);
            try {
                ZipEntry entry;
                while ((entry = input.getNextEntry()) != null) {
                    String inputName = entry.getName();
                    if (null == inputName) {
                        continue;
                    }

                    String outputName;
                    // Entries whose name contains "secbb" go to secbbsys.bin; every other entry
                    // goes to sys.bin and sets the stored version, so with several such entries
                    // the last one wins.
                    if (inputName.contains("secbb")) {
                        outputName = "secbbsys.bin";
                    } else {
                        outputName = "sys.bin";
                        storeFirmwareVersion(inputName);
                    }

                    // Written with MODE_PRIVATE into the app's files directory, the same place
                    // getSysBinPath and getSecbbSysBinPath point to.
                    FileOutputStream output = context.openFileOutput(outputName, Context.MODE_PRIVATE);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // Copies the current entry in 1024-byte chunks until read returns no more
                        // data for that entry.
                        while ((len = input.read(buffer)) > 0) {
                            output.write(buffer, 0, len);
                        }
                        input.closeEntry();
                    } finally {
                        output.close();
                    }
                }
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "readFilesFromZIP", e);
            // Rethrown as unchecked so the doInBackground catch in FirmwareCheckState sends the
            // machine to its failure route.
            throw new RuntimeException(e);
        }
    }

    private void storeFirmwareVersion(String filename) {
        // Collects each run of digits in the entry name, in order.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(filename);
        List<String> versionNumbers = new ArrayList<>();
        while (m.find()) {
            versionNumbers.add(m.group());
        }

        // A version is stored only when exactly three digit runs are found, built from the second
        // and third: a name "fw2_5_10.bin" stores "5.10"; two or four runs store nothing and keep
        // the earlier value.
        if (3 == versionNumbers.size()) {
            String currentVersionNumber = versionNumbers.get(1) + "." + versionNumbers.get(2);
            Log.d(TAG, "extractAndStoreFwFileVersion: " + currentVersionNumber);
            SharedPreferences settings = HudUtils.getPreferences(context);
            settings.edit().putString("hud_fw_last_download_version", currentVersionNumber).apply();
        }
    }

    private boolean isNewerFirmwareAvailable() {
        SharedPreferences settings = HudUtils.getPreferences(context);
        // Both keys default to "0.0", so with nothing stored the versions compare equal and no
        // update is offered.
        String currentVersion = settings.getString("hud_fw_version_value", "0.0");
        String downloadedVersion = settings.getString("hud_fw_last_download_version", "0.0");

        return compareVersions(downloadedVersion, currentVersion) > 0;
    }

    /**
     * Returns a positive number when a is newer, negative when older, 0 when equal.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Leading zeros are stripped so "05" equals "5"; a part "0" becomes empty, and a
            // missing part is also empty, so "5.0" equals "5".
            String va = i < pa.length ? pa[i].replaceFirst("^0+", "") : "";
            String vb = i < pb.length ? pb[i].replaceFirst("^0+", "") : "";
            // For digit strings without leading zeros, the longer one is the larger number, so
            // "10" beats "9" by length before any character comparison.
            if (va.length() != vb.length()) {
                return va.length() - vb.length();
            }
            if (va.compareTo(vb) != 0) {
                // With equal lengths, the string comparison of digits matches numeric order, so
                // "12" against "19" gives a negative result.
                return va.compareTo(vb);
            }
        }
        return 0;
    }

    private String getSysBinPath() {
        // Must match the output name used in extractFirmwareZip, or the update would be given a
        // path with no file.
        return context.getFilesDir() + File.separator + "sys.bin";
    }

    private String getSecbbSysBinPath() {
        return context.getFilesDir() + File.separator + "secbbsys.bin";
    }
}
