package com.rentatec.navigator_select.hmi.safetycams;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.nk.iface.NK_INaviKernel;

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

    // Used by the main menu
    /**
     * Whether a home country for the mobile speed camera warnings is stored ("mal_home_country";
     * an empty value means none is needed).
     */
    public boolean isHomeCountrySet() {
        return preferences.getString("mal_home_country", null) != null;
    }

    // Used by the map screens
    private String countryCode;

    /** The country the position is in (ISO 3166 alpha-3, as the kernel gives it). */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /** In France, fixed and mobile cameras may only be shown as danger zones. */
    public boolean isDangerZoneCountry(String country) {
        return "FRA".equalsIgnoreCase(country);
    }

    /** The live (mobile) cameras are part of the licence the kernel was activated with. */
    public boolean isLiveWarnerPurchased() {
        NK_INaviKernel kernel = NaviApp.instance() == null ? null : NaviApp.instance().getKernel();
        return kernel != null && kernel.getProductInformation().supports("LIVE_MOBILE_TRAFFIC_CONTROLS");
    }

    /** Live cameras warn when purchased, the cameras are on and the app may go online. */
    public boolean isLiveWarnerActive() {
        return isLiveWarnerPurchased() && isEnabled() && NaviApp.instance().useInternet();
    }

    /** Cameras can be reported while they are on and the app may go online. */
    public boolean isReportingEnabled() {
        return isEnabled() && NaviApp.instance() != null && NaviApp.instance().useInternet();
    }

    /** A short warning tone; volume is the "speed_cams_notification_volume" level, 0 is silent. */
    public void playWarning(int volume) {
        if (volume > 0) {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, Math.min(100, volume * 10));
            tone.startTone(ToneGenerator.TONE_PROP_BEEP2, 300);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 500);
        }
    }
}
