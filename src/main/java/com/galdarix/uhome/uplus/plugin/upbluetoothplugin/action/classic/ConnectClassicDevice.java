/*
 * Checks the arguments first, then the adapter, then asks for the connect permission before
 * BluetoothClassicManager.connect. So a bad argument is reported even while Bluetooth is off, and
 * each failed step answers once and stops.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Opens an RFCOMM socket to the device at "mac", for the service "uuid" (the serial port
 * profile when none is given). The answer comes when the socket connected or failed.
 */
public class ConnectClassicDevice extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicConnectDevice";

    public ConnectClassicDevice(PluginPlatform platform) {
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
        String uuid = JsonUtil.optString(jsonObject, "uuid");
        UUID service;
        try {
            // An empty "uuid" uses the serial port profile, and malformed text makes
            // UUID.fromString throw.
            service = TextUtils.isEmpty(uuid) ? BluetoothClassicManager.SERIAL_PORT : UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            // A null service marks a malformed uuid; "abc", for example, ends in the parameter
            // failure below.
            service = null;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(mac) || service == null) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        if (!checkAdapter()) {
            return;
        }
        // The lambda needs an effectively final variable, and service is assigned in two branches.
        UUID serviceUuid = service;
        // connect runs at once, or after the user grants; a refusal answers 220002 inside
        // withPermission.
        withPermission(activity, PERMISSION_CONNECT,
                () -> BluetoothClassicManager.getInstance().connect(mac, serviceUuid, getCallback()));
    }
}
