/*
 * Each test drives one path of an unregistered start and checks where it leads: the next activity
 * launched, a screen's texts, a result code or a file on disk. Conditions are set on Robolectric
 * shadows before the activity is built, because the start reads them while it runs. They are a SIM
 * operator name, a device ID with the phone-state permission, or an explicit crash. The helpers
 * launcher and nextStarted from StartScreenTest build the launcher intent and wait for the start
 * screen to hand over to its next activity.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.rentatec.navigator_select.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The checks of an unregistered start (the kernel stand-in refuses the kernel ID). */
@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {

    @Test
    public void operatorSimStartEndsOnTheTrialCheck() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The operator name is set before the start screen is built, since the start reads it
        // during setup; with it present, the start leads to the trial check.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("T-Mobile");
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup().get();

        Intent next = StartScreenTest.nextStarted(start);
        assertEquals(TrialCheckResultActivity.class.getName(), next.getComponent().getClassName());
        // The result screen is built from the very intent the start produced, so any extras the
        // start put on it reach the screen.
        TrialCheckResultActivity trial = Robolectric.buildActivity(TrialCheckResultActivity.class, next).setup().get();
        assertEquals("Your trial period has expired.", ((TextView) trial.findViewById(R.id.trial_result_text)).getText().toString());
        assertEquals("Quit", ((Button) trial.findViewById(R.id.trial_quit_btn)).getText().toString());
    }

    @Test
    public void startWritesVersionXmlWithTheDeviceIdentifier() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // the user grants the permission that the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(StartScreenActivity.class, StartScreenTest.launcher()).setup();

        // version.xml must exist in the app's root directory as soon as setup returns. It is read
        // as ISO-8859-1, where the digits of the ID are single bytes.
        String versionXml = new String(Files.readAllBytes(new File(NaviApp.getRootDir(), "version.xml").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(versionXml, versionXml.contains("<id>356938035643809</id>"));
    }

    @Test
    public void hudTrialEndOffersThePromoCode() throws Exception {
        // text_message carries a string resource ID, an int, while show_promo is the string "1".
        Intent ended = new Intent(RuntimeEnvironment.getApplication(), ExitApplicationActivity.class)
                .putExtra("text_message", R.string.TXT_MESSAGE_HUD_CONNECT).putExtra("show_promo", "1");
        ExitApplicationActivity exit = Robolectric.buildActivity(ExitApplicationActivity.class, ended).setup().get();
        exit.findViewById(R.id.promo_button).performClick();
        // The promo button starts the activation input for a result, so the launch is fetched
        // together with its request, and its intent must pass show_promo on.
        ShadowActivity.IntentForResult promo = shadowOf(exit).getNextStartedActivityForResult();
        assertEquals(ActivationInputActivity.class.getName(), promo.intent.getComponent().getClassName());
        assertTrue(promo.intent.hasExtra("show_promo"));

        // Feeding RESULT_OK back as the activation's reply must make the exit screen take the same
        // result code and finish.
        shadowOf(exit).receiveResult(promo.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void nullKernelCrashComesBackThroughTheStart() throws Exception {
        NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();
        // The handler is called directly with a bare NullPointerException. Nothing is thrown, so
        // the test keeps running and can read what the app started in reply.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new NullPointerException());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckRegistrationActivity.class.getName(), restart.getComponent().getClassName());

        CheckRegistrationActivity check = Robolectric.buildActivity(CheckRegistrationActivity.class, restart).setup().get();
        // CheckRegistrationActivity hands over to the start screen and finishes itself within the
        // same setup.
        assertEquals(StartScreenActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void widgetMainMenuBeforeTheKernelGoesThroughTheStart() throws Exception {
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).setAction("com.rentatec.action.start_home");
        // Android runs no onResume for an activity that finished while it started.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, widget).create().start().get();

        assertTrue(menu.isFinishing());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(StartScreenActivity.class.getName(), next.getComponent().getClassName());
        // The original widget intent travels in the target_intent extra and keeps its action.
        Intent target = next.getParcelableExtra("target_intent");
        assertNotNull(target);
        assertEquals("com.rentatec.action.start_home", target.getAction());
    }
}
