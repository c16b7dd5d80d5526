/*
 * STAND-IN for Google's licence-check library (LVL), which no registry serves: preferences whose
 * values are stored through an Obfuscator (b = read a value, as the app calls it).
 */
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {

    private final SharedPreferences preferences;
    private final Obfuscator obfuscator;

    public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, obfuscator.obfuscate(value, key)).commit();
    }

    public String b(String key, String defValue) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return obfuscator.unobfuscate(value, key);
        } catch (Obfuscator.ValidationException e) {
            return defValue;
        }
    }
}
