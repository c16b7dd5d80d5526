/*
 * Binds the page to install_preferences and fills the voice list from the kernel's speaker names,
 * or disables it while the kernel is not ready. Only while the page is resumed it listens to the
 * file: a new language goes to the app and, with a ready kernel, the locale is applied and the
 * voice list rebuilt; a new voice goes to the app only with a ready kernel.
 */
package com.rentatec.navigator_select.hmi.settings.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.AutoSummaryListPreference;
import com.rentatec.navigator_select.hmi.NaviApp;

import java.util.Locale;

/**
 * The language and voice page. Both are kept in install_preferences, where NaviApp reads them at the
 * start (applyLanguage, applySpeaker); a change is handed to the app and the kernel at once. The
 * voices are the kernel's speakers of its language (NaviApp.getSpeakerNames).
 */
public class VoiceSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private NaviApp app;
    private AutoSummaryListPreference voice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (NaviApp) getActivity().getApplication();
        // Must precede addPreferencesFromResource, so that the preferences read and write
        // install_preferences and not the default file.
        getPreferenceManager().setSharedPreferencesName("install_preferences");
        addPreferencesFromResource(R.xml.voice_settings_preferences);
        voice = (AutoSummaryListPreference) findPreference("speech_output");
        listVoices();
    }

    private void listVoices() {
        // Entries and values are both the speaker names, so the stored value is the very name
        // later handed to setSpeaker.
        if (app.isKernelReady()) {
            String[] speakers = app.getSpeakerNames();
            voice.setEntries(speakers);
            voice.setEntryValues(speakers);
        } else {
            // The list keeps the entries of the XML resource and stays disabled.
            voice.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so changes are handled only while the page is shown.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("language_selection".equals(key)) {
            app.applyLanguage(preferences.getString(key, ""));
            if (app.isKernelReady()) {
                // Locale.getDefault() is read after applyLanguage has run; the voice list is then
                // rebuilt from the speaker names the kernel gives at that point.
                app.applyLocale(Locale.getDefault());
                listVoices();
            }
        } else if ("speech_output".equals(key) && app.isKernelReady()) {
            // A missing value reads as "".
            app.setSpeaker(preferences.getString(key, ""));
        }
    }
}
