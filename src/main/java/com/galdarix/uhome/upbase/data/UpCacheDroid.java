/*
 * Implements UpCache directly on one SharedPreferences instance. Reads go straight to it, and each
 * write opens its own editor and commits it with apply.
 */
package com.galdarix.uhome.upbase.data;

import android.content.SharedPreferences;

/**
 * 以 SharedPreferences 保存的缓存。
 */
public class UpCacheDroid implements UpCache {
    private final SharedPreferences preferences;

    public UpCacheDroid(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public long getLong(String key, long defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // here.
        return preferences.getLong(key, defValue);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
