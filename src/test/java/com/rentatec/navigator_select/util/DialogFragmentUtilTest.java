/*
 * Checks that dialogs shown through DialogFragmentUtil report button clicks and cancels, tagged
 * with the name given at show time, to the DialogCallback of both the hosting activity and its
 * fragments. It also checks that the progress dialog can be dismissed right after it is shown.
 * Each callback appends a string to the shared events list, so the order and content of that list
 * carry the whole assertion.
 */
package com.rentatec.navigator_select.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.rentatec.navigator_select.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentUtilTest {

    /**
     * Static, so the callbacks of both classes write to one list. The list outlives a test, so the
     * test that reads it clears it first.
     */
    static final List<String> events = new ArrayList<String>();

    public static class Screen extends FragmentActivity implements DialogFragmentUtil.DialogCallback {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the theme is in effect when the activity and its
            // dialogs inflate their views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        public void onClick(String tag, int which, Bundle extras) {
            // extras carries the dialog's message under "message"; the fragment's callback does
            // not read it.
            events.add("screen " + tag + " " + which + " " + extras.getString("message"));
        }

        public void onCancel(String tag) {
            events.add("screen cancel " + tag);
        }

        public void onDismiss(String tag) {
        }
    }

    public static class Part extends Fragment implements DialogFragmentUtil.DialogCallback {
        public void onClick(String tag, int which, Bundle extras) {
            events.add("part " + tag + " " + which);
        }

        /**
         * Empty, so a cancel is recorded only once, by the activity.
         */
        public void onCancel(String tag) {
        }

        public void onDismiss(String tag) {
        }
    }

    @Test
    public void buttonsAndCancelReachEveryCallbackOfTheScreenWithTheTag() {
        events.clear();
        Screen screen = Robolectric.setupActivity(Screen.class);
        // commitNow attaches the fragment at once, so it is in place before any dialog is shown.
        screen.getSupportFragmentManager().beginTransaction().add(new Part(), "part").commitNow();

        DialogFragment quit = DialogFragmentUtil.createMessageDialog("Title", "Really?", "Quit", true);
        DialogFragmentUtil.showDialog(screen.getSupportFragmentManager(), quit, "quit");
        // Runs the show transaction now so getDialog returns the built dialog.
        screen.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) quit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what is queued on the main looper, so the click's handling finishes before the next
        // dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment wait = DialogFragmentUtil.createProgressDialog("Wait", true);
        DialogFragmentUtil.showDialog(screen.getSupportFragmentManager(), wait, "wait");
        screen.getSupportFragmentManager().executePendingTransactions();
        wait.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // onDismiss is empty in both classes, so dismissing adds nothing to events.
        DialogFragmentUtil.dismissDialog(screen.getSupportFragmentManager(), "wait");

        // -1 is DialogInterface.BUTTON_POSITIVE. The fragment's entry comes before the activity's,
        // and the cancel appears once because Part.onCancel records nothing.
        assertEquals("[part quit -1, screen quit -1 Really?, screen cancel wait]", events.toString());
    }

    @Test
    public void progressDialogDismissedRightAfterItWasShownIsGone() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        DialogFragmentUtil.showProgressDialog(screen, screen.getSupportFragmentManager());
        // Dismissing before the pending show transaction has run must still remove the fragment
        // tagged progress_dialog.
        DialogFragmentUtil.dismissProgressDialog(screen.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
    }
}
