package com.galdarix.uhome.uplus.lite.hainer.interceptor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when called there, else posted to it.
 */
public class MainLooper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
