/*
 * Looks for an su binary at a fixed list of paths and stores a flag in private SharedPreferences
 * once a check has run. isSuEnable sets the flag before it searches, and isSuChecked reads that
 * flag.
 */
package com.galdarix.uhome.uplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.upbase.AppContext;

import java.io.File;

/**
 * root 检查：查找常见目录下的 su。检查过一次后记下，之后 isSuChecked 为 true，不再提示。
 */
public final class SuCheck {
    private static final String PREFS_NAME = "uplus_su_check";
    private static final String KEY_CHECKED = "su_checked";
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"
    };

    private SuCheck() {
    }

    public static boolean isSuChecked() {
        // Returns false until isSuEnable has run at least once.
        return prefs().getBoolean(KEY_CHECKED, false);
    }

    /**
     * 是否存在 su；并记下已检查。
     */
    public static boolean isSuEnable() {
        // The flag is written first, so it is also set when an su file is found and the method
        // returns early.
        prefs().edit().putBoolean(KEY_CHECKED, true).apply();
        for (String path : SU_PATHS) {
            // Only existence is tested, and the first match ends the search.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
