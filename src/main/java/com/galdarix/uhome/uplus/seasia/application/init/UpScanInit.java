/*
 * Startup task that passes the application to UpScanInjectionKt.initialize to set up the scan
 * module.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.upscan.UpScanInjectionKt;

public class UpScanInit extends Task {

    public static final String TASK_NAME = "UpScanInit";
    private Application application;

    public UpScanInit(Context context) {
        super(TASK_NAME);
        // The cast throws ClassCastException unless the given context is an Application.
        this.application = (Application) context;
    }

    @Override
    protected void run(String picoTaskname) {
        UpScanInjectionKt.initialize(application);
    }

}
