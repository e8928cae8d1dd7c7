package com.galdarix.library.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;

public class ManifestUtil {

    private ManifestUtil() {
    }

    /**
     * The application meta-data value of key as text, "" when it is absent or unreadable.
     */
    public static String getStringFromManifest(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || !meta.containsKey(key)) {
                return "";
            }
            Object value = meta.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            uSDKLogger.e("read manifest meta-data %s failed: %s", key, e);
            return "";
        }
    }
}
