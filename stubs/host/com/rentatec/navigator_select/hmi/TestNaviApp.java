/*
 * STAND-IN for a part of the host: Android binds the service that an intent names, but
 * Robolectric hands bindService a null binder unless one is registered. Robolectric takes a class
 * named Test<Application> in the application's package as the application, so this one registers
 * the binder of the kernel's service before NaviApp starts, and NaviKernelConnector's own
 * bindService reaches the real NaviService.
 */
package com.rentatec.navigator_select.hmi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.rentatec.navigator_select.hmi.flinc.NaviFlincService;
import com.rentatec.navigator_select.service.NaviService;

import org.robolectric.Robolectric;

public class TestNaviApp extends NaviApp {

    @Override
    public void onCreate() {
        Intent intent = new Intent(this, NaviService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, NaviService.class), Robolectric.setupService(NaviService.class).onBind(intent));
        // the same for the flinc service that NaviApp.bindFlinc binds
        Intent flinc = new Intent(this, NaviFlincService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(flinc,
                new ComponentName(this, NaviFlincService.class), Robolectric.setupService(NaviFlincService.class).onBind(flinc));
        super.onCreate();
    }
}
