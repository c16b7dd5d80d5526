/*
 * Checks that, with registration accepted, a start screen launched with a target_intent extra
 * starts that target, finishes itself and leaves the kernel ready in NaviApp. Acceptance is set
 * back to refused after the test.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start with a kernel ID the stand-in accepts (a JVM of its own: the loaded kernel stays). */
@RunWith(RobolectricTestRunner.class)
public class RegisteredStartTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void acceptedKernelHandsTheStartScreenOnToItsTarget() throws Exception {
        // Must be set before the activity is built, because setup runs the start screen's whole
        // start.
        Registration.accept(true);
        // An explicit intent to the overview acts as the target and is attached as an extra to
        // StartScreenTest's launcher intent.
        Intent target = new Intent(RuntimeEnvironment.getApplication(), DestinationOverviewActivity.class);
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class,
                StartScreenTest.launcher().putExtra("target_intent", target)).setup().get();

        Intent next = StartScreenTest.nextStarted(start);
        assertEquals(DestinationOverviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // A ready kernel on the application shows that the start loaded it as well as forwarding
        // the intent.
        assertTrue(((NaviApp) RuntimeEnvironment.getApplication()).isKernelReady());
    }
}
