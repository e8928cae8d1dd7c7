/*
 * Static boolean flags in a private SharedPreferences file named up_base_app_properties, looked up
 * through AppContext on each call.
 */
package com.galdarix.uhome.upbase.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.upbase.AppContext;

/**
 * 应用级的开关，保存在 SharedPreferences。
 */
public final class AppProperties {
    private static final String PREFS_NAME = "up_base_app_properties";

    private AppProperties() {
    }

    private static SharedPreferences prefs() {
        // AppContext must hold a Context before any call, because its Context is used directly
        // here.
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply makes the value visible to later getBoolean calls at once and writes it to disk
        // asynchronously.
        prefs().edit().putBoolean(key, value).apply();
    }
}
