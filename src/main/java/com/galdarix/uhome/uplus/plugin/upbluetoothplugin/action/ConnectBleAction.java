/*
 * Starts a BLE connection to the peripheral named by peripheralUUID after checking the address
 * format and that the adapter exists and is on. The outcome is delivered later through the
 * action's callback, which is handed to BluetoothStatusManager.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class ConnectBleAction extends BluetoothBaseAction {
    public static final String ACTION = "connectAction";

    public ConnectBleAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackId, JSONObject arguments, Activity cordovaInterface) {
        super.execute(callbackId, arguments, cordovaInterface);
        String deviceUuid = JsonUtil.optString(arguments, "peripheralUUID");
        // checkBluetoothAddress wants six colon-separated uppercase hex pairs, so
        // 00:11:22:AA:BB:CC passes, while a lowercase form or a missing key fails with 000001.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceUuid)) {
            invokeParameterFailureResult(arguments);
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isAvailable()) {
            // Either adapter failure also clears the scanning flag before replying 220003 or
            // 220001.
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220003", "设备不支持蓝牙"));
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isEnabled()) {
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220001", "蓝牙未开启"));
            return;

        }
        BluetoothStatusManager.getInstance().connectBleDevice(deviceUuid, getCallback());

    }

}
