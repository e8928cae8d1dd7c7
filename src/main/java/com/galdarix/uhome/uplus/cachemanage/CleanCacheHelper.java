package com.galdarix.uhome.uplus.cachemanage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Measures and cleans the application's cache: its internal and external cache directories.
 */
public class CleanCacheHelper {

    private CleanCacheHelper() {
    }

    public static CleanCacheHelper getInstance() {
        return Singleton.INSTANCE;
    }

    /** The bytes held in the cache directories. */
    public long getApplicationCacheSize(Context context) {
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    /**
     * Deletes what the cache directories hold off the main thread and tells the callback on the
     * main thread. isRefresh is the caller's switch; the cache is cleaned either way.
     */
    public void cleanApplicationCache(Activity activity, boolean isRefresh, ICleanCacheCallBack callBack) {
        final Context context = activity.getApplicationContext();
        new Thread(() -> {
            deleteContents(context.getCacheDir());
            deleteContents(context.getExternalCacheDir());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callBack != null) {
                    callBack.onCleanCacheFinish();
                }
            });
        }, "clean-cache").start();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static final class Singleton {
        private static final CleanCacheHelper INSTANCE = new CleanCacheHelper();
    }
}
