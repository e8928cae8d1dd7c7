/*
 * Detaches a previously registered device-list listener. The event name from the base class
 * identifies the subscription, the subscriber manager returns the listener object it held for that
 * name, and that object is removed from BluetoothStatusManager. Success is reported whether or not
 * a listener was found.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BleDeviceListChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class RemoveDeviceListChangeListenerAction extends BluetoothBaseAction {
    public static final String ACTION = "detchBleDeviceListChangedListenerAction";

    public RemoveDeviceListChangeListenerAction(PluginPlatform platform) {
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
        if (TextUtils.isEmpty(eventName) ) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        Object listener = null;
        // Both the holder and the object it yields are null-checked. A missing subscriber manager
        // therefore ends in a success result with nothing removed, not an exception.
        if (subscriberManager != null && subscriberManager.get() != null) {
            listener = subscriberManager.get().unsubscribeEvent(eventName);
        }
        if(listener != null) {
            BluetoothStatusManager.getInstance().removeDeviceListChangedListener((BleDeviceListChangeListener) listener);
        }
        onResult(createSuccessResult(null));
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
