/*
 * Handles a listener call that undoes a subscription. It takes the listener stored under the
 * call's event name out of the subscriber manager, and detaches it from the provider when it is a
 * DeviceSearchListener.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.updiscoverdevice.DeviceSearchListener;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;

import org.json.JSONObject;

/**
 * Detaches the search listener subscribed under this call's event name.
 */
public class RemoveDeviceSearchListenerAction extends UpDiscoverDevicePluginAction {

    public static final String ACTION_NAME = "RemoveListenerForDiscoverPlugin";

    public RemoveDeviceSearchListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonObject, Activity activity) {
        super.execute(action, jsonObject, activity);
        String eventName = getEventName();
        // Without an event name or a subscriber manager there is nothing to look up, so the call
        // fails.
        if (TextUtils.isEmpty(eventName) || subscriberManager == null || subscriberManager.get() == null) {
            invokeFailureResult("900003", "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
            return;
        }
        // The subscription is removed whatever the stored object is. Only a DeviceSearchListener
        // is also detached from discovery.
        Object listener = subscriberManager.get().unsubscribeEvent(eventName);
        if (listener instanceof DeviceSearchListener) {
            UpDiscoverDevicePluginManager.getInstance().getDiscoverDeviceProvider().removeDeviceSearchListener((DeviceSearchListener) listener);
        }
        // Success is reported even when nothing was subscribed under the name.
        invokeSuccessResult(null);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
