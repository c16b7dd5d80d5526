/*
 * Checks that a licensed build's refusal shows on the main menu. The test turns Registration on
 * and writes the application type into the install preferences. It then runs the start screen,
 * follows the intent it started to the main menu, and reads the message text of the latest dialog.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A Google Play build has its licence checked at the start; the main menu shows the refusal. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @After
    public void refuseAgain() throws Exception {
        // Turns the static Registration switch back off after each test, so a test that turned it
        // on does not pass that state to the next test in the same process.
        Registration.accept(false);
    }

    @Test
    public void refusedLicenceShowsOnTheMainMenu() throws Exception {
        Registration.accept(true);
        // The type is written before the start screen is built, so it is already stored when
        // setup() runs that screen's lifecycle; commit() writes it synchronously, where apply()
        // would not.
        RuntimeEnvironment.getApplication().getSharedPreferences("install_preferences", Context.MODE_PRIVATE).edit()
                .putString("APPLICATION_TYPE", "FULL_RENTATEC").commit();
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();
        Intent next = StartScreenTest.nextStarted(start);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainMenuActivity.class, next).setup();
        // Runs the tasks the menu posted during setup, so a dialog shown from them exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This copy of the app is not licensed.", ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
    }
}
