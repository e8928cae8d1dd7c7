/*
 * Makes UpCache instances over private SharedPreferences files that share the cache's name.
 */
package com.galdarix.uhome.upbase.data;

import android.content.Context;

/**
 * 每个缓存名对应一个同名的 SharedPreferences 文件。
 */
public class UpCacheDroidFactory {
    private final Context context;

    public UpCacheDroidFactory(Context context) {
        // Keeps the application context so the factory does not hold an Activity; the given
        // context is used only when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public UpCache create(String name) {
        return new UpCacheDroid(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
