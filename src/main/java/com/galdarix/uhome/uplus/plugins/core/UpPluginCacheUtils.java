package com.galdarix.uhome.uplus.plugins.core;

import android.content.Context;

import com.galdarix.uhome.upbase.AppContext;

/**
 * Values the app's start hands to the plugins (the gray-mode flag, the user-centre URL), kept by
 * key in the "uplus_plugin_cache" preferences.
 */
public class UpPluginCacheUtils {

    private static final String PREFERENCES = "uplus_plugin_cache";

    /**
     * Nothing is kept before the app context is set.
     */
    public static void putString(String key, String value) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
