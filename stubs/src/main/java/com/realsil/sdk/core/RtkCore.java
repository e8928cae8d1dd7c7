/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): RtkCore, which
 * sets the SDK up once with its configuration.
 */
package com.realsil.sdk.core;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;

public final class RtkCore {
    private static Context context;

    private RtkCore() {
    }

    public static void initialize(Context context, RtkConfigure configure) {
        RtkCore.context = context.getApplicationContext();
        ZLogger.initialize(configure.logTag, configure.printLog);
        ZLogger.GLOBAL_LOG_LEVEL = configure.globalLogLevel;
    }

    public static Context getContext() {
        return context;
    }
}
