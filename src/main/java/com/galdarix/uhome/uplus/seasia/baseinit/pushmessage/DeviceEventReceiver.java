/*
 * Receiver that forces a device list reload through the inherited helper when it gets the
 * add-model-succeeded action defined by PushMessageHandle; it ignores any other action.
 */
package com.galdarix.uhome.uplus.seasia.baseinit.pushmessage;

import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.uplus.seasia.baseinit.Log;

public class DeviceEventReceiver extends BaseEventReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.logger().debug("PushMessage, deviceEventReceiver, action = {}", action);
        // Switching on a null String throws, and an intent with no action cannot match any case,
        // so it is logged and dropped here.
        if (action == null) {
            Log.logger().error("PushMessage, deviceEventReceiver, action = null, cannot forceToRefreshList, return");
            return;
        }

        switch (action) {
            case PushMessageHandle.ADD_MODEL_SUCCEED:
                Log.logger().debug("PushMessage, deviceEventReceiver, action = {}, forceToRefreshList ", action);
                forceToRefreshDeviceList();
                break;
            default:
                break;
        }
    }
}
