package com.rentatec.navigator_select.util.configFile;

import java.util.ArrayList;

/**
 * Live safety camera settings of the config file: the packages that may not use them.
 */
public class SafetyCamInfo {

    private final ArrayList<String> excludedPackageNames = new ArrayList<String>();

    public ArrayList<String> getExcludedPackageNames() {
        return excludedPackageNames;
    }
}
