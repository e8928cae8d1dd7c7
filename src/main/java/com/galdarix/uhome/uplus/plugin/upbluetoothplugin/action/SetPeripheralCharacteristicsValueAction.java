/*
 * Writes a value to one characteristic of a peripheral. Address, service UUID, characteristic
 * UUID, value and write type are read from the request, and the first four are validated before
 * the adapter is checked. The five fields are then bundled into a WriteValueParameter for
 * BluetoothStatusManager, which replies through getCallback().
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.model.WriteValueParameter;

import org.json.JSONObject;

public class SetPeripheralCharacteristicsValueAction extends BluetoothBaseAction{
    public static final String ACTION = "writeValueForCharacteristicAction";

    public SetPeripheralCharacteristicsValueAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        String address = JsonUtil.optString(jsonObject, "peripheralUUID");
        String serviceUUID = JsonUtil.optString(jsonObject, "serviceUUID");
        String characteristicUUID = JsonUtil.optString(jsonObject, "characteristicUUID");
        String value = JsonUtil.optString(jsonObject, "value");
        // writeType is not validated here; it goes into WriteValueParameter exactly as optString
        // returned it.
        String writeType = JsonUtil.optString(jsonObject, "writeType");
        // The checks run in a fixed order and each failure returns before the next one. A request
        // missing both serviceUUID and value therefore reports only 220017.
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
        // Only emptiness is tested, so any non-empty string reaches WriteValueParameter.
        if (TextUtils.isEmpty(value)) {
            onResult(createFailureResult("220021", "value为空"));
            return;
        }
        // The adapter checks follow the parameter checks, so malformed input is reported even when
        // Bluetooth is off.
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
        WriteValueParameter writeValueParameter = new WriteValueParameter(address, serviceUUID, characteristicUUID, value, writeType);
        BluetoothStatusManager.getInstance().writeValueForCharacteristic(writeValueParameter, getCallback());

    }
}
