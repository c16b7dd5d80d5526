/*
 * Opens the traffic list, with the general traffic action, on top of a running map screen and
 * checks the rows its adapter builds. It then opens the details of the third message and checks
 * its texts and where the kernel's map view is centred. The second test builds the same details
 * screen directly and recreates it, as on a screen rotation. It then moves the map away and
 * expects a pause and resume to bring the view back to the message.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.traffic.ShowTrafficActivity;
import com.rentatec.navigator_select.hmi.traffic.ShowTrafficDetailsActivity;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The map menu's traffic list shows the kernel's traffic messages, and a chosen one in detail. */
@RunWith(RobolectricTestRunner.class)
public class TrafficListTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void listShowsTheKernelsMessagesAndTheirDetails() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        Intent traffic = new Intent(menu, ShowTrafficActivity.class).setAction("android.intent.action.rentatec.ACTION_SHOW_TRAFFIC_GENERAL");
        ShowTrafficActivity list = Robolectric.buildActivity(ShowTrafficActivity.class, traffic).setup().get();
        // Idling runs whatever was posted to the main looper during setup before the adapter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertEquals(3, rows.getAdapter().getCount());
        // getView with no view to reuse builds a fresh row, so its texts can be read without
        // laying out the ListView.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("A100", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Kreuz Schoeneberg \u2192 Dreieck Funkturm", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());

        // Position 2 is the third message, and it is that position the assertion below expects in
        // EXTRA_INDEX.
        rows.performItemClick(first, 2, rows.getAdapter().getItemId(2));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra(ShowTrafficDetailsActivity.EXTRA_INDEX, -1));
        ShowTrafficDetailsActivity details = Robolectric.buildActivity(ShowTrafficDetailsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Othmarschen  >  Waltershof", ((TextView) details.findViewById(R.id.connection)).getText().toString());
        // The description ends with a line break, which the expected text includes.
        assertEquals("Sperrung einer Roehre\n", ((TextView) details.findViewById(R.id.description)).getText().toString());
        assertEquals("3.0 km", ((TextView) details.findViewById(R.id.length)).getText().toString());
        assertEquals("+35 min", ((TextView) details.findViewById(R.id.delay)).getText().toString());
        // its map shows the message's place, the Elbtunnel
        NK_Coordinates centre = ((NaviApp) details.getApplication()).getKernel().getDrawingEngine().getViewControl().getPosition();
        // A tolerance of 0.0005 degrees is about 55 m of latitude.
        assertEquals(53.544, centre.getLatitude(), 0.0005);
        assertEquals(9.93, centre.getLongitude(), 0.0005);
    }

    @Test
    public void turnedDetailsFitTheMessageAgainOnReturn() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        Intent traffic = new Intent(menu, ShowTrafficActivity.class).setAction("android.intent.action.rentatec.ACTION_SHOW_TRAFFIC_GENERAL");
        Robolectric.buildActivity(ShowTrafficActivity.class, traffic).setup();
        // Index 2 is the same third message the first test clicks.
        Intent opened = new Intent(menu, ShowTrafficDetailsActivity.class).putExtra(ShowTrafficDetailsActivity.EXTRA_INDEX, 2);
        ActivityController<ShowTrafficDetailsActivity> screen = Robolectric.buildActivity(ShowTrafficDetailsActivity.class, opened).setup();
        // recreate destroys the screen and builds a new instance, as after turning the device, so
        // the checks below run against the recreated one.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // the map is moved away, then the screen is left and shown again
        NK_IViewControl view = ((NaviApp) menu.getApplication()).getKernel().getDrawingEngine().getViewControl();
        view.setPosition(new NK_Coordinates(11.5f, 48.1f));
        // Only a pause and resume, with no new setup, must move the view back to the message's
        // place.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(53.544, view.getPosition().getLatitude(), 0.0005);
        assertEquals(9.93, view.getPosition().getLongitude(), 0.0005);
    }
}
