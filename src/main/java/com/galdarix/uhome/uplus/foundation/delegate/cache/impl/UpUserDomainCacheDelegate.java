/*
 * Reads and writes strings by key in one private SharedPreferences file of the user domain cache
 * and can clear that whole file.
 */
package com.galdarix.uhome.uplus.foundation.delegate.cache.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user domain's cached values in its own SharedPreferences file.
 */
public class UpUserDomainCacheDelegate {
    private static final String PREFS_NAME = "prefs-uplus-user-domain-cache";

    private final SharedPreferences preferences;

    public UpUserDomainCacheDelegate(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Null is the default, so an absent key and a cleared file both read as null.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() commits to disk in the background, while the new value is visible to getString
        // at once.
        preferences.edit().putString(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
