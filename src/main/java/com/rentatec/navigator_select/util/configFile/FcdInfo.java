package com.rentatec.navigator_select.util.configFile;

/**
 * Floating-car-data settings of the config file: which upload implementation the app uses.
 */
public class FcdInfo {

    /** The app version sent with the floating car data; set by the main menu. */
    public static String version;

    private int fcdImplementation;

    public int getFcdImplementation() {
        return fcdImplementation;
    }

    public void setFcdImplementation(int fcdImplementation) {
        this.fcdImplementation = fcdImplementation;
    }
}
