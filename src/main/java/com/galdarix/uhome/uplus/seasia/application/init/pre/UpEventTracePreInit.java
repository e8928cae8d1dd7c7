/*
 * Startup task that initializes event tracing with the Application and then turns data collection
 * off.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

public class UpEventTracePreInit extends Task {

    public static final String TASK_NAME = "UpEventTracePreInit";
    private final Application application;

    public UpEventTracePreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        UpEventTrace.initializeTrace(application);
        // Runs after initializeTrace, so tracing is set up with collection switched off.
        UpEventTrace.disableDataCollect();
    }

}
