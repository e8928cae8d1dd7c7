/*
 * Mirrors the device-list listener action for Bluetooth state. execute subscribes this action
 * under its event name and attaches it to BluetoothStatusManager as a status listener when
 * subscription succeeds. Each state JSON it then receives is forwarded as a changed event tagged
 * with that name.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BleStateChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class AddStateListenerAction extends BluetoothBaseAction implements BleStateChangeListener {
    public static final String ACTION = "attachBleStatusListenerAction";

    public AddStateListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackId, JSONObject arguments, Activity cordovaInterface) {
        super.execute(callbackId, arguments, cordovaInterface);
        String event = getEventName();
        // Success is reported whether or not subscribeEvent succeeds; only a missing event name or
        // subscriber manager gives the 000001 failure.
        if (!TextUtils.isEmpty(event) && null != subscriberManager.get()) {
            boolean subSuccess = subscriberManager.get().subscribeEvent(event, this);
            if (subSuccess) {
                Log.logger().debug("setNotifyAction subscribeEvent");
                BluetoothStatusManager.getInstance().attachBluetoothStatusListener(this);
            }
            onResult(createSuccessResult(null));
            return;
        }
        invokeParameterFailureResult(arguments);
    }

    @Override
    public void onStateChanged(JSONObject state) {
        onChanged(createChangedData(getEventName(), state));
    }

    @Override
    public void release() {
        // super.release runs first, then the status listener is detached so BluetoothStatusManager
        // stops calling onStateChanged on this instance.
        super.release();
        BluetoothStatusManager.getInstance().removeBluetoothStatusListener(this);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
