/*
 * Checks HelperPreferences against the preferences Robolectric keeps for the test application.
 * Registration data sits in the private file install_preferences, and the screen orientation is
 * read from the default shared preferences.
 */
package com.rentatec.navigator_select.hmi.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clearingTheRegistrationEndsTheCheckAndForgetsTheId() {
        // A stored registration code is what makes the check needed here. apply() updates the
        // in-memory copy at once, so the reads below see it.
        context.getSharedPreferences("install_preferences", Context.MODE_PRIVATE).edit()
                .putString("registrationCode", "ABC").putString("unique_id", "123456789012345").apply();
        assertTrue(HelperPreferences.needsRegistrationCheck(context));
        assertEquals("123456789012345", HelperPreferences.getUniqueId(context));

        HelperPreferences.clearRegistration(context);

        assertFalse(HelperPreferences.needsRegistrationCheck(context));
        assertFalse(HelperPreferences.shouldCheckRegistrationCode(context));
        // After clearing, the id reads as null, not as an empty string.
        assertNull(HelperPreferences.getUniqueId(context));
    }

    @Test
    public void screenOrientationFollowsTheSettingAndDefaultsToUnspecified() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, HelperPreferences.getScreenOrientation(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("screen_orientation", "3").apply();
        // The setting is stored as the string "3" and parsed into the REVERSE_LANDSCAPE constant;
        // with no key the result is UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, HelperPreferences.getScreenOrientation(context));
    }
}
