/*
 * Reports whether one peripheral is connected. The peripheralUUID field is validated as a MAC
 * address, and the adapter must exist and be enabled. The answer is produced by
 * BluetoothStatusManager.isConnected through getCallback(), not by execute itself.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class IsConnectBleAction extends BluetoothBaseAction {
    public static final String ACTION = "isConnectedAction";

    public IsConnectBleAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        //校验peripheralUUID
        String address = JsonUtil.optString(jsonObject, "peripheralUUID");
        // Only upper-case MAC strings pass, for example "0A:1B:2C:3D:4E:5F". This check runs
        // before the adapter checks, so bad input is reported even with Bluetooth off.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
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
        // No result is sent here; on this path the callback is the only reply.
        BluetoothStatusManager.getInstance().isConnected(address, getCallback());
    }
}
