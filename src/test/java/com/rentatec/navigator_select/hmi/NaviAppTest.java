/*
 * Tests NaviApp on its own. One test checks what the app sets up from the manifest: its instance,
 * paths, the Bluetooth service it starts and a time-change receiver. Another places a local kernel
 * on the app and checks that preference commits reach the kernel's settings and the pedestrian
 * flag. A third runs a licence check that is refused and checks the stored response. The last maps
 * binding to NaviService onto a real service binder, so that a task queued with postOrQueue runs
 * once the kernel is ready.
 */
package com.rentatec.navigator_select.hmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.PreferenceObfuscator;
import com.rentatec.navigator_select.service.NaviBluetoothServiceApiLevel14;
import com.rentatec.navigator_select.service.NaviService;
import com.rentatec.nk.iface.NK_Factory;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.standin.Registration;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NaviAppTest {

    private final NaviApp app = (NaviApp) RuntimeEnvironment.getApplication();

    @After
    public void refuseIds() throws Exception {
        Registration.accept(false);
    }

    @Test
    public void startsFromTheManifest() {
        assertSame(app, NaviApp.instance());
        assertEquals("com.rentatec.navigator_select", NaviApp.getAppPackage());
        assertEquals("/data/", NaviApp.getDataFolderName());
        assertTrue(NaviApp.getRootDir(), NaviApp.getRootDir().endsWith(File.separator + "Rentatec"));
        assertEquals(NaviApp.getRootDir() + File.separator + "log", NaviApp.getLogPath());
        assertFalse(NaviApp.hasDatabaseError());
        // The oldest recorded service start, made while the app was being created, must be the
        // Bluetooth service.
        Intent btService = shadowOf(app).getNextStartedService();
        assertEquals(NaviBluetoothServiceApiLevel14.class.getName(), btService.getComponent().getClassName());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_CHANGED)));
    }

    @Test
    public void preferenceChangesReachTheKernelAndTheProfile() throws Exception {
        Registration.accept(true);
        NK_INaviKernel kernel = NK_Factory.createLocalInstance(app, 2).createNaviKernel("conf.ini?ID=1");
        // The kernel is set on the app before any preference is written, so the change can be
        // passed to it.
        app.setKernel(kernel);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("distance_unit", "2").commit();
        // commit() calls the change listeners before it returns, so the unit can be checked at
        // once: the value "2" gives feet.
        assertEquals(NK_MeasurementUnit.UNIT_FOOT, kernel.getSettings().getMeasurementUnit());

        assertFalse(NaviApp.isPedestrian());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("vehicle_type", "6").commit();
        // Writing vehicle_type as "6" must turn isPedestrian true; before the write it is false.
        assertTrue(NaviApp.isPedestrian());
    }

    @Test
    public void licenceCheckIsRefusedAndRecorded() {
        // A one-element array, because the anonymous callback cannot assign a local variable but
        // can write into the array; -1 means no callback ran.
        final int[] answer = { -1 };
        NaviApp.checkLicense(app, new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                answer[0] = 1;
            }

            @Override
            public void dontAllow(int reason) {
                answer[0] = 0;
            }
        }, false);
        // answer[0] is checked after releaseLicense with no looper idling, so the callback must
        // have run by then.
        NaviApp.releaseLicense();

        assertEquals(0, answer[0]);
        PreferenceObfuscator stored = new PreferenceObfuscator(app.getSharedPreferences(
                "com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE), NaviApp.getLicensePolicy());
        assertEquals("NOT_LICENSED", stored.b("lastResponse", "RETRY"));
    }

    @Test
    public void loadsTheKernelAndRunsWhatWaitedForIt() throws Exception {
        Registration.accept(true);
        final boolean[] ran = { false };
        // bindKernelService() is evaluated as an argument before postOrQueue runs, so the binding
        // is in place before the app asks for the service.
        app.postOrQueue(bindKernelService(), new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });

        waitFor(ran);
        assertTrue(app.isKernelReady());
        // Once loading is done, the kernel's configuration file exists in the app's files
        // directory.
        assertTrue(app.getFileStreamPath("NaviKernelConf.ini").exists());
    }

    private Handler bindKernelService() {
        // Robolectric does not start services on bind, so the NaviService intent is mapped to the
        // binder of a real NaviService. That service is created with setupService, so a bind to it
        // connects to that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, NaviService.class),
                new ComponentName(app, NaviService.class),
                Robolectric.setupService(NaviService.class).onBind(null));
        // The handler runs on the main looper, which waitFor idles while the kernel loads.
        return new Handler(Looper.getMainLooper());
    }

    private static void waitFor(boolean[] flag) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and then sleeping 10 ms, about 5 s in all,
        // stopping early once the flag is set; the assert fails if it never was.
        for (int i = 0; i < 500 && !flag[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(flag[0]);
    }
}
