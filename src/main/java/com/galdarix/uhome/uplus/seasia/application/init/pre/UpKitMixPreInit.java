/*
 * Startup task that reports app start through the kit on every run. It initializes UpPush only
 * when the user has accepted the privacy terms and trySetUpPushInit returns true.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;

public class UpKitMixPreInit extends Task {

    public static final String TASK_NAME = "UpKitMixPreInit";
    private final Application application;

    public UpKitMixPreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {

        UPInitKitInjection kitInitInjection = UPInitKitInjection.getInstance();

        //uhome sdk app start
        kitInitInjection.uploadAppStart(application);

        //initialize uppush
        boolean isAccessPrivate = PrivateUtil.getInstance().isUserAcceptPrivate(application);
        // Because of short-circuit evaluation, trySetUpPushInit is only reached after consent,
        // while uploadAppStart above runs regardless of consent.
        if (isAccessPrivate && kitInitInjection.trySetUpPushInit()) {
            initUpPush();
        }
    }

    private void initUpPush() {
        UPInitKitInjection kitInitInjection = UPInitKitInjection.getInstance();
        kitInitInjection.initUpPush(application);
    }

}
