package com.garmin.maps.mmr.icons;

import android.util.SparseArray;

/**
 * Registry of the map icons of the multi-modal transport modes (walk, bus, subway, ...), by mode id,
 * plus the flag icon.
 */
public class ModeIcons {

    private static final SparseArray<String> icons = new SparseArray<String>();
    private static String flag;

    public static synchronized void register(int mode, String iconPath) {
        icons.put(mode, iconPath);
    }

    public static synchronized void registerFlag(String iconPath) {
        flag = iconPath;
    }
}
