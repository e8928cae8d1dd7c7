/*
 * Gives the app one stable crash-report id: the first call builds it and saves it in the private
 * seasia_main preferences, and later calls return the saved value.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdarix.library.common.util.Encrypt;

import java.util.UUID;

/**
 * APP unique id 工具
 */
public class CrashUniqueIdUtil {
    private static final String KEY = "SEASIA_MAIN_CRASH_UNIQUE_ID";

    public static String getCrashUniqueId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("seasia_main", Context.MODE_PRIVATE);

        String unique = sp.getString(KEY, "");
        if (TextUtils.isEmpty(unique)) {
            unique = createCrashUniqueIdWithUUID();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY, unique);
            editor.apply();
        }

        return unique;
    }

    /**
     * Runs Encrypt.md5 on the upper-cased random UUID followed by the current milliseconds, so the
     * stored id is that hash, not the raw UUID.
     */
    private static String createCrashUniqueIdWithUUID() {
        StringBuilder uniqueId = new StringBuilder();
        uniqueId.append(UUID.randomUUID().toString());
        uniqueId.append(System.currentTimeMillis());
        return Encrypt.md5(uniqueId.toString().toUpperCase());
    }
}
