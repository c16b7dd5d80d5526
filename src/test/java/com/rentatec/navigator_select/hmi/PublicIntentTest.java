/*
 * Feeds outside intents into ProcessPublicIntentActivity: a geo URI, a maps web link, a navigation
 * address query and an NFC tag. Each hand-off is followed by building the next activity from the
 * intent the previous one started. On a cold start the activity forwards to StartScreenActivity
 * and finishes. StartScreenTest.nextStarted then yields the intent that reopens it, now warm, and
 * the warm activity starts a coordinate or free-text search for a result. That result is passed
 * back with receiveResult, and the DestinationOverviewActivity it starts is checked.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.nk.iface.NK_VehicleType;
import com.rentatec.nk.standin.Registration;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Public intents of other apps, on a cold start: through the start screen to their destination. */
@RunWith(RobolectricTestRunner.class)
public class PublicIntentTest {

    @After
    public void refuseAgain() throws Exception {
        // Puts registration back to refused after each test, so no acceptance made here carries
        // over into the next test.
        Registration.accept(false);
    }

    @Test
    public void coldGeoIntentGoesThroughTheStartScreenToItsDestination() throws Exception {
        // Registration is accepted before the start screen runs; RegisteredStartTest shows that an
        // accepted start screen passes its target on.
        Registration.accept(true);
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.51627,13.3777"));
        ProcessPublicIntentActivity cold = Robolectric.buildActivity(ProcessPublicIntentActivity.class, geo).setup().get();
        // On this first, cold call the activity starts no search: it starts the start screen and
        // finishes itself.
        Intent start = shadowOf(cold).getNextStartedActivity();
        assertEquals(StartScreenActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(cold.isFinishing());

        // The start screen, built from the forwarded intent, hands the original geo data back, so
        // the second ProcessPublicIntentActivity sees the same URI.
        Intent again = StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, start).setup().get());
        assertEquals(geo.getData(), again.getData());
        ProcessPublicIntentActivity warm = Robolectric.buildActivity(ProcessPublicIntentActivity.class, again).setup().get();
        // The warm activity starts the coordinate search for a result; the search's intent is kept
        // so the result can later be delivered against the same request.
        ShadowActivity.IntentForResult search = shadowOf(warm).getNextStartedActivityForResult();
        assertEquals(CoordinatesSearchActivity.class.getName(), search.intent.getComponent().getClassName());

