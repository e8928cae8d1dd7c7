/*
 * Keeps the process-wide Application and Context in volatile static fields, so any thread sees
 * them once startup has set them. initApplication also fills the Context if initContext was not
 * called first. Both getters return null before either call.
 */
package com.galdarix.uhome.upbase;

import android.app.Application;
import android.content.Context;

/**
 * 进程内共享的 Application 与 Context，由 Application 启动时设置。
 */
public final class AppContext {
    private static volatile Context sContext;
    private static volatile Application sApplication;

    private AppContext() {
    }

    /**
     * 保存的是 ApplicationContext，传入 Activity 也不会被持有。
     */
    public static void initContext(Context context) {
        // A null argument is ignored, so a Context set earlier is kept.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            // Falls back to the given Context only when it reports no application context.
            sContext = appContext != null ? appContext : context;
        }
    }

    public static void initApplication(Application application) {
        sApplication = application;
        if (sContext == null) {
            initContext(application);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
