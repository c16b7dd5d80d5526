/*
 * Holds a folder together with the storage index it was found at, and travels between Android
 * components as a Parcel rebuilt from its path and that index.
 */
package com.rentatec.navigator_select.util.storage.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One folder the app may keep its data in, on one storage. Priority 0 is the device's own
 * (internal) storage, higher ones are further (external) storages.
 */
public class AndroidDataFolder implements Parcelable {

    private final File file;
    private final int priority;

    /**
     * Gives priority 0, the form StorageHelper.getFallbackFolder uses for the app's internal files
     * folder.
     */
    public AndroidDataFolder(File file) {
        this(file, 0);
    }

    public AndroidDataFolder(File file, int priority) {
        this.file = file;
        this.priority = priority;
    }

    public File getFile() {
        return file;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is written before the priority, and createFromParcel must read them in this
        // same order; the file must be non-null to be written.
        dest.writeString(file.getPath());
        dest.writeInt(priority);
    }

    public static final Parcelable.Creator<AndroidDataFolder> CREATOR = new Parcelable.Creator<AndroidDataFolder>() {
        @Override
        public AndroidDataFolder createFromParcel(Parcel source) {
            return new AndroidDataFolder(new File(source.readString()), source.readInt());
        }

        @Override
        public AndroidDataFolder[] newArray(int size) {
            return new AndroidDataFolder[size];
        }
    };
}
