/*
 * Drives the backup and restore preferences. Backup goes from a confirmation dialog to
 * startBackup, which shares a file made by BackupHelper through a FileProvider URI and an app
 * picker. Restore runs from a document picker through onActivityResult, a confirmation dialog and
 * prepareRestore to BackupHelper.restore. It ends with a success dialog whose click clears one
 * table and flags the app for restart. Every dialog result arrives in onClick or onCancel, routed
 * by tag, and uriToRestore carries the chosen document across these asynchronous steps.
 */
package com.rentatec.navigator_select.hmi.settings.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.preference.PreferenceFragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.photosharing.AppPickerDialogFragment;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.provider.DatabaseHelper;
import com.rentatec.navigator_select.util.BackupHelper;
import com.rentatec.navigator_select.util.DialogFragmentUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Fragment to handle SettingsActivity Backup & Restore preferences.
 */
public class BackupRestoreFragment extends PreferenceFragment implements DialogFragmentUtil.DialogCallback {

    /**
     * Keeps the first 23 characters of the canonical name, i.e. com.rentatec.navigator_, which
     * fits Android's log tag length limit; a name shorter than 23 characters would make substring
     * throw.
     */
    public static final String TAG = BackupRestoreFragment.class.getCanonicalName().substring(0, 23);

    private NaviApp                  mApp;
    /**
     * Set only by a successful document pick; cleared on cancel, on the negative button and after
     * any positive click on the restore confirmation.
     */
    private Uri                      uriToRestore              = null;
    private static final String      BACKUP_INFO_TAG           = "backup_info_dialog";
    private static final String      RESTORE_INFO_TAG          = "restore_info_dialog";
    private static final String      RESTORE_SUCCESS_TAG       = "restore_success_dialog";
    /**
     * The restore code is what lets onActivityResult recognise the document picker result.
     */
    private static final int         REQ_CODE_BACKUP_DATA      = 28523;
    private static final int REQ_CODE_RESTORE_BACKUP = 27172;


    private PreferenceScreen         mPreferenceScreen;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        ((SettingsActivity) getActivity()).setToolbarTitle(R.string.TXT_BACKUP_SETTING);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a NaviApp; mApp later supplies the
        // content resolver, the BackupHelper context and the restart flag.
        mApp = (NaviApp) getActivity().getApplication();

        addPreferencesFromResource(R.xml.backup_restore_prefs);
        mPreferenceScreen = (PreferenceScreen) findPreference("backup_restore_prefs");

