/*
 * Opens the camera view from the map screen when the camera permission is already granted, and
 * checks that the camera previews. The permission request is made directly, as the existing
 * comment describes, and the held permission leads straight to the start of CameraViewActivity.
 * Once that activity's surfaces are reported ready, its private camera field is read by reflection
 * and must be previewing.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;

import com.rentatec.navigator_select.hmi.rs.CameraViewActivity;
import com.rentatec.navigator_select.util.PermissionChecker;
import com.rentatec.nk.standin.Registration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The reality scanner opens on the map when the camera permission is held already, with the camera's preview. */
@RunWith(RobolectricTestRunner.class)
public class RealityScannerTest {

    @After
    public void refuseAgain() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void realityScannerOpensWhenTheCameraPermissionIsHeld() throws Exception {
        MainMenuActivity menu = GpsPositionTest.mapScreen();
        // Granted before the request, so the request leads to the camera activity starting rather
        // than to a permission prompt.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // what the orientation listener does when the phone is held upright
        PermissionChecker.requestPermission(menu, Manifest.permission.CAMERA, 2);

        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(CameraViewActivity.class.getName(), started.getComponent().getClassName());
        CameraViewActivity camera = Robolectric.buildActivity(CameraViewActivity.class, started).setup().get();
        // Preview is checked only after MapScreens.surfacesReady has marked the surfaces in the
        // activity's view tree as ready.
        MapScreens.surfacesReady(camera.getWindow().getDecorView());
        // Reads the activity's private field named camera by reflection; renaming that field
        // breaks this test.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).isPreviewing());
    }
}
