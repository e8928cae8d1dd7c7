/*
 * Static helpers that read app facts from a Context: the debuggable flag, the app id and a
 * manifest meta-data value.
 */
package com.galdarix.uhome.uplus.kit.upluskit.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.galdarix.uhome.upbase.util.AppUtils;

/**
 * 初始化时读取应用信息的工具方法。
 */
public final class InitUtils {

    /**
     * 打包类型在清单 meta-data 中的键。
     */
    private static final String META_PACKAGE_TYPE = "PACKAGE_TYPE";

    private InitUtils() {
    }

    /**
     * @return 应用是否为可调试（debug）包。
     */
    public static boolean isDebugApp(Context context) {
        // A null context gives false instead of throwing. Otherwise the FLAG_DEBUGGABLE bit of the
        // application flags decides the result.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getAppId(Context context) {
        return AppUtils.getAppId(context);
    }

    /**
     * @return 清单中的打包类型（如 test），没有时为 null。
     */
    public static String getPackageType(Context context) {
        // Delegates to AppUtils with the fixed key above, so a manifest lacking that key yields no
        // type.
        return AppUtils.getMetaDataByKey(context, META_PACKAGE_TYPE);
    }
}
