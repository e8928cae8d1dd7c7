/*
 * Subscribes a caller to device-list changes. execute registers the action under its event name
 * with the subscriber manager and, once that succeeds, with BluetoothStatusManager as a
 * device-list listener. After that, each list update is pushed out as a changed event. release
 * removes it from BluetoothStatusManager again.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BleDeviceListChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class AddDeviceListChangeListenerAction extends BluetoothBaseAction implements BleDeviceListChangeListener {

    public static final String ACTION = "attachBleDeviceListChangedListenerAction";

    public AddDeviceListChangeListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackId, JSONObject arguments, Activity cordovaInterface) {
        super.execute(callbackId, arguments, cordovaInterface);

        // An empty event name or an absent subscriber manager produces the 000001 parameter
        // failure echoing the arguments. Otherwise success is reported even when subscribeEvent
        // returns false; in that case the manager listener is not attached, so no updates follow.
        String event = getEventName();
        if (!TextUtils.isEmpty(event) && null != subscriberManager.get()) {
            boolean subSuccess = subscriberManager.get().subscribeEvent(event, this);
            if (subSuccess) {
                Log.logger().debug("setNotifyAction subscribeEvent");
                BluetoothStatusManager.getInstance().attachDeviceListChangedListener(this);
            }
            onResult(createSuccessResult(null));
            return;
        }
        invokeParameterFailureResult(arguments);
    }

    @Override
    public void release() {
        super.release();
        BluetoothStatusManager.getInstance().removeDeviceListChangedListener(this);
    }

    @Override
    public void onDeviceListChanged(JSONObject list) {
        onChanged(createChangedData(getEventName(), list));
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