        final Preference prefBackup = findPreference("pref_backup");
        // A preference absent from the XML is skipped, so clicking it does nothing.
        if (prefBackup != null) {
            prefBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final DialogFragment dialogFragment = DialogFragmentUtil.createConfirmDialog(getActivity(), R.string.TXT_BACKUP,
                            R.string.TXT_BACKUP_INFO, R.string.TXT_BTN_OK, R.string.TXT_BTN_CANCEL);
                    // The backup itself waits for the positive button, which onClick receives
                    // under BACKUP_INFO_TAG.
                    DialogFragmentUtil.showDialog(getFragmentManager(), dialogFragment, BACKUP_INFO_TAG);

                    return true;
                }
            });
        }

        final Preference prefRestore = findPreference("pref_restore");
        if (prefRestore != null) {
            prefRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any MIME type is offered, limited to documents that can be opened as a
                    // stream, since prepareRestore reads the result through openFileDescriptor.
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    startActivityForResult(intent, REQ_CODE_RESTORE_BACKUP);
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent datas) {
        super.onActivityResult(requestCode, resultCode, datas);

        // A cancelled pick, a missing intent or an empty URI ends the flow silently, with no
        // dialog.
        if (REQ_CODE_RESTORE_BACKUP == requestCode && Activity.RESULT_OK == resultCode && datas != null && datas.getData() != null) {
            uriToRestore = datas.getData();
            showRestoreInfoDialog();
        }
    }


    void showRestoreInfoDialog() {
        final DialogFragment dialogFragment = DialogFragmentUtil.createConfirmDialog(getActivity(), R.string.TXT_RESTORE,
                R.string.TXT_RESTORE_INFO, R.string.TXT_BTN_OK, R.string.TXT_BTN_CANCEL);
        DialogFragmentUtil.showDialog(getFragmentManager(), dialogFragment, RESTORE_INFO_TAG);
    }

    @Override
    public void onCancel(String tag) {
        if (RESTORE_INFO_TAG.equals(tag)) {
            uriToRestore = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(String tag) {
        // Unused

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(String tag, int which, Bundle extras) {
        if (BACKUP_INFO_TAG.equals(tag)) {
            switch (which) {

            case Dialog.BUTTON_POSITIVE:

                startBackup();
                break;
            case Dialog.BUTTON_NEGATIVE:
            default:
                break;
            }
        }
        if (RESTORE_INFO_TAG.equals(tag)) {
            switch (which) {

                case Dialog.BUTTON_POSITIVE:
                    // With no stored URI, the positive click only clears state and shows nothing.
                    if(uriToRestore != null) {

                        FileInputStream fis = prepareRestore();
                        boolean result = false;
                        if(fis != null) {
                            try {
                                // Any exception from building the helper or from restore is logged
                                // and leaves result false, which leads to the error dialog below.
                                result = getBupHelper().restore(fis);
                            } catch (Exception e) {
                                Log.d(TAG,e.getMessage());
                                Crashlytics.logException(e);

                            } finally {
                                // Runs whether restore returned normally or threw, but only when a
                                // stream was opened; a null stream skips it.
                                NaviApp.onRestoreFinished();
                            }
                        }

                        if (result) {
                            String text = getString(R.string.TXT_RESTORE_SUCCESS) + " " + getString(R.string.TXT_PLEASE_RESTART);

                            final DialogFragment dialogFragment = DialogFragmentUtil.createMessageDialog(getString(R.string.TXT_RESTORE), text, getString(R.string.TXT_BTN_OK));
                            DialogFragmentUtil.showDialog(getFragmentManager(), dialogFragment, RESTORE_SUCCESS_TAG);
                            uriToRestore = null;
                        } else {
                            final DialogFragment dialogFragment = DialogFragmentUtil.createInfoDialog(getActivity(), R.string.TXT_RESTORE,
                                    R.string.TXT_ERROR, R.string.TXT_BTN_OK);
                            // An empty tag matches none of the cases in onClick, so this dialog
                            // only needs dismissing.
                            DialogFragmentUtil.showDialog(getFragmentManager(), dialogFragment, "");
                        }
                    }
                    uriToRestore = null;

                    break;
                case Dialog.BUTTON_NEGATIVE:
                    uriToRestore = null;

                    break;
                default:
                    break;
            }
        }

        if (RESTORE_SUCCESS_TAG.equals(tag)) {

            // Any button of the success message lands here: all google_products rows are deleted
            // through the database from DatabaseHelper.getInstance, that database is closed, and
            // the app is told a restart is needed.
            SQLiteDatabase db = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
            db.delete("google_products", null, null);
            db.close();
            mApp.setRestartRequired(true);
        }
    }

    private BackupHelper getBupHelper() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // backup encryption key placeholder
        int[] mArray = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each int is narrowed to a byte in order, and the bytes go with the app to a new
        // BackupHelper, so every backup and restore builds its own helper.
        byte[] mBytes = new byte[mArray.length];
        int i = 0;
        for(int e : mArray) {
            mBytes[i++] = (byte)e;
        }
        return new BackupHelper(mBytes,mApp);
    }

    /**
     * Starts the backup process
     */
    private void startBackup() {
        File backupFile = null;
        try {
            // createBackup, the FileProvider lookup and showing the picker can all throw; any
            // exception falls through to the error dialog below.
            backupFile = getBupHelper().createBackup();
            Uri contentUri = FileProvider.getUriForFile(
                getActivity().getBaseContext(),
                "com.rentatec.cruiser.provider.fileprovider",
                backupFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/x-rentatec-android-backup");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                AppPickerDialogFragment appPickerDialogFragment = AppPickerDialogFragment.newInstance(shareIntent);
                appPickerDialogFragment.show(getFragmentManager(), appPickerDialogFragment.getTag());
                // Returning here is the only way to skip the error dialog; a null URI also reaches
                // it.
                return;

            }
        } catch(Exception e) {
            Log.d(TAG, e.getMessage());
        }

        final DialogFragment dialogFragment = DialogFragmentUtil.createInfoDialog(getActivity(), R.string.TXT_ERROR,
                R.string.TXT_BACKUP_NOT_SUCCESSFUL, R.string.TXT_BTN_CANCEL);

        DialogFragmentUtil.showDialog(getFragmentManager(), dialogFragment, "");
    }

    private FileInputStream prepareRestore() {
        FileInputStream output = null;
        ContentResolver resolver = mApp.getContentResolver();
        try {
            File logDir = new File(NaviApp.getLogPath());
            // The log directory must exist before a restore; mkdir creates only the last path
            // level, and a failure aborts the restore with a null stream.
            if(!logDir.exists() && !logDir.mkdir()) {
                throw new FileNotFoundException("Could not create log path");
            }

            // The picked document is opened read-only; a null descriptor leaves output null, which
            // the caller handles as a failure.
            ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uriToRestore, "r");
            if(parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                output = new FileInputStream(fileDescriptor);
            }
        } catch (NullPointerException | FileNotFoundException e) {
            Log.d(TAG, e.getMessage());
            Crashlytics.logException(e);
            return null;
        }
        return output;
    }
}
