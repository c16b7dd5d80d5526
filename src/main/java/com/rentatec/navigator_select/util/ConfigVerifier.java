/*
 * Reads the kernel configuration file from the app's private files and reports whether it looks
 * complete. That means a non-blank first line, then, somewhere after it, a "[General]" line and
 * lines beginning with "MapRegion" and "DataPath".
 */
package com.rentatec.navigator_select.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Checks the NaviKernelConf.ini that NaviKernelConnector wrote: the package version on its first
 * line, then the [General] section, the map region and the data path.
 */
public class ConfigVerifier {

    private final Context context;

    public ConfigVerifier(Context context) {
        this.context = context;
    }

    public boolean verify() {
        boolean general = false;
        boolean region = false;
        boolean dataPath = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput("NaviKernelConf.ini")));
            String version = reader.readLine();
            // An empty file or a blank first line fails at once; the finally block still closes
            // the reader.
            if (version == null || version.trim().length() == 0) {
                return false;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Each flag can only turn true. Keys match on trimmed lines in any order or
                // section, so "MapRegionX" also counts.
                general |= line.equals("[General]");
                region |= line.startsWith("MapRegion");
                dataPath |= line.startsWith("DataPath");
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // yields false.
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return general && region && dataPath;
    }
}
