/*
 * Startup task that initializes UpDevice only when the user has accepted the privacy terms and the
 * kit's trySetUpDeviceInit check returns true.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;

public class UpDevicePreInit extends Task {

    public static final String TASK_NAME = "UpDevicePreInit";

    private final Application application;

    public UpDevicePreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        UPInitKitInjection kitInitInjection = UPInitKitInjection.getInstance();
        boolean isAccessPrivate = PrivateUtil.getInstance().isUserAcceptPrivate(application);
        // Because of short-circuit evaluation, trySetUpDeviceInit is only reached after the user
        // has accepted the privacy terms.
        if (isAccessPrivate && kitInitInjection.trySetUpDeviceInit()) {
            kitInitInjection.initUpDevice(application);
        }
    }

}
