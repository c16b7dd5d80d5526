package com.rentatec.navigator_select.util.configFile;

import java.util.ArrayList;

/**
 * Live traffic settings of the config file: the packages that may not use it.
 */
public class TrafficLiveInfo {

    private final ArrayList<String> excludedPackageNames = new ArrayList<String>();

    public ArrayList<String> getExcludedPackageNames() {
        return excludedPackageNames;
    }
}
