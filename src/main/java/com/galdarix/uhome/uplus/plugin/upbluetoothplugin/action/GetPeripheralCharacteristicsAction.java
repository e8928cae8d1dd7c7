/*
 * Requests the characteristics of one service on a BLE peripheral, identified by peripheralUUID
 * and serviceUUID, and leaves the reply to BluetoothStatusManager through the action callback.
 * Validation stops at the first failing check and sends one failure result.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class GetPeripheralCharacteristicsAction extends BluetoothBaseAction {

    public static final String ACTION = "discoverCharacteristicsAction";

    public GetPeripheralCharacteristicsAction(PluginPlatform pluginPlatform) {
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
        String serviceUuid = JsonUtil.optString(arguments, "serviceUUID");
        // The address is checked before the service, so a bad address with an empty serviceUUID
        // reports 000001, not 220017.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceUuid)) {
            invokeParameterFailureResult(arguments);
            return;
        }
        // serviceUUID is only tested for emptiness; its format is left to the manager.
        if (TextUtils.isEmpty(serviceUuid)) {
            onResult(createFailureResult("220017", "serviceUUID为空"));
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isAvailable()) {
            // As in the connect actions, adapter failures clear the scanning flag before replying
            // 220003 or 220001.
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220003", "设备不支持蓝牙"));
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isEnabled()) {
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220001", "蓝牙未开启"));
            return;
        }
        BluetoothStatusManager.getInstance().getPeripheralCharacteristics(deviceUuid, serviceUuid, getCallback());
    }

}
