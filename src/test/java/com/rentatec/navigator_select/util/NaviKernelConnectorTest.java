/*
 * Drives NaviKernelConnector through a refused and then an accepted registration. Each Outcome
 * listener records either the loaded kernel or the error code, and await spins the main looper
 * until one of them arrives. The Registration switch is static, so the After method resets it and
 * later tests start refused.
 */
package com.rentatec.navigator_select.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaviKernelConnectorTest {

    /** What the connector reports to a listener. */
    private static class Outcome implements NaviKernelConnector.NaviKernelListener {
        /**
         * volatile because the callbacks may be made off the test thread while await polls these
         * fields.
         */
        volatile NK_INaviKernel kernel;
        volatile int failure;

        public void onReady() { }
        public void onKernelLoaded(NK_INaviKernel kernel) { this.kernel = kernel; }
        public void onFailed(int errorCode) { failure = errorCode; }

        void await() throws InterruptedException {
            // Up to 1000 rounds of 10 ms, about ten seconds, each running what is queued on the
            // main looper.
            for (int i = 0; i < 1000 && kernel == null && failure == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void refusedKernelIdReachesOnFailedThenAnAcceptedOneLoadsThroughNaviService() throws Exception {
        Outcome refused = new Outcome();
        NaviKernelConnector.addListener(refused);
        refused.await();
        // With the ID refused, the listener gets error code 2 and no kernel.
        assertEquals(2, refused.failure);

        Registration.accept(true);
        Outcome loaded = new Outcome();
        NaviKernelConnector.addListener(loaded);
        loaded.await();
        assertNotNull(loaded.kernel);
        assertTrue(loaded.kernel.getSettings().setMeasurementUnit(NK_MeasurementUnit.UNIT_YARD));
        assertEquals(NK_MeasurementUnit.UNIT_YARD, loaded.kernel.getSettings().getMeasurementUnit());
        Outcome late = new Outcome();
        NaviKernelConnector.addListener(late);
        // No await here: a listener added after the kernel is loaded receives it during
        // addListener itself.
        assertEquals(loaded.kernel, late.kernel);
    }
}
