package com.rentatec.navigator_select.util.images;

import java.io.File;

/**
 * Folders of the skin and shop images below the app's data folder (NaviApp.getRootDir()); each
 * ends with a separator, so a file name follows directly.
 */
public class SkinPaths {

    /** Backgrounds of the power-tool screens (cockpit, off-road). */
    public static final String SKIN_FOLDER = "skin" + File.separator;

    public static final String cockpitFolder = SKIN_FOLDER;

    /** Images of the shop's products. */
    public static final String imageFolder = "images" + File.separator;

    /** Detail images of the shop's products. */
    public static final String detailImagesDir = imageFolder + "details" + File.separator;
}
