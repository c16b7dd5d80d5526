/*
 * Each test starts from a registered app taken through the start screen and a fresh
 * SettingsActivity. openPage clicks a menu item, idles the main looper and returns the fragment in
 * R.id.fragment, and title reads the toolbar. The tests check page titles across back presses and
 * recreation. They also check HUD preferences with a bonded device whose socket is served by a
 * StandInHud thread, the transport modes stored after selection changes, and that a stored news
 * entry is listed.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.garmin.standin.StandInHud;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.hud.HUDPreferenceFragment;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.hmi.mmr.MultiModalUtil;
import com.rentatec.navigator_select.hmi.news.NewsActivity;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.nk.standin.Registration;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The settings pages of a fresh install: HUD, about, public transport modes, backup and restore; stored messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * The application, cast once in start for the preference and content-resolver calls.
     */
    private NaviApp app;
    /**
     * The screen that openPage and title act on; a test may replace it with a screen of its own.
     */
    private SettingsActivity settings;

    @Before
    public void start() throws Exception {
        // Acceptance comes before the start screen, which runs to completion before the settings
        // screen is built.
        Registration.accept(true);
        app = (NaviApp) RuntimeEnvironment.getApplication();
        // The start screen's next intent is discarded; only the effects of the start are needed.
        StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    private Fragment openPage(int menuItem) {
        shadowOf(settings).clickMenuItem(menuItem);
        // The page is swapped in by a fragment transaction; idling the main looper commits it
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private String title() {
        return ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void hudAndAboutPagesShowUnderTheirTitle() throws Exception {
        HUDPreferenceFragment hud = (HUDPreferenceFragment) openPage(R.id.settings_hud);
        assertEquals("Head-up display", title());
        // findPreference returns null for each of these three HUD keys on this page.
        assertNull(hud.findPreference("hud_selector"));
        assertNull(hud.findPreference("use_hud"));
        assertNull(hud.findPreference("hud_plus_days_left"));

        Fragment about = openPage(R.id.settings_about);
        assertEquals("About", title());
        assertTrue(((TextView) about.getView().findViewById(R.id.product_info_text)).getText().toString().startsWith("Version"));
    }

    @Test
    public void pageKeepsItsTitleWhenTurnedAndOnBack() throws Exception {
        // Builds the screen through a controller so it can be recreated, and points settings at it
        // so openPage and title act on it.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = screen.get();
        openPage(R.id.settings_hud);
        openPage(R.id.settings_about);
        // Back pops the about page, so the title returns to the HUD page's.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Head-up display", title());

        // recreate destroys and rebuilds the activity; settings has to be fetched again because
        // the old instance is gone, and the restored page still shows its title.
        screen.recreate();
        settings = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Head-up display", title());
        // One more back leaves the HUD page for the base page titled Map settings.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Map settings", title());
    }

    /** Each Bluetooth link of the app gets a socket of its own, with the stand-in HUD on its other end. */
    @Implements(BluetoothDevice.class)
    public static class HudOnEachLink extends ShadowBluetoothDevice {
        /**
         * For tests that name this shadow, socket creation on every BluetoothDevice returns a bare
         * socket. A StandInHud serves the socket's two pipes: it is given the sink of what the app
         * writes and the feeder of what the app reads.
         */
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ShadowBluetoothSocket link = shadowOf(socket);
            // The HUD runs on its own thread so that this method returns the socket at once while
            // serve runs; try-with-resources closes the StandInHud when serve returns or throws.
            Thread hud = new Thread(() -> {
                try (StandInHud standIn = new StandInHud()) {
                    standIn.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
                } catch (IOException e) {
                    // the link closed
                }
            });
            // As a daemon thread it cannot keep the JVM alive if the link is never closed.
            hud.setDaemon(true);
            hud.start();
            return socket;
        }
    }

    @Test
    @Config(shadows = HudOnEachLink.class)
    public void mainMenuStartsTheHudServiceOnThePairedHud() throws Exception {
        // Grants the Bluetooth permissions, enables the adapter and makes one named device the
        // only bonded one.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("Garmin HUD");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        // HUD use is switched on before the main menu is built, so the menu starts the HUD
        // service.
        HudUtils.getPreferences(app).edit().putBoolean("use_hud", true).apply();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Waits until a firmware version has been stored in the HUD preferences, the sign that the
        // exchange over the socket has taken place.
        await(() -> !HudUtils.getPreferences(app).getString("hud_fw_version_value", "").isEmpty());
        assertTrue(HudUtils.getPreferences(app).getBoolean("use_hud", false));
        // Runs AsyncTasks inline, so the HUD page's background work completes before its summary
        // is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HUDPreferenceFragment page = (HUDPreferenceFragment) openPage(R.id.settings_hud);
        assertEquals("4.12", page.findPreference("hud_fw_version").getSummary().toString());
        // Stops the transmission so it does not outlive the test.
        HudService.stopTransmission();
    }

    @Test
    public void chosenTransportModesReachTheRequest() throws Exception {
        // Opens the general page; its last row leads to the transport modes page in a new
        // SettingsActivity.
        PreferenceFragment general = (PreferenceFragment) openPage(R.id.settings_general);
        ListView rows = general.getListView();
        shadowOf(rows).populateItems();
        // populateItems has laid out the rows, so the last one can be clicked by its index,
        // getCount() - 1.
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        Intent page = shadowOf(settings).getNextStartedActivity();

        SettingsActivity modes = Robolectric.buildActivity(SettingsActivity.class, page).setup().get();
        ListView list = (ListView) modes.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        // only the bus (row 0) stays chosen
        for (int i = 1; i < list.getCount(); i++) {
            list.getChildAt(i).findViewById(R.id.checkbox).performClick();
        }
        // The download button stores the choice and finishes the page.
        modes.findViewById(R.id.download_btn).performClick();
        assertTrue(modes.isFinishing());
        // The stored value is compared as an exact string, and getTransportModes must read it back
        // as the first entry of transportModes.
        assertEquals("%%%%%%0", PreferenceManager.getDefaultSharedPreferences(app).getString("mmr_transportation_selected_pref", ""));
        assertEquals(MultiModalUtil.transportModes[0], MultiModalUtil.getTransportModes(PreferenceManager.getDefaultSharedPreferences(app)));
    }

    @Test
    public void transportModesMenuUnselectsAll() throws Exception {
        // Opens the transport modes page directly through EXTRA_PAGE, skipping the general page.
        SettingsActivity modes = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PAGE, SettingsActivity.PAGE_TRANSPORT_MODES)).setup().get();
        // the page's "unselect all" (item 2)
        shadowOf(modes).clickMenuItem(2);
        modes.findViewById(R.id.download_btn).performClick();
        // The stored string after unselecting all is compared exactly; a change to the stored
        // format breaks both this test and the one above.
        assertEquals("%%%", PreferenceManager.getDefaultSharedPreferences(app).getString("mmr_transportation_selected_pref", ""));
    }

    @Test
    public void shownMessagesStayInMessages() throws Exception {
        ContentValues news = new ContentValues();
        news.put("text", "New maps are ready.");
        // Inserts a news row through NaviContract's content URI, and checkNews is called before
        // the news screen is built.
        app.getContentResolver().insert(NaviContract.News.CONTENT_URI, news);
        app.checkNews();

        NewsActivity messages = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.list);
        // The adapter is read right after setup, so the single inserted message has to be listed
        // by then.
        assertEquals(1, list.getAdapter().getCount());
    }
}
