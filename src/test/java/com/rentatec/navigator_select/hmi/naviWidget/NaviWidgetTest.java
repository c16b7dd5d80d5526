/*
 * Clicks the buttons of NaviWidget as Robolectric renders it and follows the intents they start.
 * Each press reaches ProcessWidgetActivity, which forwards to the screen for the job with a
 * matching action: home and work go to MainMenuActivity, nearby to SearchForPoiActivity. The first
 * press comes before the app has started. It therefore goes through StartScreenActivity and the
 * main menu before the widget's own request shows up.
 */
package com.rentatec.navigator_select.hmi.naviWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.MainMenuActivity;
import com.rentatec.navigator_select.hmi.ProcessWidgetActivity;
import com.rentatec.navigator_select.hmi.StartScreenActivity;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchForPoiActivity;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget's buttons on the home screen start their jobs, through the start when the app has not started. */
@RunWith(RobolectricTestRunner.class)
public class NaviWidgetTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    /** The next screen of this app started (the main menu also asks for permissions). */
    private static Intent nextFromApp() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            // Intents without a component are skipped. The loop stops at the first explicit
            // intent, or at null when none is left.
            next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static Intent nextFrom(Activity activity) throws InterruptedException {
        // Gives the activity up to 1000 rounds, 10 ms apart, to start its next screen, and returns
        // null if it never does.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static Intent served(Intent request) throws InterruptedException {
        assertEquals(ProcessWidgetActivity.class.getName(), request.getComponent().getClassName());
        // Runs ProcessWidgetActivity on the widget's own intent and returns the intent it forwards
        // to.
        return nextFrom(Robolectric.buildActivity(ProcessWidgetActivity.class, request).setup().get());
    }

    @Test
    public void homeWorkAndNearbyButtonsStartTheirJobs() throws Exception {
        Registration.accept(true);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget inflates navi_widget through the NaviWidget provider, so the buttons carry
        // the intents the provider set on them.
        int id = shadowOf(manager).createWidget(NaviWidget.class, R.layout.navi_widget);
        View widget = shadowOf(manager).getViewFor(id);

        widget.findViewById(R.id.widget_home).performClick();
        Intent start = nextFromApp();
        assertEquals(StartScreenActivity.class.getName(), start.getComponent().getClassName());
        Intent menu = nextFrom(Robolectric.buildActivity(StartScreenActivity.class, start).setup().get());
        // The main menu is built from the intent the start screen sent. Only after that does the
        // widget's request reach ProcessWidgetActivity.
        Robolectric.buildActivity(MainMenuActivity.class, menu).setup();
        Intent home = served(nextFromApp());
        assertEquals(MainMenuActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("com.rentatec.action.start_home", home.getAction());

        // The app is now running, so this press goes straight to ProcessWidgetActivity.
        widget.findViewById(R.id.widget_work).performClick();
        assertEquals("com.rentatec.action.start_work", served(nextFromApp()).getAction());

        widget.findViewById(R.id.widget_nearby).performClick();
        Intent nearby = served(nextFromApp());
        assertEquals(SearchForPoiActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("com.rentatec.action.start_nearby", nearby.getAction());
    }
}
