package com.rentatec.navigator_select.util;

import android.content.Context;

import com.rentatec.navigator_select.util.storage.StorageHelper;
import com.rentatec.navigator_select.util.storage.model.AndroidDataFolder;

import java.io.File;

/**
 * Prepares the app's folders on every storage and the data root in one of them.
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
        // The data root "Rentatec" (NaviApp's data paths) on the primary storage, or in the app's
        // own folder when none is mounted, unless a storage already holds it.
        if (StorageHelper.findFolder(context, "Rentatec") == null) {
            AndroidDataFolder folder = StorageHelper.getDefaultFolder(context);
            if (folder == null) {
                folder = StorageHelper.getFallbackFolder(context);
            }
            new File(folder.getFile(), "Rentatec").mkdirs();
        }
    }
}
