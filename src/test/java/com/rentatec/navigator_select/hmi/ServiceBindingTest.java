/*
 * Checks that three bindings complete once the map screen has made the kernel ready: NaviApp's
 * bindFlinc, a fuel-price GET through ChromiumBindingConnection, and HudService's transmission.
 * After all three are started, the test waits for the Chromium listener's answer. It then checks
 * that a Flinc application is set, that the listener ran once, and that the HUD service logged its
 * onBind.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.rentatec.navigator_select.service.ChromiumServiceTest.await;


import com.rentatec.navigator_select.hmi.chromium.ChromiumBindingConnection;
import com.rentatec.navigator_select.hmi.chromium.ChromiumListener;
import com.rentatec.navigator_select.hmi.chromium.ChromiumServiceConnection;
import com.rentatec.navigator_select.hmi.hud.HudService;
import com.rentatec.navigator_select.hmi.hud.HudStatusListener;
import com.rentatec.nk.standin.Registration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The services the app binds are created and hand their binders to the app's connections. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBindingTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /**
     * Scans Robolectric's captured log for the tag and returns true on the first entry whose
     * message equals the text exactly; a tag with no entries yields false.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyServiceTheAppBindsIsBound() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        assertTrue(app.isKernelReady());

        app.bindFlinc();
        // Collects each connection passed to onRequestFinished; its size tells how often the
        // listener ran.
        final List<ChromiumServiceConnection> answered = new ArrayList<ChromiumServiceConnection>();
        new ChromiumBindingConnection(ChromiumListener.ChromiumQuery.FUEL_PRICE, ChromiumListener.ChromiumKind.GET, new ChromiumListener() {
            public void onRequestFinished(ChromiumServiceConnection connection) {
                answered.add(connection);
            }
        }).bind(app);
        // The HUD listener's callbacks are left empty; only the service's onBind log entry is
        // checked.
        HudService.startTransmission(app, new HudStatusListener() {
            public void onHudConnected() { }
            public void onHudDisconnected() { }
        });
        // Only the Chromium answer is awaited; the Flinc and HUD checks below are made once it has
        // arrived.
        await(() -> !answered.isEmpty());

        assertNotNull(app.getFlincApplication());
        // Exactly one answer is expected: a second call to onRequestFinished fails this check.
        assertEquals(1, answered.size());
        assertTrue(logged("HudService", "Hud service - onBind"));
    }
}
