/*
 * Exercises Glympse sharing through GlympseActivity and HistoryActivity under Robolectric.
 * Recipients are typed comma-separated, and the setup button then makes the ticket held by NaviApp
 * active, with one invite per recipient, and opens the history screen. The history button stops
 * the share, which clears both the ticket and NaviApp's active flag; both screens act on the same
 * ticket object from the application. Other tests reach the setup from the map menu once the start
 * screen has moved on, and show that an empty recipient field starts nothing.
 */
package com.rentatec.navigator_select.hmi.glympse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.glympse.android.api.GTicket;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.ShowMapActivity;
import com.rentatec.navigator_select.hmi.StartScreenActivity;
import com.rentatec.nk.standin.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Glympse share sends its ticket with an invite per recipient, and stops. */
@RunWith(RobolectricTestRunner.class)
public class GlympseShareTest {

    @Test
    public void shareStartsWithItsTicketAndStops() {
        GlympseActivity setup = Robolectric.buildActivity(GlympseActivity.class,
                new Intent().putExtra("glympse_activity_state", 0)).setup().get();
        ((TextView) setup.findViewById(R.id.glympse_recipients)).setText("anna@example.org, +4930123456");
        setup.findViewById(R.id.glympse_button).performClick();
        Intent history = shadowOf(setup).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(NaviApp.isGlympseActive());
        GTicket ticket = ((NaviApp) RuntimeEnvironment.getApplication()).getTicket();
        assertTrue(ticket.isActive());
        // Two comma-separated entries give two invites.
        assertEquals(2, ticket.getInvites().length());

        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        TextView text = (TextView) screen.findViewById(R.id.glympse_text);
        // While a share runs, the text adds the recipients on a new line after the share count.
        assertEquals("1 share so far\nShared with: anna@example.org, +4930123456", text.getText().toString());
        screen.findViewById(R.id.glympse_button).performClick();
        assertFalse(NaviApp.isGlympseActive());
        assertFalse(ticket.isActive());
        // After stopping, only the recipient line goes away; the share count stays at 1.
        assertEquals("1 share so far", text.getText().toString());
    }

    @Test
    public void mapMenuOpensTheSetup() throws Exception {
        // Accepting registration lets the start screen move on. The finally block refuses it again
        // so later tests are not affected.
        Registration.accept(true);
        try {
            StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
            // Waits up to 1000 rounds of 10 ms for the start screen to start its next screen,
            // idling the main looper each round.
            for (int i = 0; i < 1000 && shadowOf(start).getNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
            shadowOf(map).clickMenuItem(R.id.menu_glympse);
            assertEquals(GlympseActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Registration.accept(false);
        }
    }

    @Test
    public void noRecipientSendsNothing() {
        // Built without extras and with the recipient field left empty, the button must neither
        // finish the screen nor start a share.
        GlympseActivity setup = Robolectric.buildActivity(GlympseActivity.class).setup().get();
        setup.findViewById(R.id.glympse_button).performClick();
        assertFalse(setup.isFinishing());
        assertFalse(NaviApp.isGlympseActive());
    }
}
