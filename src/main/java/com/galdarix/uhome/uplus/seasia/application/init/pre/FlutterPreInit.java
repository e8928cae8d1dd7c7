/*
 * Startup task that passes the Application to FlutterBoostInit, so Flutter boost setup runs when
 * the task framework executes this task.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.FlutterBoostInit;

public class FlutterPreInit extends Task {

    public static final String TASK_NAME = "FlutterPreInit";

    private Application application;

    public FlutterPreInit(Context context) {
        super(TASK_NAME);
        // Throws ClassCastException unless the given Context is the Application instance.
        this.application = (Application) context;
    }

    @Override
    public void run(String s) {
        FlutterBoostInit.initFlutterBoost(application);
    }

}
