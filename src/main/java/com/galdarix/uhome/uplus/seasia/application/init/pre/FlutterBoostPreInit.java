/*
 * Startup task that passes the application to FlutterBoostInit.initFlutterBoost; unlike the other
 * init tasks its run is public and has no guard, so each run repeats the call.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.FlutterBoostInit;

public class FlutterBoostPreInit extends Task {
    public static final String TASK_NAME = "FlutterBoostPreInit";
    private Application application;
    public FlutterBoostPreInit(Context mContext) {
        super(TASK_NAME);
        application = (Application)mContext;
        
    }

    @Override
    public void run(String name) {
        FlutterBoostInit.initFlutterBoost(application);
    }
}
