/*
 * Checks the scrolling map's touch handling against the kernel's view control. After a GPS fix,
 * the map screen must show the street before the scrolling map is opened. A touch held at the
 * map's centre is then polled until the place dialog appears. Picking a row opens the destination
 * overview with the stored location. A drag afterwards must change the view's longitude.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.poiClick.PoiClickDialogFragment;
import com.rentatec.navigator_select.hmi.widget.MapView;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scrolling map (a tap on the map): a long press shows the places there (a pick opens its overview), a drag moves it. */
@RunWith(RobolectricTestRunner.class)
public class ScrollingMapTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /**
     * Builds a single-pointer event at the given view coordinates, with equal down and event
     * times, and dispatches it through the map's touch handling; each call is one step of a
     * gesture.
     */
    private static void touch(MapView map, int action, float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void longPressShowsThePlacesAndADragMovesTheMap() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        GpsPositionTest.fix(52.51627, 13.37770, 0);
        // Waits for the fix's street in the bottom text, so the position has been taken in before
        // the scrolling map opens.
        GpsPositionTest.awaitText((TextView) menu.findViewById(R.id.bottom_text), "Pariser Platz");
        ScrollingMapActivity scrolling = Robolectric.buildActivity(ScrollingMapActivity.class).setup().get();
        MapView map = MapScreens.drawnMap((NaviMapFragment) scrolling.getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        NK_IViewControl view = ((NaviApp) scrolling.getApplication()).getKernel().getDrawingEngine().getViewControl();
        // Keeps the view position from before any touch, to compare with the position after the
        // drag.
        NK_Coordinates before = view.getPosition();

        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        PoiClickDialogFragment dialog = null;
        // Keeps the finger down for up to 500 rounds of 10 ms, about five seconds, idling the main
        // looper each round so posted work such as the dialog's fragment transaction runs. The
        // loop ends as soon as a PoiClickDialogFragment is among the fragments.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : scrolling.getSupportFragmentManager().getFragments()) {
                // A fragment that is not the dialog keeps any earlier match, so the order of
                // fragments does not matter.
                dialog = fragment instanceof PoiClickDialogFragment ? (PoiClickDialogFragment) fragment : dialog;
            }
        }
        // The finger is lifted only after the dialog is found or the wait has run out.
        touch(map, MotionEvent.ACTION_UP, x, y);
        assertNotNull(dialog);
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        // Row 1 of the dialog's list must begin with the expected place name.
        assertTrue(String.valueOf(shown.getListView().getAdapter().getItem(1)).startsWith("Brandenburger Tor"));
        // the pick opens its destination overview
        shadowOf(shown.getListView()).performItemClick(1);
        // FoursquarePlacesTest.next gives the intent the scrolling map starts next.
        Intent overview = FoursquarePlacesTest.next(scrolling);
        assertEquals(DestinationOverviewActivity.class.getName(), overview.getComponent().getClassName());
        // The location arrives as a byte-array extra; restoreLocation rebuilds it so its street
        // name can be checked.
        assertEquals("Pariser Platz", ((NaviApp) scrolling.getApplication()).restoreLocation(overview.getByteArrayExtra("location")).getStreetName());

        // A new down, a move 100 pixels to the right and an up form a drag with no looper time
        // between them.
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_MOVE, x + 100, y);
        touch(map, MotionEvent.ACTION_UP, x + 100, y);
        // The longitude must differ by more than 1e-6 after the drag; the latitude is not checked.
        assertNotEquals(before.getLongitude(), view.getPosition().getLongitude(), 1e-6f);
    }
}
