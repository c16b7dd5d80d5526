package com.rentatec.navigator_select.hmi.mapmanagement;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rentatec.navigator_select.hmi.NaviApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map units of the selected region, as the map manager shows them, sorted by name.
 */
public class MapManager {

    /** Local broadcast sent when the list changed. */
    public static final String ACTION_MAPS_CHANGED = "com.rentatec.navigator_select.action.MAPS_CHANGED";

    private static final MapManager instance = new MapManager();

    private final List<MapEntry> entries = new ArrayList<MapEntry>();

    public static MapManager getInstance() {
        return instance;
    }

    /** The continent the user selected ("eu_selected", "na_selected", ...). */
    public String getSelectedRegion() {
        return NaviApp.continentSelection;
    }

    public synchronized void addEntry(MapEntry entry) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getFilename().equals(entry.getFilename())) {
                entries.set(i, entry);
                return;
            }
        }
        entries.add(entry);
    }

    public synchronized void sortEntries() {
        Collections.sort(entries, new Comparator<MapEntry>() {
            @Override
            public int compare(MapEntry a, MapEntry b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
    }

    public void notifyChanged() {
        LocalBroadcastManager.getInstance(NaviApp.getAppContext()).sendBroadcast(new Intent(ACTION_MAPS_CHANGED));
    }

    // Used by the map download (DownloadHelper, DownloadFilesActivity)
    /** 0 while no map download runs, 1 while one runs. */
    private volatile int status;
    private volatile boolean stopRequested;

    public int getStatus() {
        return status;
    }

    public boolean isRunning() {
        return status != 0;
    }

    /** Asks the running download to end after the file it is writing. */
    public void stop() {
        stopRequested = true;
    }

    public void setRunning(boolean running) {
        stopRequested = false;
        status = running ? 1 : 0;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    // Used by the main menu
    public synchronized int getInstalledMapCount() {
        return entries.size();
    }

    // Used by the store screens
    /** Whether the app keeps its data, the maps among them, on a storage card rather than in its own folder. */
    public boolean isExternalStorageUsed() {
        String card = NaviApp.getSdCardRoot();
        return card != null && !card.startsWith(NaviApp.getAppContext().getFilesDir().getParent());
    }

    /** Whether the map file lies in the selected region's data folder, on the card or in the app's own folder. */
    public boolean isContentAvailable(String mapFile, boolean external) {
        File dataRoot = external ? new File(NaviApp.getRootDir())
                : new File(NaviApp.getAppContext().getFilesDir(), "Rentatec");
        return new File(dataRoot + NaviApp.getDataFolderForRegion(), mapFile).exists();
    }

    /** Whether a map of the selected region is missing: none is listed, or one could not be opened. */
    public synchronized boolean isMapMissing() {
        if (entries.isEmpty()) {
            return true;
        }
        for (MapEntry entry : entries) {
            if (!entry.isOpened()) {
                return true;
            }
        }
        return false;
    }
}
