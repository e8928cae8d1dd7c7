/*
 * Keeps one private SharedPreferences file as a process-wide singleton and offers typed reads and
 * writes for strings, booleans and longs. getInstance builds the instance once and returns it on
 * every later call. Reads query the preferences directly, while writes go through a single editor
 * made in the constructor and are committed at once.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedStore {

    private static SharedStore instance;

    /**
     * The first caller's application context creates the single instance. Later context arguments
     * are ignored.
     */
    public static synchronized SharedStore getInstance(Context context) {
        if (instance == null) {
            // On the first call a null context throws here and leaves instance null, so a later
            // call with a valid context still builds the store.
            instance = new SharedStore(context.getApplicationContext(), "uSDK_common_share_store", Context.MODE_PRIVATE);
        }
        return instance;
    }

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedStore(Context context, String name, int type) {
        this.context = context;
        preferences = context.getSharedPreferences(name, type);
        editor = preferences.edit();
    }

    public void putString(String key, String value) {
        // One shared editor serves every put. Commit writes each change synchronously before
        // returning.
        editor.putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

}
