/*
 * Asks the shared BluetoothStatusManager to discover the services of one peripheral, identified by
 * the peripheralUUID field of the request. Only the address is validated here, and the adapter
 * must be present and enabled. The discovery result comes back through getCallback(), not from
 * execute.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class GetPeripheralServicesAction extends BluetoothBaseAction {
    public static final String ACTION = "discoverServiceAction";

    public GetPeripheralServicesAction(PluginPlatform platform) {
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
        // Only the upper-case MAC form passes, for example "AA:BB:CC:DD:EE:FF"; a missing field
        // fails here.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isAvailable()) {
            // Each adapter failure also calls setScanning(false) on the shared manager, the same
            // manager whose isScanning() IsScanningAction reports.
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220003", "设备不支持蓝牙"));
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isEnabled()) {
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220001", "蓝牙未开启"));
            return;
        }
        BluetoothStatusManager.getInstance().discoverService(address, getCallback());
    }
}
