package com.rentatec.navigator_select.util.storage.model;

import java.io.File;

/**
 * One folder the app may keep its data in, on one storage.
 */
public class AndroidDataFolder {

    private final File file;

    public AndroidDataFolder(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
