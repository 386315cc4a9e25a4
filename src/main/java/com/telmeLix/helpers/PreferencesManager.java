/*
 * Stores string settings in one private SharedPreferences file; each wrapper that getInstance
 * builds opens that same file, so any wrapper reads what another wrote.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app (aspect, font, background) kept in SharedPreferences.
 */
public class PreferencesManager {
    private SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("telmeLix_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public void setStringValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getStringValue already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean isContain(String key) {
        return preferences.contains(key);
    }
}
