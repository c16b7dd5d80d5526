package com.rentatec.navigator_select.util;

import android.content.Context;

import java.io.File;

/**
 * Prepares the app's folders on every storage before the data root is chosen.
 */
public class DataFolderSetup {

    public static void init(Context context) {
        // Android creates an app's external folders on demand: asking for them makes them exist,
        // so StorageHelper finds each mounted storage.
        File[] folders = context.getExternalFilesDirs(null);
        if (folders != null) {
            for (File folder : folders) {
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
            }
        }
        context.getFilesDir().mkdirs();
    }
}
