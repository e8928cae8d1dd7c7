/*
 * Detaches a previously registered FOTA device listener. The inherited subscriberManager is asked
 * to unsubscribe a key made of the action's event name followed by the device id, and whatever
 * object it returns is removed from the device. Success reports an empty result. When no object
 * comes back, a failure message is reported instead of throwing.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;

import org.json.JSONObject;

public class RemoveFOTAListenerAction extends BasePluginAction {

    public RemoveFOTAListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "removeUSDKFOTAListenerForUSDKPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args){
        String deviceId = JsonUtil.optString(args, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        // getEventName is inherited; a blank name is treated like a bad argument.
        String eventName = getEventName();

        if (StringsUtil.isNullOrBlank(eventName)) {
            throw new IllegalArgumentException(args);
        }

        // The key is plain concatenation with no separator; for example, event name "fota" and
        // device "D1" give the key "fotaD1".
        String key = eventName + deviceId;

        Object listener = subscriberManager.get().unsubscribeEvent(key);
        if (listener != null) {
            // The stored object must be a DeviceListener, otherwise this cast throws
            // ClassCastException.
            device.removeDeviceListener((DeviceListener) listener);
            result();
        } else {
            // The failure message begins with a space followed by the event name.
            invokeExecuteFailureResult(" " + eventName + " listener not found!");
        }

    }

}