        CoordinatesSearchActivity found = Robolectric.buildActivity(CoordinatesSearchActivity.class, search.intent).setup().get();
        // The search resolves the point asynchronously and finishes itself when done; await polls
        // until then.
        await(() -> found.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        // Delivers the search's result code and intent to the waiting activity, as the system
        // would; the activity then starts the destination overview.
        shadowOf(warm).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(found).getResultIntent());
        Intent overview = shadowOf(warm).getNextStartedActivity();
        assertEquals(DestinationOverviewActivity.class.getName(), overview.getComponent().getClassName());
        DestinationOverviewActivity destination = Robolectric.buildActivity(DestinationOverviewActivity.class, overview).setup().get();
        assertEquals("Brandenburger Tor", ((TextView) destination.findViewById(R.id.destination_name)).getText().toString());
    }

    @Test
    public void routeProfileOfAPublicIntentReachesTheCalculator() throws Exception {
        // GuidanceTest's helper gives a ready app, so the intent is handled warm, with no pass
        // through the start screen.
        GuidanceTest.registeredApp();
        // The route_profile extra travels with the geo intent; the test follows it through the
        // search and the overview to the route calculator.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.51627,13.3777")).putExtra("route_profile", "bicycle");
        ProcessPublicIntentActivity warm = Robolectric.buildActivity(ProcessPublicIntentActivity.class, geo).setup().get();
        ShadowActivity.IntentForResult search = shadowOf(warm).getNextStartedActivityForResult();
        CoordinatesSearchActivity found = Robolectric.buildActivity(CoordinatesSearchActivity.class, search.intent).setup().get();
        await(() -> found.isFinishing());
        shadowOf(warm).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(found).getResultIntent());
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                shadowOf(warm).getNextStartedActivity()).setup().get();
        assertEquals("bicycle", ((TextView) overview.findViewById(R.id.destination_route_profile)).getText().toString());
        // Starting navigation from the overview produces the intent that builds the navigation
        // screen.
        overview.findViewById(R.id.start_navigation).performClick();
        NavigationActivity guidance = Robolectric.buildActivity(NavigationActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        NavigationFragment fragment = (NavigationFragment) guidance.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
        // The fragment's calculator field is read directly; the string "bicycle" must end up as
        // VEHICLE_BICYCLE.
        assertEquals(NK_VehicleType.VEHICLE_BICYCLE, fragment.calculator.getVehicleType());
    }

    @Test
    public void mapsLinkWithSouthernCoordinatesShowsThemOnTheMap() throws Exception {
        GuidanceTest.registeredApp();
        // A web link whose query holds a negative latitude; the check is that the minus sign
        // survives the parsing.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=-33.8568,151.2153"));
        ProcessPublicIntentActivity warm = Robolectric.buildActivity(ProcessPublicIntentActivity.class, link).setup().get();
        ShadowActivity.IntentForResult search = shadowOf(warm).getNextStartedActivityForResult();
        assertEquals(CoordinatesSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The latitude reaches the search as a float extra and is compared within 0.0001; the
        // default of 0 would fail this check.
        assertEquals(-33.8568f, search.intent.getFloatExtra("latitude", 0f), 0.0001f);
    }

    @Test
    public void coldAddressIntentGoesThroughTheStartScreenToItsDestination() throws Exception {
        Registration.accept(true);
        // A navigation URI carrying a text address, with + in place of a space, instead of
        // coordinates, so the warm activity starts the free-text search.
        Intent address = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Brandenburger+Tor"));
        ProcessPublicIntentActivity cold = Robolectric.buildActivity(ProcessPublicIntentActivity.class, address).setup().get();
        Intent start = shadowOf(cold).getNextStartedActivity();
        assertEquals(StartScreenActivity.class.getName(), start.getComponent().getClassName());

        Intent again = StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, start).setup().get());
        ProcessPublicIntentActivity warm = Robolectric.buildActivity(ProcessPublicIntentActivity.class, again).setup().get();
        ShadowActivity.IntentForResult search = shadowOf(warm).getNextStartedActivityForResult();
        assertEquals(FreeTextSearchActivity.class.getName(), search.intent.getComponent().getClassName());

        // By this point the + in the query has been decoded to a space.
        assertEquals("Brandenburger Tor", search.intent.getStringExtra("free_text_address"));

        FreeTextSearchActivity found = Robolectric.buildActivity(FreeTextSearchActivity.class, search.intent).setup().get();
        // listIn finds the list of matches by walking the window's view tree.
        ListView matches = listIn(found.getWindow().getDecorView());
        await(() -> matches.getAdapter() != null);
        // Picking the first match finishes the search with result code 11, not RESULT_OK; that
        // code is passed back to the waiting activity unchanged.
        shadowOf(matches).performItemClick(0);
        assertEquals(11, shadowOf(found).getResultCode());
        shadowOf(warm).receiveResult(search.intent, 11, shadowOf(found).getResultIntent());
        DestinationOverviewActivity destination = Robolectric.buildActivity(DestinationOverviewActivity.class,
                shadowOf(warm).getNextStartedActivity()).setup().get();
        assertEquals("Brandenburger Tor", ((TextView) destination.findViewById(R.id.destination_name)).getText().toString());
    }

    /**
     * Depth-first search for the first ListView: a view that is a list is returned at once, and
     * otherwise each child of a ViewGroup is searched in order. A view that is neither a list nor
     * a group skips the loop and yields null, and so does a tree with no list in it.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void nfcTagStartsTheAppItNames() {
        // An NDEF discovery intent carrying the app's MIME type and the default category.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/vnd.rentatec.navigator")
                .addCategory(Intent.CATEGORY_DEFAULT);
        // Resolution goes through the manifest, so the test also checks that the first activity
        // declaring a filter for this type is ProcessPublicIntentActivity.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tag, 0);
        assertEquals(ProcessPublicIntentActivity.class.getName(), found.get(0).activityInfo.name);
        // Makes the intent explicit for the resolved activity, then attaches a one-record NDEF
        // message whose payload is the package name as bytes.
        tag.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        NdefRecord record = NdefRecord.createMime("application/vnd.rentatec.navigator",
                RuntimeEnvironment.getApplication().getPackageName().getBytes());
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { new NdefMessage(record) });

        ProcessPublicIntentActivity screen = Robolectric.buildActivity(ProcessPublicIntentActivity.class, tag).setup().get();
        // Registration is refused here, and the tag leads to the start screen while the activity
        // finishes, just as a cold start does.
        assertEquals(StartScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
