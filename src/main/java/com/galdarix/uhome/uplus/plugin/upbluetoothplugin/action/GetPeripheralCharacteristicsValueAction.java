/*
 * Reads one characteristic of a peripheral. It takes the peripheral address, service UUID and
 * characteristic UUID from the request JSON, rejects bad input, checks the adapter, and then hands
 * the read to the shared BluetoothStatusManager together with the callback from getCallback(). The
 * read result is delivered by that callback, not here. Each failure path sends one onResult and
 * returns, so execute itself never sends more than one result.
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

public class GetPeripheralCharacteristicsValueAction extends BluetoothBaseAction {
    public static final String ACTION = "getCharacteristicsValueAction";

    public GetPeripheralCharacteristicsValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        // The field is named peripheralUUID but must hold a MAC address. checkBluetoothAddress
        // accepts only the upper-case form, such as "AA:BB:CC:DD:EE:FF", so "aa:bb:cc:dd:ee:ff" or
        // a null value is reported as a parameter failure.
        String address = JsonUtil.optString(jsonObject, "peripheralUUID");
        String serviceUUID = JsonUtil.optString(jsonObject, "serviceUUID");
        String characteristicUUID = JsonUtil.optString(jsonObject, "characteristicUUID");
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        if (TextUtils.isEmpty(serviceUUID)) {
            onResult(createFailureResult("220017", "serviceUUID为空"));
            return;
        }
        if (TextUtils.isEmpty(characteristicUUID)) {
            onResult(createFailureResult("220020", "characteristicUUID为空"));
            return;
        }
        // The parameter checks run before the adapter checks. A bad address with Bluetooth off
        // therefore reports the parameter failure, not 220001.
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
        BluetoothStatusManager.getInstance().readValueForCharacteristic(address, serviceUUID, characteristicUUID, getCallback());
    }
}
