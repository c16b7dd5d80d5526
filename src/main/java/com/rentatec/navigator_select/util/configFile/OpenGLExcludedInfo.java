package com.rentatec.navigator_select.util.configFile;

import java.util.ArrayList;

/**
 * Devices and models of the config file that must not use the OpenGL map view.
 */
public class OpenGLExcludedInfo {

    private final ArrayList<String> excludedDevices = new ArrayList<String>();
    private final ArrayList<String> excludedModels = new ArrayList<String>();

    public ArrayList<String> getExcludedDevices() {
        return excludedDevices;
    }

    public ArrayList<String> getExcludedModels() {
        return excludedModels;
    }
}
