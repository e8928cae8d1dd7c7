/*
 * Removes one device-change subscription that subscriberManager stores under
 * SubscribeDeviceChangeAction.listenerKey(deviceId). When unsubscribeEvent hands back a listener,
 * it is detached from the device of that id. The page gets success whether or not a listener came
 * back, and also when the device can no longer be found.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import org.json.JSONObject;

/**
 * Ends a subscription of SubscribeDeviceChangeAction for the device of "deviceId"; the page's
 * device listener is detached when its last subscription ends.
 */
public class UnsubscribeDeviceChangeAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.UnsubscribeDeviceChangeAction";
    public static final String ACTION = "unsubscribeDeviceChangeForDevice";

    public UnsubscribeDeviceChangeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        String deviceId = JsonUtil.optString(params, "deviceId");
        // A missing or blank id is rejected before any subscription state is touched.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            invokeArgumentFailureResult(params);
            return;
        }
        // This must build the same key the subscribing action used, or nothing is found. A null
        // return means there is no listener to detach.
        Object listener = subscriberManager.get().unsubscribeEvent(SubscribeDeviceChangeAction.listenerKey(deviceId));
        if (listener != null) {
            try {
                DeviceHelper.getDevice(deviceId).detach((UpDeviceListener) listener);
            } catch (UpDeviceNotFoundException e) {
                // a device gone from the list reports no more
            }
        }
        invokeSuccessResult(null);
    }
}
