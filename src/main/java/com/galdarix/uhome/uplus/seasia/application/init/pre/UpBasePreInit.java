/*
 * Startup task that gives UpCaches a cache factory built on the context, makes ClientId read its
 * value from the uSDK manager singleton, and registers a local broadcast receiver for launch-time
 * reports on common event messages.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.upbase.data.UpCacheDroidFactory;
import com.galdarix.uhome.upbase.data.UpCaches;
import com.galdarix.uhome.upbase.util.ClientId;
import com.galdarix.uhome.uplus.seasia.broadcast.UpLaunchTimeReportReceiver;
import com.galdarix.uhome.usdk.api.uSDKManager;

public class UpBasePreInit extends Task {

    private Context context;
    /**
     * There is one receiver per task instance, and it stays registered with LocalBroadcastManager
     * after run returns.
     */
    private final UpLaunchTimeReportReceiver launchReportReceiver = new UpLaunchTimeReportReceiver();

    public static final String TASK_NAME = "UpBasePreInit";

    public UpBasePreInit(Context context){
        super(TASK_NAME);
        this.context = context;
    }

    @Override
    public void run(String s) {

        UpCaches.getInstance().setFactory(new UpCacheDroidFactory(context));

        // The provider ignores its Context argument and asks uSDKManager on every call, so the id
        // reflects what uSDK holds at that moment.
        ClientId.getInstance().setProvider(new ClientId.Provider() {
            @Override
            public String getClientId(Context context) {
                return uSDKManager.getSingleInstance().getClientId();
            }
        });

        // 用于监听启动时长
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE");
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        instance.registerReceiver(launchReportReceiver, intentFilter);

    }

}
