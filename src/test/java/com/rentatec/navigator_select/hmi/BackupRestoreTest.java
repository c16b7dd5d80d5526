/*
 * Drives the settings backup and restore flow end to end. It registers a share target for the
 * backup MIME type, accepts registration, passes the start screen, opens backup and restore from
 * the settings menu, confirms the backup dialog and picks the first app in the picker, checking
 * that the share intent carries a stream URI. It then hands a file back as if one had been chosen,
 * confirms the restore and expects the success message. An @After step sets registration back to
 * refused.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.photosharing.AppPickerDialogFragment;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.hmi.settings.fragments.BackupRestoreFragment;
import com.rentatec.nk.standin.Registration;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A backup of a fresh install is shared with the app the user picks, and restored (a JVM of its own: the database helper is static). */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    @After
    public void refuseAgain() throws Exception {
        // Runs after each test so the acceptance set during the test does not carry into later
        // tests in the same JVM.
        Registration.accept(false);
    }

    @Test
    public void backupIsSharedAndRestored() throws Exception {
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // An activity with a SEND filter for the backup MIME type gives the picker at least one
        // target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("application/x-rentatec-android-backup");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);

        Registration.accept(true);
        // The start screen runs once with registration accepted before settings opens; the intent
        // it starts is not used further.
        StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.settings_backup_restore);
        // Idling lets the fragment transaction from the menu click commit before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        BackupRestoreFragment backup = (BackupRestoreFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Calls the dialog callback directly with the backup dialog's tag and the positive button,
        // as if the user had confirmed.
        backup.onClick("backup_info_dialog", Dialog.BUTTON_POSITIVE, null);
        shadowOf(Looper.getMainLooper()).idle();
        AppPickerDialogFragment picker = null;
        // Scans every fragment and keeps the last picker found; the assertion fails if none was
        // shown.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppPickerDialogFragment) {
                picker = (AppPickerDialogFragment) fragment;
            }
        }
        assertNotNull(picker);
        ListView targets = ((AlertDialog) picker.getDialog()).getListView();
        // Item 0 is the only target registered, so the started intent must name that component.
        shadowOf(targets).performItemClick(0);
        Intent shared = shadowOf(settings).getNextStartedActivity();
        assertEquals(mail, shared.getComponent());
        Uri file = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(file);

        // The file the test expects the backup under, files/backup/backup.rbk, is handed back
        // through onActivityResult with request code 27172 and RESULT_OK, as a file chooser would.
        File saved = new File(new File(app.getFilesDir(), "backup"), "backup.rbk");
        backup.onActivityResult(27172, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        backup.onClick("restore_info_dialog", Dialog.BUTTON_POSITIVE, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the restore the log path must exist as a directory.
        assertTrue(new File(NaviApp.getLogPath()).isDirectory());
        // The restore result is read from the message view of the most recent dialog.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The backup was restored. Please restart the app afterwards.", message.getText().toString());
    }
}
