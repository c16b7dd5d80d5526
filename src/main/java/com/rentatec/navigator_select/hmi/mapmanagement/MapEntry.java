/*
 * Holds one map unit's file name, display name, opened flag, icon, release and code. MapManager
 * replaces an entry that has the same file name, sorts entries by name, and reports a missing map
 * when any entry is not opened.
 */
package com.rentatec.navigator_select.hmi.mapmanagement;

import com.rentatec.nk.iface.NK_IImage;

/**
 * One installed map unit as the map manager lists it.
 */
public class MapEntry {

    private String filename;
    private String name;
    /**
     * False until setOpened(true), so a new entry counts as missing.
     */
    private boolean opened;
    private NK_IImage icon;
    private int mapRelease;
    private String code;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setIcon(NK_IImage icon) {
        this.icon = icon;
    }

    public void setMapRelease(int mapRelease) {
        this.mapRelease = mapRelease;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // Used by the store screens
    public boolean isOpened() {
        return opened;
    }
}
