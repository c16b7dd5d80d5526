/*
 * STAND-IN for a part of the host: Android binds the service that an intent names, creating it
 * and handing the binder of its onBind to the connection, but Robolectric hands bindService a
 * null binder unless one is registered. Robolectric takes a class named Test<Application> in the
 * application's package as the application, so this one switches Robolectric to bind the real
 * services of the manifest (robolectric.bindRealServices) before NaviApp starts: every service
 * the app binds (NaviService, ChromiumService, NaviFlincService, HudService) is created when it is
 * bound, and the app's own bindService calls reach it.
 */
package com.rentatec.navigator_select.hmi;

public class TestNaviApp extends NaviApp {

    @Override
    public void onCreate() {
        System.setProperty("robolectric.bindRealServices", "true");
        super.onCreate();
    }
}
