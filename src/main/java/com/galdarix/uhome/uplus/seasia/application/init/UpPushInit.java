/*
 * Startup task that hands push setup to UPInitKitInjection.initUpPush, guarded by that object's
 * push-initialized flag so the call is skipped once it reports push as set up.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;

public class UpPushInit extends Task {

    public static final String TASK_NAME = "UpPushInit";
    private Application application;
    public UpPushInit(Context mContext) {
        super(TASK_NAME);
        application = (Application)mContext;
    }

    @Override
    protected void run(String name) {
        if(!UPInitKitInjection.getInstance().getIsUpPushInitialized()){
            UPInitKitInjection.getInstance().initUpPush(application);
        }

    }
}
