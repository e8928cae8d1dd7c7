/*
 * Stores the DNS JSON string for each hostname in a private SharedPreferences file keyed by
 * hostname. Every method gets the context from SDKRuntime and does nothing, or returns "", while
 * it is null.
 */
package com.galdarix.uhome.usdk.base.dns;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.usdk.base.service.SDKRuntime;

public class SharedPreferencesUtils {

    private static final String FILE_NAME = "iot_usdk_dns_data";

    public static void put(String key, String value) {
        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously.
        editor.apply();

    }

    public static String get(String key) {
        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            // Returns "" so a missing context looks the same as no saved entry.
            return "";
        }
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, 0);
        String empty = "";
        return sp.getString(key, empty);
    }

    public static void clear() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, 0);
        // commit writes synchronously, so the file is empty before clearCatch returns.
        sp.edit().clear().commit();
    }
}
