/*
 * Constructing this class registers one DeviceEventReceiver with the app-local broadcast manager,
 * filtered to the add-model-succeeded action. After that, each local broadcast of that action
 * triggers a device list reload.
 */
package com.galdarix.uhome.uplus.seasia.baseinit.pushmessage;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PushMessageHandle {
    private final Context mContext;
    public static final String  ADD_MODEL_SUCCEED = "com.galdarix.uhome.uplus.bind.ADD_MODEL_SUCCEED";

    public PushMessageHandle(Context context) {
        mContext = context;
        registerDeviceEventReceiver();
    }

    private void registerDeviceEventReceiver() {
        IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction(ADD_MODEL_SUCCEED);
        // The receiver is created inline and not stored, so each construction registers one more
        // receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new DeviceEventReceiver(), intentFilter);
    }
}
