/*
 * Tests what the app keeps in the kernel and a licensed feature's settings. Before the start
 * screen runs, featuresListed writes a feature_list.xml into the app's files directory. started
 * then accepts registration and runs the start screen so that the kernel loads. One test reads the
 * licensed features, the voice language, a saved target list and the POI category names back from
 * the kernel. The other compares the speed warner's tolerance with the one the settings page
 * shows. Registration is refused again after each test.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.preference.PreferenceFragment;
import android.widget.ListAdapter;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.settings.SettingsActivity;
import com.rentatec.navigator_select.util.SpeedLimitChecker;

import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedLimitDependency;
import com.rentatec.nk.iface.NK_SpeedLimitType;
import com.rentatec.nk.standin.Registration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app keeps in the kernel: licensed features, voice language, target lists, POI categories; a licensed feature's settings. */
@RunWith(RobolectricTestRunner.class)
public class KernelSettingsTest {

    @After
    public void refuseAgain() throws Exception {
        // Registration.accept is static, so it is set back to refused before the next test.
        Registration.accept(false);
    }

    /** The feature list the maker's server would have written, with the features given. */
    static void featuresListed(String... keys) throws Exception {
        FileOutputStream features = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "feature_list.xml"));
        // For LIVE_TRAFFIC and SPEED_WARNER this writes
        // <features><feature><key>LIVE_TRAFFIC</key></feature><feature><key>SPEED_WARNER</key></feature></features>.
        // With no keys, String.join gives an empty string and one empty key element.
        features.write(("<features><feature><key>" + String.join("</key></feature><feature><key>", keys) + "</key></feature></features>").getBytes("UTF-8"));
        features.close();
    }

    /** A registered start with the feature list (the kernel, once created, keeps it for the class's tests). */
    private static NaviApp started() throws Exception {
        // The list must exist before the registered start loads the kernel.
        featuresListed("LIVE_TRAFFIC", "SPEED_WARNER");
        Registration.accept(true);
        StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get());
        return (NaviApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void kernelKeepsFeaturesLanguageTargetsAndCategories() throws Exception {
        NaviApp app = started();
        NK_INaviKernel kernel = app.getKernel();
        assertTrue(app.supportsLiveTraffic());
        // SELECT_MMR is not in the written list, so the kernel does not report it as supported.
        assertFalse(kernel.getProductInformation().supports("SELECT_MMR"));

        // Changing the app locale also sets the kernel's voice language.
        app.applyLocale(Locale.FRENCH);
        assertEquals(NK_Language.LANGUAGE_FRENCH, kernel.getSettings().getLanguage());

        NK_ITargetList saved = kernel.createTargetList();
        // Longitude first, as NK_Coordinates needs: the Brandenburger Tor.
        saved.insertTarget(0, kernel.createTarget(app.findLocation(new NK_Coordinates(13.3777f, 52.5163f))));
        DestinationStore store = new DestinationStore(app);
        assertTrue(store.saveTargetList(saved));
        NK_ITargetList restored = kernel.createTargetList();
        restored.insertTarget(0, kernel.createTarget(app.findLocation(new NK_Coordinates(16.3734f, 48.2085f))));
        restored.insertTarget(1, kernel.createTarget(app.findLocation(new NK_Coordinates(2.2945f, 48.8583f))));
        // Restoring replaces what the list held: its two targets give way to the one saved, so the
        // count drops from 2 to 1.
        store.restoreTargetList(restored);
        assertEquals(1, restored.getCount());
        assertEquals("Brandenburger Tor", restored.getTarget(0).getName());

        SelectDirectCategoryActivity categories = Robolectric.buildActivity(SelectDirectCategoryActivity.class).setup().get();
        // Runs the posted work that fills the category list before its adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter names = categories.getListAdapter();
        assertEquals(3, names.getCount());
        assertEquals("Sights", names.getItem(0));
    }

    @Test
    public void speedWarnerTakesTheToleranceTheMapPageShows() throws Exception {
        NaviApp app = started();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment map = (PreferenceFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The page shows a tolerance of 5 km/h for the inside-city warning.
        assertEquals("5 km/h", ((ListPreference) map.findPreference("warn_speed_inside_city")).getEntry().toString());

        // A limit of 50 that only answers getValue and getDependency; its other methods return
        // null or 0, or do nothing.
        NK_ISpeedLimit fifty = new NK_ISpeedLimit() {
            public NK_SpeedLimitType getType() { return null; }
            public NK_Speed getValue() { return new NK_Speed(50, NK_MeasurementUnit.UNIT_METER); }
            public NK_SpeedLimitDependency getDependency() { return NK_SpeedLimitDependency.DEPEND_NOT_APPLICABLE; }
            public void discard() { }
            public int getClassId() { return 0; }
            public int getObjectId() { return 0; }
        };
        // The two speeds bracket 50 plus the 5 km/h shown: 54 stays below 55 and does not warn,
        // while 56 goes above it and does.
        assertFalse(SpeedLimitChecker.isSpeedLimitExceeded(fifty, true, new NK_Speed(54, NK_MeasurementUnit.UNIT_METER), app));
        assertTrue(SpeedLimitChecker.isSpeedLimitExceeded(fifty, true, new NK_Speed(56, NK_MeasurementUnit.UNIT_METER), app));
    }
}
