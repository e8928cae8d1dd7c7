package com.galdarix.uhome.uppush.delegate.user.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push module's values (the registered push id, the badge count) in its own
 * SharedPreferences.
 */
public class UpSpDelegate {

    private static final String SP_NAME = "uppush";
    private final SharedPreferences sp;

    public UpSpDelegate(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
