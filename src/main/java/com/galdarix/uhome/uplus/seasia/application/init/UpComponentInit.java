/*
 * Startup task that installs the debug service provider, turns debug logging on or off from
 * AppUtils.isDebug, and initializes the crash handler. A hook on that handler calls
 * ActivityLifecycle.destroyActivities on an uncaught exception.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.log.CrashHandler;
import com.galdarix.uhome.uplus.seasia.application.DebugServiceProvider;
import com.galdarix.uhome.uplus.seasia.utils.DebugProvider;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

public class UpComponentInit extends Task {

    public static final String TASK_NAME = "UpComponentInit";
    private Application application;

    public UpComponentInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String picoTaskname) {
        // The debug flag is read once here and passed on to setupDebug.
        boolean isDebugMode = AppUtils.isDebug();
        // The provider is installed before setupDebug calls DebugProvider.setLogDebug.
        DebugProvider.setProvider(new DebugServiceProvider());
        setupDebug(isDebugMode, this.application);
        CrashHandler.getInstance().initialize(this.application);
        // The hook is attached after initialize; it ignores the thread and throwable and only
        // destroys activities through ActivityLifecycle.
        CrashHandler.getInstance().setHandlerHook(new CrashHandler.Hook() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                ActivityLifecycle.getInstance().destroyActivities();
            }
        });
    }

    private void setupDebug(boolean setDebug, Application application) {
        DebugProvider.setLogDebug(setDebug, application.getApplicationContext());
    }
}
