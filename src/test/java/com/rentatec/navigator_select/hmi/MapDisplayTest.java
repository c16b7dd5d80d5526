/*
 * Checks the main menu's map over the kernel. Each test opens the map screen through
 * GpsPositionTest.mapScreen. The first waits until the kernel has drawn an image as wide as the
 * view, then sends a fix and waits until the kernel's view control moves to it. The second lists
 * the live traffic feature and sends three fixes in order, watching the street text and the
 * traffic alert's visibility. The third sends a two-finger pinch, built by pinch, to the map view
 * and waits for the scale text to change.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.widget.MapView;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's map over the kernel: the kernel's image, following the position. */
@RunWith(RobolectricTestRunner.class)
public class MapDisplayTest {

    @After
    public void refuseAgain() throws Exception {
        // Resets the static Registration switch after each test so it does not leak into the next
        // one.
        Registration.accept(false);
    }

    @Test
    public void mainMenuMapDrawsTheKernelImageAndFollowsThePosition() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        // The map fragment is nested: it is found by tag in the activity's fragment manager, then
        // by id in that fragment's child manager.
        NaviMapFragment fragment = (NaviMapFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment_tag_map")
                .getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // drawnMap brings the fragment's surfaces up, then polls up to 500 times, 10 ms apart,
        // until the first child is a MapView with an image, so the image check below is
        // meaningful.
        MapView map = MapScreens.drawnMap(fragment);
        assertNotNull(map.getImage());
        assertEquals(map.getWidth(), map.getImage().getWidth());

        // a fix where the stand-in knows no place
        GpsPositionTest.fix(52.4, 13.1, 10);
        NK_IViewControl view = ((NaviApp) menu.getApplication()).getKernel().getDrawingEngine().getViewControl();
        // The view control's position is polled until its latitude is within 1e-4 of the fix; only
        // then is the longitude checked, once, with the same tolerance.
        await(() -> view.getPosition() != null && Math.abs(view.getPosition().getLatitude() - 52.4f) <= 1e-4f);
        assertEquals(13.1f, view.getPosition().getLongitude(), 1e-4f);
    }

    @Test
    public void liveTrafficAlertFollowsTheFirstFixes() throws Exception {
        // The feature must be listed before the map screen is built, since the alert view is read
        // from that screen.
        KernelSettingsTest.featuresListed("LIVE_TRAFFIC");
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        TextView street = (TextView) menu.findViewById(R.id.bottom_text);
        View alert = menu.findViewById(R.id.traffic_alert);
        // At first the alert must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, alert.getVisibility());
        // the first fix of a first start has no position before it
        GpsPositionTest.fix(52.52508, 13.36950, 10);
        assertEquals("Europaplatz", GpsPositionTest.awaitText(street, "Europaplatz"));
        // 1 km on, the road works on Unter den Linden are near; then 30 km on, no traffic is
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        assertEquals("Pariser Platz", GpsPositionTest.awaitText(street, "Pariser Platz"));
        // Each fix is awaited in turn, so every change of the alert is tied to the fix just sent.
        await(() -> alert.getVisibility() == View.VISIBLE);
        GpsPositionTest.fix(52.3, 13.1, 10);
        await(() -> alert.getVisibility() == View.GONE);
    }

    @Test
    public void pinchChangesTheScaleBar() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        MapView map = MapScreens.drawnMap((NaviMapFragment) menu.getSupportFragmentManager().findFragmentByTag("fragment_tag_map")
                .getChildFragmentManager().findFragmentById(R.id.map_fragment));
        TextView scale = (TextView) menu.findViewById(R.id.scale_value);
        // The scale text is awaited until it is non-empty before it is saved, so the final check
        // sees a real change and not the first time the text is filled.
        await(() -> scale.getText().length() > 0);
        String before = scale.getText().toString();

        // the second finger comes down 300 pixels from the first and moves 100 towards it
        long down = SystemClock.uptimeMillis();
        pinch(map, down, MotionEvent.ACTION_DOWN, 100, 400);
        // The pointer index 1 is shifted into the action bits, so this down belongs to the second
        // finger; the fingers are then 300 pixels apart (100 and 400).
        pinch(map, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400);
        // The second finger moves to 300, so the gap shrinks from 300 to 200 pixels, a ratio of
        // 2/3.
        pinch(map, down, MotionEvent.ACTION_MOVE, 100, 300);
        pinch(map, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        // Only a change of the text is checked, not whether the scale grew or shrank.
        await(() -> !before.equals(scale.getText().toString()));
    }

    /** A touch event of one finger at (100, y) and, after its first down, a second at (x2, y). */
    private static void pinch(MapView map, long down, int action, float y, float x2) {
        // Only the first ACTION_DOWN carries one pointer; every other action carries both, with
        // the first finger held at x 100.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids match the pointer indexes 0 and 1, so the index shifted into the action
            // names the same finger.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : x2;
            coords[i].y = y;
        }
        // After the coords come metaState 0, buttonState 0, xPrecision 1, yPrecision 1, deviceId
        // 0, edgeFlags 0, source 0 and flags 0; dispatchTouchEvent handles each event
        // synchronously.
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
