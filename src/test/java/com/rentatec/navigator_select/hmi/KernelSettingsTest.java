package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_Coordinates;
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

/** What the app keeps in the kernel: licensed features, voice language, target lists, POI categories. */
@RunWith(RobolectricTestRunner.class)
public class KernelSettingsTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /** The feature list the maker's server would have written, with live traffic. */
    static void liveTrafficListed() throws Exception {
        FileOutputStream features = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "feature_list.xml"));
        features.write("<features><feature><key>LIVE_TRAFFIC</key></feature></features>".getBytes("UTF-8"));
        features.close();
    }

    /** A registered start with the feature list. */
    private static NaviApp started() throws Exception {
        liveTrafficListed();
        Registration.accept(true);
        StartScreenTest.nextStarted(Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get());
        return (NaviApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void kernelKeepsFeaturesLanguageTargetsAndCategories() throws Exception {
        NaviApp app = started();
        NK_INaviKernel kernel = app.getKernel();
        assertTrue(app.supportsLiveTraffic());
        assertFalse(kernel.getProductInformation().supports("SELECT_MMR"));

        app.applyLocale(Locale.FRENCH);
        assertEquals(NK_Language.LANGUAGE_FRENCH, kernel.getSettings().getLanguage());

        NK_ITargetList saved = kernel.createTargetList();
        saved.insertTarget(0, kernel.createTarget(app.findLocation(new NK_Coordinates(13.3777f, 52.5163f))));
        DestinationStore store = new DestinationStore(app);
        assertTrue(store.saveTargetList(saved));
        NK_ITargetList restored = kernel.createTargetList();
        restored.insertTarget(0, kernel.createTarget(app.findLocation(new NK_Coordinates(16.3734f, 48.2085f))));
        restored.insertTarget(1, kernel.createTarget(app.findLocation(new NK_Coordinates(2.2945f, 48.8583f))));
        store.restoreTargetList(restored);
        assertEquals(1, restored.getCount());
        assertEquals("Brandenburger Tor", restored.getTarget(0).getName());

        SelectDirectCategoryActivity categories = Robolectric.buildActivity(SelectDirectCategoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter names = categories.getListAdapter();
        assertEquals(3, names.getCount());
        assertEquals("Sights", names.getItem(0));
    }
}
