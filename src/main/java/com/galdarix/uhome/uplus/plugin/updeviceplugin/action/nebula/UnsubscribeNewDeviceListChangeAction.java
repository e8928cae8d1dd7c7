/*
 * Releases one subscription to device list changes, stored under the fixed id
 * SUBSCRIBE_NEW_DEVICE_LIST_CHANGE. When a listener comes back, it is detached from the device
 * manager. No arguments are read, and the page gets success whether or not a listener was
 * returned.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.SubscribeListenerId;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;

import org.json.JSONObject;

/**
 * Ends a subscription of SubscribeNewDeviceListChangeAction; the page's list listener is detached
 * when its last subscription ends.
 */
public class UnsubscribeNewDeviceListChangeAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.UnsubscribeNewDeviceListChangeAction";
    public static final String ACTION = "unsubscribeDeviceListChangeForDevice";

    public UnsubscribeNewDeviceListChangeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        // The key holds no device id, so every list-change subscription shares this one entry.
        Object listener = subscriberManager.get().unsubscribeEvent(SubscribeListenerId.SUBSCRIBE_NEW_DEVICE_LIST_CHANGE);
        // A null return means nothing is to be detached, for example when the page never
        // subscribed.
        if (listener != null) {
            UpPluginDeviceManager.getInstance().getDeviceManager().detach((UpDeviceCenter.Listener) listener);
        }
        invokeSuccessResult(null);
    }
}
