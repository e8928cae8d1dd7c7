package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

/**
 * WebView work-arounds of the app's start.
 */
public class WebViewCompat {

    private static final String SP_NAME = "seasia_webview_compat";
    private static final String KEY_WEBVIEW_VERSION = "webview_version";

    /**
     * Shaders that an older WebView left in its GPU cache crash the GPU driver's compiler
     * (libllvm-glnext) of a newer WebView. When the WebView package's version differs from the one
     * seen last, the cache is deleted before any WebView of the app starts.
     */
    public static void llvmGlnextFix(Context context) {
        String version = getWebViewVersion();
        if (version == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (version.equals(sp.getString(KEY_WEBVIEW_VERSION, null))) {
            return;
        }
        deleteRecursively(new File(context.getDataDir(), "app_webview/GPUCache"));
        sp.edit().putString(KEY_WEBVIEW_VERSION, version).apply();
    }

    private static String getWebViewVersion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null ? null : info.packageName + "/" + info.versionName;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
