/*
 * Sends bytes over an open classic socket: it checks the address, then the value, then the
 * adapter, converts the hex text to bytes and leaves the write and its answer to
 * BluetoothClassicManager.send.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.util.Hex;

import org.json.JSONObject;

/**
 * Writes "value" (hex, as the BLE write takes it) to the connected socket of the device at "mac".
 */
public class SendMessageToDevice extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicSendDataToDevice";

    public SendMessageToDevice(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        String mac = JsonUtil.optString(jsonObject, "mac");
        String value = JsonUtil.optString(jsonObject, "value");
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        // TextUtils.isEmpty covers both an absent and an empty value; this case answers its own
        // code 220021 instead of the generic parameter failure.
        if (TextUtils.isEmpty(value)) {
            onResult(createFailureResult("220021", "value为空"));
            return;
        }
        if (!checkAdapter()) {
            return;
        }
        // Without a connected socket, send answers 220006 through the callback; otherwise the
        // write happens later on the manager's I/O thread.
        BluetoothClassicManager.getInstance().send(mac, Hex.hexStringToBytes(value), getCallback());
    }
}
