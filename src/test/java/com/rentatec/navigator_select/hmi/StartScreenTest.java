/*
 * Holds the start-screen tests and two helpers that other test classes call. launcher builds the
 * intent the home screen would send, and nextStarted waits for an activity to launch its
 * successor. The @After hook switches registration back to refusing, so each test starts
 * unregistered unless it accepts registration itself.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.util.TwoOptionsConfirmScreen;
import com.rentatec.nk.standin.Registration;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    static Intent launcher() {
        // Restricting the query to this package means only the app's own launcher activity is
        // found.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first launcher match must be the start screen. The returned intent names that class
        // explicitly, so buildActivity gets a resolved component.
        assertEquals(StartScreenActivity.class.getName(), found.get(0).activityInfo.name);
        return main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    }

    /** Idles the main looper until the activity starts another one. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // At most 1000 rounds of idling plus a 10 ms sleep, about ten seconds, then null; callers
        // assert on the result or fail when they use it. The sleep gives background threads time
        // to post work to the main looper, which the next idle then runs.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void unregisteredLauncherEndsOnTheActivationInput() throws Exception {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, launcher()).setup().get();

        Intent next = nextStarted(start);
        assertNotNull(next);
        assertEquals(ActivationInputActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twoOptionsConfirmReturnsTheChosenResult() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments pair each button label with its result code: Save gives 7 and Discard
        // gives 8, while 42 is the request code of the launch.
        NaviApp.startTwoOptionsConfirm(caller, "Save the route?", "Save", 7, "Discard", 8, 42);
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(42, asked.requestCode);

        TwoOptionsConfirmScreen screen = Robolectric.buildActivity(TwoOptionsConfirmScreen.class, asked.intent).setup().get();
        Button discard = (Button) screen.findViewById(R.id.second_button);
        assertEquals("Discard", discard.getText().toString());
        discard.performClick();
        // The chosen button's own code, not RESULT_OK, becomes the screen's result code.
        assertEquals(8, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
