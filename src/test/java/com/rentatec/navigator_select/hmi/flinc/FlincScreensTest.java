/*
 * Drives the flinc screens under Robolectric, where every action ends in a message shown in a
 * TextView. A ride link is set up through the static pending fields of ProcessPublicIntentActivity
 * and NaviApp, and it leads to the login screen. Ride details, the base menu, the vehicle list and
 * the vehicle form are each built from the intent the previous screen started. Each test idles the
 * main looper first so the app's flinc binding is in place, and the @After method resets the
 * static link state.
 */
package com.rentatec.navigator_select.hmi.flinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.ProcessPublicIntentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The flinc screens over the SDK stand-in, which knows no account and no ride. */
@RunWith(RobolectricTestRunner.class)
public class FlincScreensTest {

    @After
    public void clearLink() {
        // Both fields are static, so without this reset a pending ride would reach the next test's
        // activities.
        ProcessPublicIntentActivity.pendingRideId = null;
        NaviApp.hasPendingPublicIntent = false;
    }

    private static String text(android.app.Activity activity, int id) {
        // The cast assumes the id names a TextView; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rideLinkLeadsToTheLoginWhichShowsTheRefusal() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NaviApp.isFlincBound());
        // The ride id and the pending flag together make the link activity start
        // NaviFlincLoginActivity for a result.
        ProcessPublicIntentActivity.pendingRideId = "4711";
        NaviApp.hasPendingPublicIntent = true;
        ProcessPublicIntentActivity link = Robolectric.buildActivity(ProcessPublicIntentActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(link).getNextStartedActivityForResult();
        assertEquals(NaviFlincLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Building the login from the intent the link activity sent passes on whatever extras that
        // activity added.
        NaviFlincLoginActivity screen = Robolectric.buildActivity(NaviFlincLoginActivity.class, login.intent).setup().get();
        ((TextView) screen.findViewById(R.id.flinc_login_user)).setText("driver");
        ((TextView) screen.findViewById(R.id.flinc_login_password)).setText("secret");
        screen.findViewById(R.id.flinc_login_button).performClick();
        assertEquals("Login failed: unknown user.", text(screen, R.id.flinc_login_message));
    }

    @Test
    public void rideDetailsShowTheAnswerOfTheSdk() {
        shadowOf(Looper.getMainLooper()).idle();
        // The ride id travels in the INTENT_EXTRA_RIDE_ID extra. With nobody signed in, the
        // details screen shows the account message instead of ride data.
        Intent ride = new Intent().putExtra("INTENT_EXTRA_RIDE_ID", "4711");
        NaviFlincRideDetailsActivity details = Robolectric.buildActivity(NaviFlincRideDetailsActivity.class, ride).setup().get();
        assertEquals("No flinc account is signed in.", text(details, R.id.flinc_ride_message));
    }

    @Test
    public void menuLeadsToTheVehicleChoiceAndItsForm() {
        shadowOf(Looper.getMainLooper()).idle();
        NaviFlincBaseMenuActivity menu = Robolectric.buildActivity(NaviFlincBaseMenuActivity.class).setup().get();
        assertEquals("You are not signed in to flinc.", text(menu, R.id.flinc_menu_status));
        // The vehicle list is started with a plain startActivity, so it is read with
        // getNextStartedActivity rather than the for-result variant.
        menu.findViewById(R.id.flinc_menu_vehicles).performClick();
        Intent vehicles = shadowOf(menu).getNextStartedActivity();
        assertEquals(NaviFlincVehicleSelectionActivity.class.getName(), vehicles.getComponent().getClassName());

        NaviFlincVehicleSelectionActivity list = Robolectric.buildActivity(NaviFlincVehicleSelectionActivity.class, vehicles).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The row view is built straight from the adapter with no view to recycle, and its
        // textView1 child holds the label of row 0.
        assertEquals("No vehicle", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textView1)).getText().toString());
        list.findViewById(R.id.btn_create).performClick();
        // The form, unlike the vehicle list, is started for a result, here with request code 1.
        ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, create.requestCode);

        NaviFlincCreateEditVehicleActivity form = Robolectric.buildActivity(NaviFlincCreateEditVehicleActivity.class, create.intent).setup().get();
        ((TextView) form.findViewById(R.id.flinc_vehicle_name)).setText("Kombi");
        // Saving reaches the SDK, which refuses because no account is signed in, so the form stays
        // open with the message.
        form.findViewById(R.id.flinc_vehicle_save).performClick();
        assertEquals("No flinc account is signed in.", text(form, R.id.flinc_vehicle_message));
    }
}
