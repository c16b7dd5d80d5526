package com.rentatec.navigator_select.hmi.version;

import com.rentatec.navigator_select.hmi.NaviApp;

/**
 * The app version that is reported with the floating car data.
 */
public class VersionProvider {

    private final NaviApp app;

    public VersionProvider(NaviApp app) {
        this.app = app;
    }

    public String getVersion() {
        return app.getVersionName();
    }
}
