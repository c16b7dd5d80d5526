/*
 * Follows the Foursquare venues from the map menu: a local web server serves a venues file, its
 * URL goes into the default preferences under the client's API key, a GPS fix is applied, and the
 * test steps through the privacy notice, the tabbed list, a venue's details and its Go button to
 * the destination overview. A second test parses a literal JSON venue and checks which of its
 * categories is used. A third switches the tab screen to its map and recreates the activity.
 * Registration, turned on by the shared map-screen helper, is withdrawn after each test.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.rentatec.foursquare.standin.FoursquareServer;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.foursquare.AdvancedLocationDetailsActivity;
import com.rentatec.navigator_select.hmi.foursquare.FoursquareClient;
import com.rentatec.navigator_select.hmi.foursquare.FoursquarePrivacyActivity;
import com.rentatec.navigator_select.hmi.foursquare.FoursquareSearchListFragment;
import com.rentatec.navigator_select.hmi.foursquare.FoursquareTabFragmentActivity;
import com.rentatec.navigator_select.hmi.foursquare.attributes.SocialAttributes;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.nk.standin.Registration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The map menu leads to the Foursquare places around the position, from the web API's stand-in, and on to their overview. */
@RunWith(RobolectricTestRunner.class)
public class FoursquarePlacesTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /** The next screen of this app the activity started (the main menu also asks for permissions). */
    static Intent next(Activity activity) {
        // Skips started intents that have no component, such as the menu's permission requests,
        // and returns the first one naming a screen, or null once the queue is empty.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void mapMenuListsTheVenuesNearThePosition() throws Exception {
        // Port 0 and a stub file; the server is stopped in the finally block even when an
        // assertion fails.
        FoursquareServer server = new FoursquareServer(0, new File("stubs/foursquare/venues.json"));
        try {
            MainMenuActivity menu = GpsPositionTest.mapScreen();
            // commit writes the URL synchronously, so it is in place before the client reads the
            // preference.
            PreferenceManager.getDefaultSharedPreferences(menu).edit().putString(FoursquareClient.PREF_API_URL, server.url()).commit();
            GpsPositionTest.fix(52.51627, 13.37770, 0);
            // The venues are searched around the last coordinates, so the fix must be taken before
            // the menu item is picked.
            await(() -> ((NaviApp) menu.getApplication()).getLastCoordinates() != null);

            shadowOf(menu).clickMenuItem(R.id.menu_foursquare);
            Intent notice = next(menu);
            assertEquals(FoursquarePrivacyActivity.class.getName(), notice.getComponent().getClassName());
            FoursquarePrivacyActivity privacy = Robolectric.buildActivity(FoursquarePrivacyActivity.class, notice).setup().get();
            privacy.findViewById(R.id.buttonOk).performClick();
            // The privacy screen starts the tabs for a result, so the intent comes from the
            // for-result queue.
            Intent tabs = shadowOf(privacy).getNextStartedActivityForResult().intent;
            assertEquals(FoursquareTabFragmentActivity.class.getName(), tabs.getComponent().getClassName());

            FoursquareTabFragmentActivity places = Robolectric.buildActivity(FoursquareTabFragmentActivity.class, tabs).setup().get();
            FoursquareSearchListFragment list = null;
            // Up to 1000 polls about 10 ms apart, idling between them, until a visible list
            // fragment has its places, because the venues load in the background.
            for (int i = 0; i < 1000 && (list == null || list.getPlaces() == null); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment fragment : places.getSupportFragmentManager().getFragments()) {
                    // Only a visible list fragment is taken, and the last visible one found wins.
                    if (fragment instanceof FoursquareSearchListFragment && fragment.isVisible()) {
                        list = (FoursquareSearchListFragment) fragment;
                    }
                }
            }
            assertNotNull(list);
            List<String> names = new ArrayList<String>();
            ListAdapter rows = list.getListAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                names.add(((Place) rows.getItem(i)).getName());
            }
            // The exact names in adapter order, so a missing or reordered venue fails here.
            assertEquals("[Pariser Platz Cafe, Reichstag Viewpoint, Unter den Linden Books, Tiergarten Beer Garden, Europaplatz Bakery]",
                    names.toString());

            // "Go" on a venue opens the overview of the place the kernel finds at it
            list.onListItemClick(list.getListView(), null, 0, 0);
            // The venue's details screen is also started for a result.
            Intent details = shadowOf(places).getNextStartedActivityForResult().intent;
            assertEquals(AdvancedLocationDetailsActivity.class.getName(), details.getComponent().getClassName());
            AdvancedLocationDetailsActivity venue = Robolectric.buildActivity(AdvancedLocationDetailsActivity.class, details).setup().get();
            venue.findViewById(R.id.location_details_go).performClick();
            ComponentName overviewScreen = new ComponentName(venue, DestinationOverviewActivity.class);
            // Go resolves the place in the background, so the test waits until the next for-result
            // intent targets the overview before taking it.
            await(() -> overviewScreen.equals(shadowOf(venue).peekNextStartedActivityForResult().intent.getComponent()));
            Intent overview = shadowOf(venue).getNextStartedActivityForResult().intent;
            // The restored location must lie on the street the first venue is at.
            assertEquals("Pariser Platz", ((NaviApp) menu.getApplication()).restoreLocation(overview.getByteArrayExtra("location")).getStreetName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void venueWhoseFirstCategoryIsNotPrimaryIsListedUnderItsPrimaryOne() throws Exception {
        // Plaza is listed first, but Monument carries the primary flag.
        JSONArray venues = new JSONArray("[{\"id\": \"v1\", \"name\": \"Brandenburg Gate\", \"location\": {\"lat\": 52.5163, \"lng\": 13.3777},"
                + " \"categories\": [{\"name\": \"Plaza\"}, {\"name\": \"Monument\", \"primary\": true}]}]");
        List<Place> places = FoursquareClient.parsePlaces(RuntimeEnvironment.getApplication(), venues);
        // The primary flag wins over list order.
        assertEquals("Monument", SocialAttributes.getSocialCategory(places.get(0)));
    }

    @Test
    public void tabInMapModeComesBackAsItsListAfterARecreation() throws Exception {
        FoursquareServer server = new FoursquareServer(0, new File("stubs/foursquare/venues.json"));
        try {
            MainMenuActivity menu = GpsPositionTest.mapScreen();
            PreferenceManager.getDefaultSharedPreferences(menu).edit().putString(FoursquareClient.PREF_API_URL, server.url()).commit();
            // Built directly, with no fix and no privacy step, because only the tab content is
            // under test.
            ActivityController<FoursquareTabFragmentActivity> places = Robolectric.buildActivity(FoursquareTabFragmentActivity.class).setup();
            places.get().findViewById(R.id.btn_show_map).performClick();
            // After recreation the container must hold a single child, the list fragment, not the
            // map that was shown before.
            places.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = (ViewGroup) places.get().findViewById(R.id.realtabcontent);
            assertEquals(1, content.getChildCount());
            assertEquals(FoursquareSearchListFragment.class, places.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        } finally {
            server.stop();
        }
    }
}
