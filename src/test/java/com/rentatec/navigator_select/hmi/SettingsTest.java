/*
 * Drives the settings screen through Robolectric. Each test opens a page with openPage and sets a
 * ListPreference value as a user's choice would. It then reads the effect from the running app:
 * its kernel settings, the broadcasts it sent, or the map screen's speed text. The first test
 * needs registration accepted and the start screen to have moved on. So it switches Registration
 * to accepting, and the @After hook switches it back, keeping later tests starting unregistered.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.standin.Registration;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changes on the settings pages reach what reads them: the kernel, the voice, the Bluetooth output, the route options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void refuseAgain() throws Exception {
        // Runs even when a test fails, so a test that accepted registration cannot leave later
        // tests starting as registered.
        Registration.accept(false);
    }

    private static PreferenceFragment openPage(SettingsActivity settings, int menuItem) {
        // Picking the menu item queues the page's fragment. Idling the main looper lets that
        // pending transaction commit; otherwise the container R.id.fragment may still hold the
        // previous page or nothing.
        shadowOf(settings).clickMenuItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void settingsReachTheKernelTheVoiceAndTheRouteOptions() throws Exception {
        Registration.accept(true);
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        // Waits until the start screen launches its next activity, so its start-up has run before
        // settings are changed and the app's kernel is read.
        StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        PreferenceFragment general = openPage(settings, R.id.settings_general);
        assertEquals("General settings", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        ((ListPreference) general.findPreference("distance_unit")).setValue("2");
        // Setting the entry value directly, not through the dialog, must still reach the kernel;
        // here "2" has to arrive as feet.
        assertEquals(NK_MeasurementUnit.UNIT_FOOT, app.getKernel().getSettings().getMeasurementUnit());
        ((ListPreference) general.findPreference("bt_output")).setValue("1");
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so any broadcasts sent earlier do not matter.
        assertEquals("com.rentatec.navigator_select.util.sound.bluetooth.intent.action.START_BT_OUTPUT",
                broadcasts.get(broadcasts.size() - 1).getAction());
        ((ListPreference) general.findPreference("vehicle_type")).setValue("3");
        // The vehicle_type value "3" must select the bicycle profile, read through the static
        // check on NaviApp.
        assertTrue(NaviApp.isBicycleProfile());

        PreferenceFragment voice = openPage(settings, R.id.settings_language_voice);
        ((ListPreference) voice.findPreference("language_selection")).setValue("de");
        assertEquals(NK_Language.LANGUAGE_GERMAN, app.getKernel().getSettings().getLanguage());
        ListPreference speaker = (ListPreference) voice.findPreference("speech_output");
        // Order matters here: the assertion fails if the two voices swap places or a third one
        // appears.
        assertEquals(Arrays.asList("Default voice", "Default voice (TTS)"), Arrays.asList(speaker.getEntryValues()));
        speaker.setValue("Default voice (TTS)");
        // Choosing the TTS entry turns synthesized speech on, and choosing the plain voice turns
        // it off again.
        assertTrue(app.isSynthesized());
        speaker.setValue("Default voice");
        assertFalse(app.isSynthesized());
    }

    @Test
    public void nightModeChosenInAnEarlierRunHoldsAtTheStart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("night_mode", "2").commit();
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        // commit() stores the preference synchronously before mapScreen starts the app, so the
        // night style can only come from the stored "2" read at start-up, not from any settings
        // page.
        assertEquals(NK_MapStyle.STYLE_NIGHT, app.getKernel().getDrawingEngine().getDrawingOptions().getMapStyle());
    }

    @Test
    public void milesChosenShowTheSpeedOnTheMapInMph() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) openPage(settings, R.id.settings_general).findPreference("distance_unit")).setValue("1");
        // 10 m/s is about 22.4 mph, so once the unit "1" chosen above applies, the rounded reading
        // is 22 mph.
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        assertEquals("22 mph", GpsPositionTest.awaitText((TextView) menu.findViewById(R.id.speed_text), "22 mph"));
    }
}
