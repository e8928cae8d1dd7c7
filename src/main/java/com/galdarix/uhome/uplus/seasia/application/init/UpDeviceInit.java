/*
 * Startup task that initializes the device module and then the push message handler. It does so
 * only while UPInitKitInjection reports the device part as not yet initialized, so a run after
 * that state is set does nothing.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.baseinit.pushmessage.PushMessageHandle;
import com.galdarix.uhome.uplus.sedeviceinitkit.DeviceInjection;

public class UpDeviceInit extends Task {

    public static final String TASK_NAME = "UpDeviceInit";
    private Application application;
    public UpDeviceInit(Context mContext) {
        super(TASK_NAME);
        application = (Application)mContext;
    }

    @Override
    protected void run(String name) {
        if (!UPInitKitInjection.getInstance().getIsUpDeviceInitialized()) {
            //设备模块初始化
            DeviceInjection.initialize(application);
            //push模块初始化
            new PushMessageHandle(application.getApplicationContext());
        }
    }
}
