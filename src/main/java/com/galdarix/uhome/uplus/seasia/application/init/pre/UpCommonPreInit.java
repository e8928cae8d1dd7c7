/*
 * Startup task that gets the kit for the Application and runs its common initialization on each
 * run call.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;

public class UpCommonPreInit extends Task {

    public static final String TASK_NAME = "UpCommonPreInit";
    private final Application application;


    public UpCommonPreInit(Context context) {
        super(TASK_NAME);
        // Throws ClassCastException when the Context is not an Application.
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        UPInitKitInjection.getInstance().getUplusKit(application).initCommon();
    }

}
