/*
 * Gets the activation screen's intent from the start screen as an unregistered launch starts it,
 * then checks the toolbar title with and without the show_promo extra, using StartScreenTest's
 * launcher intent and next-started lookup.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activation screen as the unregistered start opens it, and as the promo-code entries do. */
@RunWith(RobolectricTestRunner.class)
public class ActivationInputTest {

    private static String title(Intent intent) {
        // Each call builds a fresh activity through its full setup and reads the toolbar title it
        // ends up with.
        ActivationInputActivity screen = Robolectric.buildActivity(ActivationInputActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void titleFollowsTheMode() throws Exception {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();
        Intent activation = StartScreenTest.nextStarted(start);
        assertEquals("Activate", title(activation));
        // A copy of the same intent with show_promo set to the string "1" switches the title to
        // the promo-code wording.
        assertEquals("Enter promo code", title(new Intent(activation).putExtra("show_promo", "1")));
    }
}
