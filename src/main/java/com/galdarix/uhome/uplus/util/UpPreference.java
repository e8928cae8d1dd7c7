/*
 * Cache of UpPreference wrappers keyed by SharedPreferences name, built on a context stored by
 * initialize.
 */
package com.galdarix.uhome.uplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称取得的 SharedPreferences，initialize 之后可用；同名返回同一个实例。
 */
public final class UpPreference {
    private static Context sContext;
    private static final Map<String, UpPreference> INSTANCES = new HashMap<>();

    private final SharedPreferences preferences;

    private UpPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized void initialize(Context context) {
        // Stores the application context when there is one, so a passed Activity is not kept by
        // the static field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized on the class, as initialize is, so the plain HashMap is read and filled under
     * one lock and each name gets a single wrapper.
     */
    public static synchronized UpPreference getInstance(String name) {
        if (sContext == null) {
            // Calling this before initialize fails at once instead of opening preferences from a
            // null context.
            throw new IllegalStateException("UpPreference is not initialized");
        }
        UpPreference preference = INSTANCES.get(name);
        if (preference == null) {
            preference = new UpPreference(sContext.getSharedPreferences(name, Context.MODE_PRIVATE));
            INSTANCES.put(name, preference);
        }
        return preference;
    }
}
