/*
 * Subscribes the caller to value changes of one characteristic. After the adapter and parameter
 * checks, this action registers itself with BluetoothStatusManager as the change listener for the
 * pluginUnid and characteristic UUID. It then asks the manager to enable notification, and that
 * outcome returns through getCallback(). Later changes arrive in onValueChanged, which wraps each
 * payload with the event name and pushes it via onChanged. release() removes the registration
 * under the stored pluginUnid, and StopNotifyAction removes the same key.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.CharacteristicChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONObject;

public class SetNotifyAction extends BluetoothBaseAction implements CharacteristicChangeListener {
    public static final String ACTION = "setNotifyAction";
    /**
     * Saved from execute so that release(), which takes no arguments, can remove the listener
     * registered under the same key.
     */
    private String pluginUnid;

    public SetNotifyAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        this.pluginUnid = pluginUnid;
        String peripheralUUID = JsonUtil.optString(jsonObject, "peripheralUUID");
        String serviceUUID = JsonUtil.optString(jsonObject, "serviceUUID");
        String characteristicUUID = JsonUtil.optString(jsonObject, "characteristicUUID");
        String eventName = getEventName();

        // Here the adapter checks come before the parameter checks, so with Bluetooth off even an
        // invalid address reports 220001.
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

        if (!BluetoothAdapter.checkBluetoothAddress(peripheralUUID)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        if (TextUtils.isEmpty(serviceUUID)) {
            onResult(createFailureResult("220017", "serviceUUID为空"));
            return;
        }
        // The event name is required because onValueChanged labels every pushed change with it.
        if (TextUtils.isEmpty(eventName)) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        if (TextUtils.isEmpty(characteristicUUID)) {
            onResult(createFailureResult("220020", "characteristicUUID为空"));
            return;
        }
        // Registration comes before setNotify, so the listener is already in place when the
        // manager starts enabling notification.
        BluetoothStatusManager.getInstance().addCharacteristicChangeListener(pluginUnid, characteristicUUID, this);
        BluetoothStatusManager.getInstance().setNotify(peripheralUUID, serviceUUID, characteristicUUID, getCallback());
    }

    @Override
    public void onValueChanged(JSONObject jsonObject) {
        JSONObject data = createChangedData(getEventName(), jsonObject);
        Log.logger().info("setNotifyAction onValueChanged={}", data);
        onChanged(data);
    }

    @Override
    public void release() {
        super.release();
        BluetoothStatusManager.getInstance().removeCharacteristicChangeListener(pluginUnid);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
