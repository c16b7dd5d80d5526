/*
 * Exercises the destination search end to end: an address entered by region, city, street and
 * house number, free-text search with one or several hits, list limits, history and favourites
 * read back through the app's content provider, online and quick search against a local HTTP
 * server, POI categories and entered coordinates. Before each test a server is started and its URL
 * handed to the app, registration is accepted, location permission is granted, and a start screen
 * is built, so the kernel is loaded before any search screen exists. The helpers find the view of
 * a tab's current screen, poll its result list until a row appears and tap it, and restore the
 * destination from the location bytes on the started overview intent. After each test,
 * registration is withdrawn and the server is stopped.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.adapters.BaseSearchAdapter;
import com.rentatec.navigator_select.hmi.coordinatesInput.CoordinatesDetailsActivity;
import com.rentatec.navigator_select.hmi.coordinatesInput.CoordinatesMainActivity;
import com.rentatec.navigator_select.hmi.nameBrowsing.AddressMainFragment;
import com.rentatec.navigator_select.hmi.nameBrowsing.PoiMainFragment;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchActivity;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchMainFragment;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.standin.Registration;
import com.rentatec.server.standin.ChromiumServer;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The destination search screens over the loaded kernel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DestinationSearchTest {

    /**
     * The application, used to restore destinations from the byte extras of overview intents and
     * to read positions and providers.
     */
    private NaviApp app;
    /**
     * Started before each test; its log list records the requests the app sends, checked by the
     * online search test.
     */
    private ChromiumServer server;

    /** A registered start, with the server stand-in at the address the app's server client takes. */
    @Before
    public void registeredStart() throws Exception {
        // The server gets port 0 and a content directory under the cache; the URL it reports must
        // reach the app before any screen sends a request.
        server = new ChromiumServer(0, new File(RuntimeEnvironment.getApplication().getCacheDir(), "content"));
        NaviApp.setChromiumUrl(server.url());
        Registration.accept(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Building the start screen from the launcher intent must queue a next screen and leave
        // the kernel ready, which the two asserts check.
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();
        assertNotNull(StartScreenTest.nextStarted(start));
        app = (NaviApp) RuntimeEnvironment.getApplication();
        // Every test builds screens that need the loaded kernel, so an unloaded kernel fails here
        // rather than in a later step.
        assertTrue(app.isKernelReady());
    }

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
        // Runs after every test, including the online search test that has already stopped the
        // server midway.
        server.stop();
    }

    /** The view of the search tab's current screen (tab 0: address, 1: online, 2: POI). */
    private static View tab(SearchActivity search, int tab) {
        // Idles first so that pending fragment transactions, such as a tab change made through the
        // view pager, are committed before fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab index picks the main fragment class: 0 address, 1 online, 2 POI; any other index
        // throws ArrayIndexOutOfBoundsException.
        Class<?> type = new Class<?>[] { AddressMainFragment.class, SearchMainFragment.class, PoiMainFragment.class }[tab];
        for (Fragment main : search.getSupportFragmentManager().getFragments()) {
            // Exact class match, so subclasses are not taken; null slots in the fragment list are
            // skipped.
            if (main != null && main.getClass() == type) {
                // Each main fragment keeps its current screen in the tab_content container of its
                // child manager, and that child's view is returned.
                return main.getChildFragmentManager().findFragmentById(R.id.tab_content).getView();
            }
        }
        // Reached when no attached fragment has the tab's class.
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Returns the view's text if it is a TextView, otherwise the first non-null text found
     * depth-first among its children, or null if there is none; a first TextView with empty text
     * yields the empty string, not a deeper text.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Idles the main looper until the list of the screen shows the row, and taps it. */
    private static void tapRow(SearchActivity search, int tab, String row) throws InterruptedException {
        // Declared outside the loop so that the failure message shows the rows of the last poll.
        List<String> rows = new ArrayList<String>();
        // Up to 300 polls about 10 ms apart, roughly three seconds, because results arrive from
        // background loading.
        for (int i = 0; i < 300; i++) {
            // Looked up again on each poll, because a tap can replace the tab's screen with the
            // next one.
            ListView list = (ListView) tab(search, tab).findViewById(R.id.search_results);
            rows.clear();
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
                // Each row is rendered through the adapter rather than read from the list's
                // children, so rows outside the visible area count too.
                rows.add(text(list.getAdapter().getView(position, null, list)));
            }
            if (rows.contains(row)) {
                // Clicks the first row with the text, passing its index as both position and id.
                list.performItemClick(null, rows.indexOf(row), rows.indexOf(row));
                // Lets the work posted by the click, such as a new screen or a started activity,
                // run before the caller's next step.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(row + " not in " + rows);
    }

    private static void type(SearchActivity search, int tab, String text) {
        ((EditText) tab(search, tab).findViewById(R.id.search_input)).setText(text);
    }

    /** A new search screen, with the text looked up by the address tab's search key. */
    private static SearchActivity searchFreeText(String text) {
        // A null action builds the search screen from a plain intent.
        return searchFreeText(text, null);
    }

    /** The same, on a search screen opened with the action (the overview it opens takes it on). */
    private static SearchActivity searchFreeText(String text, String action) {
        // The action set on this intent is the one the search screen passes on to the overview it
        // opens.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).setAction(action)).setup().get();
        // Types into the address tab, and the search key below then starts the free-text lookup.
        type(search, 0, text);
        ((EditText) tab(search, 0).findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    private NK_ILocation startedDestination(Activity activity) throws InterruptedException {
        // The next started screen must be the destination overview; its byte extra named location
        // is turned back into a location by the app.
        Intent overview = StartScreenTest.nextStarted(activity);
        assertEquals(DestinationOverviewActivity.class.getName(), overview.getComponent().getClassName());
        return app.restoreLocation(overview.getByteArrayExtra("location"));
    }

    @Test
    public void addressFoundByItsParts() throws Exception {
        // Walks the address tab step by step: open the region list, pick a country, filter cities
        // by a prefix, then pick the street and a house number, and each tapRow waits for its list
        // to load.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tab(search, 0).findViewById(R.id.search_region).performClick();
        tapRow(search, 0, "Germany");
        type(search, 0, "ber");
        tapRow(search, 0, "Berlin");
        tapRow(search, 0, "Pariser Platz");
        type(search, 0, "7");
        tapRow(search, 0, "7");

        // Choosing the house number ends the entry and starts the overview, whose location must
        // carry all three parts.
        NK_ILocation destination = startedDestination(search);
        assertEquals("Berlin", destination.getCityName());
        assertEquals("Pariser Platz", destination.getStreetName());
        assertEquals("7", destination.getHouseNumber());
    }

    @Test
    public void freeTextWithSeveralHitsOpensTheChoiceList() throws Exception {
        // The interim-stop action must be carried from the search screen through the choice list
        // onto the overview intent.
        SearchActivity search = searchFreeText("Hauptbahnhof", DestinationOverviewActivity.ACTION_ADD_INTERIM);

        Intent choice = StartScreenTest.nextStarted(search);
        assertEquals(ChooseDestinationActivity.class.getName(), choice.getComponent().getClassName());
        ChooseDestinationActivity choose = Robolectric.buildActivity(ChooseDestinationActivity.class, choice).setup().get();
        ListView list = choose.getListView();
        // Two hits: row 0 is the Berlin station, checked by its street, and row 1 leads to
        // Hamburg.
        assertEquals(2, list.getAdapter().getCount());
        // the station has no house number
        View berlin = list.getAdapter().getView(0, null, list);
        // text2 holds the address line; trimmed so that padding around the missing house number
        // does not affect the comparison.
        assertEquals("Europaplatz", ((TextView) berlin.findViewById(android.R.id.text2)).getText().toString().trim());
        list.performItemClick(null, 1, 1);
        // Peeked, not taken, so that the intent stays queued for startedDestination.
        Intent overview = shadowOf(choose).peekNextStartedActivity();
        assertEquals(DestinationOverviewActivity.ACTION_ADD_INTERIM, overview.getAction());
        assertEquals("Hamburg", startedDestination(choose).getCityName());
    }

    @Test
    public void listShowsAtMostItsLimitAndTheOthersOnRequest() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tab(search, 0).findViewById(R.id.search_region).performClick();
        type(search, 0, "x");
        ListView list = (ListView) tab(search, 0).findViewById(R.id.search_results);
        ((BaseSearchAdapter) list.getAdapter()).setSearchLimit(2);
        type(search, 0, "");
        // With the limit of 2, the unfiltered list must offer the more-results row, which is
        // tapped here.
        tapRow(search, 0, app.getString(R.string.TXT_MORE_RESULTS));
        // After the tap the list must hold three countries with France third; polled because the
        // extra rows load in the background.
        await(() -> list.getAdapter().getCount() == 3 && "France".equals(text(list.getAdapter().getView(2, null, list))));
        assertEquals("Austria", text(list.getAdapter().getView(1, null, list)));
    }

    @Test
    public void pickedDestinationIsInTheHistoryAndDeletedSingly() throws Exception {
        // A single hit opens the overview directly, and setting that overview up is the step that
        // must record the destination in the recent list.
        SearchActivity search = searchFreeText("Stephansdom");
        Intent overview = StartScreenTest.nextStarted(search);
        Robolectric.buildActivity(DestinationOverviewActivity.class, overview).setup();

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Delete-single mode makes the next tap remove the tapped entry instead of opening it.
        assertTrue(again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_single_mode)));
        tapRow(again, 0, "Stephansdom, Wien");

        Cursor recents = app.getContentResolver().query(NaviContract.Recents.CONTENT_URI, null, null, null, null);
        // Both the recents provider and the list must be empty, because the tap deleted the only
        // entry.
        assertEquals(0, recents.getCount());
        recents.close();
        ListView list = (ListView) tab(again, 0).findViewById(R.id.search_results);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The main menu's quick search for the text, once the list shows the server's hits. */
    private static ListView quickSearch(MainMenuActivity menu, String text, int hits) throws Exception {
        // The main menu's input: typing the text and sending the done action show the online
        // results fragment.
        EditText input = (EditText) menu.findViewById(R.id.input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) menu.getSupportFragmentManager().findFragmentByTag("fragment_tag_online_search_results")
                .getView().findViewById(R.id.search_results);
        // Waits until the adapter reports exactly the expected number of hits, so that a partial
        // or earlier list is not returned.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == hits);
        return list;
    }

    @Test
    public void quickSearchListsTheServersPlacesNearestFirstAndOpensEachPicked() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The fix is applied and awaited before searching, because the order of the hits is
        // checked against the last position.
        GpsPositionTest.fix(53.55, 10.0, 0);
        await(() -> app.getLastPosition() != null);
        ListView list = quickSearch(menu, "hauptbahnhof", 2);
        assertEquals("Hauptbahnhof Hamburg", list.getAdapter().getItem(0));
        assertEquals("Hauptbahnhof Berlin", list.getAdapter().getItem(1));
        // Drops intents queued earlier, so that the next started intent is the one this tap
        // causes.
        shadowOf(menu).clearNextStartedActivities();
        list.performItemClick(null, 1, 1);
        assertEquals("Europaplatz", startedDestination(menu).getStreetName());

        // each of the server's places (all hold an "a") is found in the maps and opens its overview
        for (int i = 0; i < 7; i++) {
            list = quickSearch(menu, "a", 7);
            String hit = (String) list.getAdapter().getItem(i);
            list.performItemClick(null, i, i);
            NK_ILocation picked = startedDestination(menu);
            assertEquals(hit, picked.getPoiName() + " " + picked.getCityName());
        }
    }

    @Test
    public void onlineSearchGoesToTheServerAndSaysWhenNothingIsFound() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(1);
        type(search, 1, "Pizza");
        ((EditText) tab(search, 1).findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitMessage(search, "No results.");
        // The first logged request shows that the query reached the server as a local_search POST;
        // the log itself is the failure message.
        assertTrue(server.log.toString(), server.log.get(0).startsWith("POST cmd=local_search&query=Pizza"));

        // With the server stopped, the same search must end in the network message instead of the
        // empty result.
        server.stop();
        ((EditText) tab(search, 1).findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitMessage(search, "The network is not available.");
    }

    private static void awaitMessage(SearchActivity search, String message) throws Exception {
        // The message view of the online tab, read again on each check of the wait below.
        TextView shown = (TextView) tab(search, 1).findViewById(R.id.search_message);
        await(() -> message.equals(shown.getText().toString()));
        // Repeats the comparison so that a failure shows the text actually displayed if the wait
        // ended without a match.
        assertEquals(message, shown.getText().toString());
    }

    @Test
    public void poiCategorySearchNearThePositionUsesTheDirectAccessSlots() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GpsPositionTest.fix(52.52, 13.37, 0);
        // The category search runs near the position, so the coordinates must be set before the
        // category is tapped.
        await(() -> app.getLastCoordinates() != null);
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Tapping the category replaces the category list with its hits in the same tab.
        tapRow(search, 2, "Railway stations");
        ListView list = (ListView) tab(search, 2).findViewById(R.id.search_results);
        tapRow(search, 2, "Hauptbahnhof, Berlin");
        // The hit list the station was tapped from held exactly this one entry.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Berlin", startedDestination(search).getCityName());
    }

    @Test
    public void storedPositionsCountryIsFoundWithoutAFix() throws Exception {
        // Only stored coordinates are set here and no fix is applied, yet the app must still give
        // the three-letter country code.
        app.setStoredLatitude(48.2085f);
        app.setStoredLongitude(16.3734f);
        assertEquals("AUT", app.getCountryCode());
    }

    @Test
    public void coordinatesEnteredForAnInterimStopOpenItsOverview() throws Exception {
        // The interim-stop action must pass through the format list, the details screen and the
        // lookup onto the overview.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).setAction(DestinationOverviewActivity.ACTION_ADD_INTERIM)).setup().get();
        tab(search, 0).findViewById(R.id.search_coordinates).performClick();
        CoordinatesMainActivity formats = Robolectric.buildActivity(CoordinatesMainActivity.class, StartScreenTest.nextStarted(search)).setup().get();
        ListView list = (ListView) formats.findViewById(android.R.id.list);
        // populateItems makes the list create its rows, so that a click on position 0 reaches a
        // real row.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        CoordinatesDetailsActivity details = Robolectric.buildActivity(CoordinatesDetailsActivity.class, StartScreenTest.nextStarted(formats)).setup().get();
        ((EditText) details.findViewById(R.id.coordinates_latitude)).setText("48 12 30.6 N");
        ((EditText) details.findViewById(R.id.coordinates_longitude)).setText("16 22 24.2 E");
        // OK starts a lookup activity with the entered coordinates.
        details.findViewById(R.id.coordinates_ok).performClick();
        Intent search2 = StartScreenTest.nextStarted(details);
        CoordinatesSearchActivity lookup = Robolectric.buildActivity(CoordinatesSearchActivity.class, search2).setup().get();
        // The lookup finishes on its own once it has its answer, and the test waits for that.
        await(() -> lookup.isFinishing());
        // The lookup's result code and data are handed to the details screen by hand, and the
        // details screen then starts the overview.
        shadowOf(details).receiveResult(search2, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
        // Peeked, not taken, so that startedDestination can still consume it.
        Intent overview = shadowOf(details).peekNextStartedActivity();
        assertEquals(DestinationOverviewActivity.ACTION_ADD_INTERIM, overview.getAction());
        assertEquals("Stephansplatz", startedDestination(details).getStreetName());
    }

    @Test
    public void favouriteSavedFromItsOverviewIsListedOpensIsRenamedAndDeleted() throws Exception {
        SearchActivity search = searchFreeText("Eiffel");
        DestinationOverviewActivity overview = Robolectric.buildActivity(DestinationOverviewActivity.class,
                StartScreenTest.nextStarted(search)).setup().get();
        // Saving from the overview opens the save screen, and its done item stores the entry under
        // the typed name.
        overview.findViewById(R.id.save_destination).performClick();
        Intent save = StartScreenTest.nextStarted(overview);
        SaveDestinationActivity saving = Robolectric.buildActivity(SaveDestinationActivity.class, save).setup().get();
        ((EditText) saving.findViewById(R.id.input_name)).setText("Tower");
        saving.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));

        // Only name and home are queried: the new entry must carry the typed name, with home 0.
        Cursor favourites = app.getContentResolver().query(NaviContract.Favourites.CONTENT_URI,
                new String[] { "name", "home" }, null, null, null);
        assertTrue(favourites.moveToFirst());
        assertEquals("Tower", favourites.getString(0));
        assertEquals(0, favourites.getInt(1));
        favourites.close();

        SearchActivity listed = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Tapping the favourite in a new search screen must open its overview in Paris.
        tapRow(listed, 0, "Tower");
        assertEquals("Paris", startedDestination(listed).getCityName());
        ListView list = (ListView) tab(listed, 0).findViewById(R.id.search_results);
        // A long press on row 0, the favourite, must start the save screen with ACTION_EDIT for
        // renaming.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent edit = StartScreenTest.nextStarted(listed);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        SaveDestinationActivity renaming = Robolectric.buildActivity(SaveDestinationActivity.class, edit).setup().get();
        ((EditText) renaming.findViewById(R.id.input_name)).setText("Tour Eiffel");
        renaming.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_single_mode)));
        // Deleting the entry by its new name shows that the rename was stored.
        tapRow(again, 0, "Tour Eiffel");
        // one saved without a name is listed under its place, before the recent destination
        overview.findViewById(R.id.save_destination).performClick();
        // Saved with no name typed, and done still stores the entry.
        Robolectric.buildActivity(SaveDestinationActivity.class, StartScreenTest.nextStarted(overview)).setup().get()
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        SearchActivity unnamed = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(unnamed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_single_mode)));
        // The unnamed entry is listed under its place's name and city, and deleting it must leave
        // the favourites table empty.
        tapRow(unnamed, 0, "Eiffel Tower, Paris");
        favourites = app.getContentResolver().query(NaviContract.Favourites.CONTENT_URI, null, null, null, null);
        assertEquals(0, favourites.getCount());
        favourites.close();
    }
}
