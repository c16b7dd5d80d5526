package com.rentatec.navigator_select.hmi.safetycams;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentatec.navigator_select.hmi.NaviApp;

import java.io.File;

/**
 * Whether the safety camera warnings are on (install preference "speed_cams") and whether their
 * live data (a POIWARNER_LIVE file in the poi folder) was downloaded.
 */
public class SafetyCamManager {

    private static SafetyCamManager instance;

    private final SharedPreferences preferences;

    private SafetyCamManager(Context context) {
        preferences = context.getSharedPreferences("install_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SafetyCamManager getInstance(Context context) {
        if (instance == null) {
            instance = new SafetyCamManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return preferences.getBoolean("speed_cams", true)
                && !preferences.getBoolean("speed_cams_uninstalled", false);
    }

    public boolean isDownloaded() {
        File[] files = new File(NaviApp.getSdCardRoot() + File.separator + "poi").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().toUpperCase(java.util.Locale.ROOT).contains("POIWARNER_LIVE")) {
                    return true;
                }
            }
        }
        return false;
    }

    // Used by mainmenu
    /**
     * Whether a home country for the mobile speed camera warnings is stored ("mal_home_country";
     * an empty value means none is needed).
     */
    public boolean isHomeCountrySet() {
        return preferences.getString("mal_home_country", null) != null;
    }
}
