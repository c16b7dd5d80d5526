package com.rentatec.navigator_select.util.storage;

import android.content.Context;
import android.os.Environment;

import com.rentatec.navigator_select.util.storage.model.AndroidDataFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the folders, one per mounted storage, where the app may keep its data root.
 */
public class StorageHelper {

    public static List<AndroidDataFolder> getDataFolders(Context context) {
        List<AndroidDataFolder> folders = new ArrayList<AndroidDataFolder>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                File dir = dirs[i];
                if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    folders.add(new AndroidDataFolder(dir, i));
                }
            }
        }
        return folders;
    }

    /** The data folder that already holds the given subfolder, or null. */
    public static AndroidDataFolder findFolder(Context context, String name) {
        for (AndroidDataFolder folder : getDataFolders(context)) {
            if (new File(folder.getFile(), name).isDirectory()) {
                return folder;
            }
        }
        return null;
    }

    /** The data folders whose storage has at least the given number of bytes free. */
    public static ArrayList<AndroidDataFolder> listFolders(Context context, long bytesNeeded) {
        ArrayList<AndroidDataFolder> folders = new ArrayList<AndroidDataFolder>();
        for (AndroidDataFolder folder : getDataFolders(context)) {
            if (folder.getFile().getUsableSpace() >= bytesNeeded) {
                folders.add(folder);
            }
        }
        return folders;
    }

    /** The data folder on the primary storage, or null when it is not mounted. */
    public static AndroidDataFolder getDefaultFolder(Context context) {
        return folderAt(context, 0);
    }

    /** The app's internal folder, always there. */
    public static AndroidDataFolder getFallbackFolder(Context context) {
        return new AndroidDataFolder(context.getFilesDir());
    }

    /** The data folder of the given storage (0 the primary one, higher numbers the further ones), or null. */
    public static AndroidDataFolder findFolder(Context context, long folderType) {
        return folderAt(context, folderType);
    }

    private static AndroidDataFolder folderAt(Context context, long index) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null || index < 0 || index >= dirs.length) {
            return null;
        }
        File dir = dirs[(int) index];
        return dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))
                ? new AndroidDataFolder(dir, (int) index) : null;
    }
}
