/*
 * Checks the sequence of events the kernel's route guidance sends to a listener attached to it: a
 * start event, then advice distances that shrink as GPS fixes move toward the station, then an
 * advice with the target reached, then a stop event. The Guidance listener queues each event in
 * arrival order. Its next() idles the main looper between polls so that callbacks posted there get
 * delivered. The test moves the position through GpsPositionTest.fix, always before it reads the
 * next event.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IAdviceContext;
import com.rentatec.nk.iface.NK_IGuidanceListener;
import com.rentatec.nk.iface.NK_IGuidanceResult;
import com.rentatec.nk.iface.NK_IReroutingInfo;
import com.rentatec.nk.iface.NK_ITrafficBox;
import com.rentatec.nk.standin.Registration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guidance to one destination, calculated from the current position, as positions follow it. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceAdviceTest {

    @After
    public void refuseAgain() throws Exception {
        // Registration.accept is static, so setting it back to refused keeps a later test in the
        // same JVM from starting with it accepted.
        Registration.accept(false);
    }

    /** What the kernel's guidance tells its listeners, in order. */
    private static class Guidance implements NK_IGuidanceListener {
        /**
         * Holds the string "started", the string "stopped" or the advice context itself;
         * recalculation and traffic box callbacks add nothing, so next() never returns them.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        public void guidanceStarted() { events.add("started"); }
        public void guidanceStopped(NK_IGuidanceResult result) { events.add("stopped"); }
        public void recalculationStarted(NK_IReroutingInfo info) { }
        public void recalculationFinished() { }
        public void trafficBoxUpdated(NK_ITrafficBox box) { }
        public void adviceUpdated(NK_IAdviceContext context) { events.add(context); }
        public boolean synchronize(int id) { return false; }

        Object next() throws InterruptedException {
            // Up to 500 rounds of at most 10 ms, about 5 s in all; each round first runs what is
            // posted to the main looper, then polls. On timeout the method gives null.
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Object event = events.poll(10, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            return null;
        }

        float distance() throws InterruptedException {
            // If the next event is "stopped" the cast throws ClassCastException; if next() timed
            // out, advice is null and the call below throws NullPointerException.
            NK_IAdviceContext advice = (NK_IAdviceContext) next();
            assertFalse(advice.targetReached());
            return advice.getDistanceToAdvice().getValue();
        }
    }

    @Test
    public void routeFromThePositionSendsAdviceUntilTheTargetIsReached() throws Exception {
        NaviApp app = (NaviApp) GpsPositionTest.mapScreen().getApplication();
        Guidance guidance = new Guidance();
        app.getKernel().getRouteGuidance().attachListener(guidance);
        // A fix at the Brandenburger Tor, the same point as TOR in GuidanceFollowTest.
        GpsPositionTest.fix(52.51627, 13.37770, 10);
        // NK_Coordinates takes longitude first, so this is the station at 52.52508 N, 13.3695 E.
        byte[] station = app.targetBytesFor(app.findLocation(new NK_Coordinates(13.3695f, 52.52508f)));

        Robolectric.buildActivity(NavigationActivity.class, new Intent().putExtra("location", station)).setup();
        assertEquals("started", guidance.next());
        // A delta of 100 accepts any distance from 1000 to 1200 m.
        assertEquals(1100, guidance.distance(), 100);
        GpsPositionTest.fix(52.5207, 13.3736, 10);
        // Halfway to the station; the screen shows 561 m for this fix in GuidanceFollowTest, which
        // lies within 550 ± 100.
        assertEquals(550, guidance.distance(), 100);
        GpsPositionTest.fix(52.52508, 13.3695, 10);
        // A fix on the station itself: the next advice must report arrival, and only after it does
        // the stop event follow.
        assertTrue(((NK_IAdviceContext) guidance.next()).targetReached());
        assertEquals("stopped", guidance.next());
    }
}
