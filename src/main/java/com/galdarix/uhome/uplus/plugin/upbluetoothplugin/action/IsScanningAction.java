/*
 * Answers synchronously whether the shared BluetoothStatusManager is scanning, after confirming
 * the adapter exists and is on. The reply is a success result whose data is {"status": true} or
 * {"status": false}.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IsScanningAction extends BluetoothBaseAction {
    public static final String ACTION = "isScanningAction";

    public IsScanningAction(PluginPlatform platform) {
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
            // The failure paths call setScanning(false) before replying, so these adapter checks
            // can change the state this action later reports.
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220003", "设备不支持蓝牙"));
            return;
        }
        if (!UpBluetoothPluginManager.getInstance().getAdapterProvider().isEnabled()) {
            BluetoothStatusManager.getInstance().setScanning(false);
            onResult(createFailureResult("220001", "蓝牙未开启"));
            return;
        }
        boolean isScanning = BluetoothStatusManager.getInstance().isScanning();
        JSONObject data = new JSONObject();
        try {
            data.put("status", isScanning);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onResult(createSuccessResult(data));
    }
}
