/*
 * Removes the device listener stored for this action's event name and a device, following the same
 * steps as the FOTA listener removal. The inherited subscriberManager is asked to unsubscribe the
 * key, and any object it returns is cast to DeviceListener and detached from the uSDKDevice.
 * Argument and lookup problems throw; an absent listener is reported through
 * invokeExecuteFailureResult.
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

public class RemoveUpdatePathLinkStateListenerAction extends BasePluginAction {


    public RemoveUpdatePathLinkStateListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "uSDKDeviceRemoveUpdateDeviceStateListenerPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args)  {
        String deviceId = JsonUtil.optString(args, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            // A null or blank deviceId is rejected before the device manager is queried.
            throw new IllegalArgumentException(args);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        String eventName = getEventName();

        if (StringsUtil.isNullOrBlank(eventName)) {
            // If getEventName yields nothing usable, no key can be built, so the request is
            // refused as a bad argument.
            throw new IllegalArgumentException(args);
        }

        // The event name comes first and the device id is appended directly, so the same event
        // name on two devices gives two distinct keys.
        String key = eventName + deviceId;

        Object listener = subscriberManager.get().unsubscribeEvent(key);
        // A null return means nothing was registered under the key, and the device is left
        // untouched.
        if (listener != null) {
            device.removeDeviceListener((DeviceListener) listener);
            result();
        } else {
            // A missing listener is reported as a failure result rather than an exception.
            invokeExecuteFailureResult(" " + eventName + " listener not found!");
        }
    }
}
