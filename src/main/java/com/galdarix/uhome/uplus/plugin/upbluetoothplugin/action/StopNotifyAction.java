/*
 * Stops delivering characteristic changes to the caller by removing the listener that
 * SetNotifyAction registered under the same pluginUnid, after checking that the adapter exists and
 * is enabled. It reads no request fields and makes no manager call addressed to a peripheral.
 * Success is sent right after the removal.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class StopNotifyAction extends BluetoothBaseAction {
    public static final String ACTION = "stopNotifyAction";

    public StopNotifyAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);

        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isAvailable()) {
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220003", "设备不支持蓝牙"));
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isEnabled()) {
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220001", "蓝牙未开启"));
            return;
        }
        // The key is the pluginUnid argument, which matches what SetNotifyAction passed to
        // addCharacteristicChangeListener.
        BluetoothStatusManager.getInstance().removeCharacteristicChangeListener(pluginUnid);
        onResult(createSuccessResult(null));
    }

    @Override
    public boolean isListener() {
        return true;
    }

}
