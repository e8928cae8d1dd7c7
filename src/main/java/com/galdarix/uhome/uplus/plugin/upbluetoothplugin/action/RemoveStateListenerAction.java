/*
 * Detaches a Bluetooth state listener by event name. The subscriber manager gives back the
 * listener stored under that name, and that listener is removed from BluetoothStatusManager. An
 * unknown name still yields success.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BleStateChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class RemoveStateListenerAction extends BluetoothBaseAction {
    public static final String ACTION = "detchBluetoothStatusListenerAction";

    public RemoveStateListenerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        String eventName = getEventName();
        // An empty event name, or a subscriber manager reference that yields null, is reported as
        // a parameter failure. The device-list removal action instead treats a missing manager as
        // success.
        if (TextUtils.isEmpty(eventName) || subscriberManager.get() == null) {
             invokeParameterFailureResult(jsonObject);
            return;
        }
        Object listener = subscriberManager.get().unsubscribeEvent(eventName);
        if(listener != null) {
            BluetoothStatusManager.getInstance().removeBluetoothStatusListener((BleStateChangeListener) listener);
        }
        onResult(createSuccessResult(null));
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
