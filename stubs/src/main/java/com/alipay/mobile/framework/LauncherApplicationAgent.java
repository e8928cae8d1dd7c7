package com.alipay.mobile.framework;

import android.app.ActivityThread;
import android.app.Application;

/**
 * Stand-in for the mPaaS framework's launcher agent (not served): the running application of the
 * process, which the H5 modules use as their context.
 */
public class LauncherApplicationAgent {

    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public Application getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
