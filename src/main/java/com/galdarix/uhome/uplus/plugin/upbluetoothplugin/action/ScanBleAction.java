/*
 * Starts a BLE scan through BluetoothStatusManager, passing the optional clean flag and the
 * serviceUUIDs filter array from the request. Results are delivered by getCallback(). This action
 * makes no adapter availability or enabled check of its own before scanning.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanBleAction extends BluetoothBaseAction {
    public static final String ACTION = "scanBleAction";

    public ScanBleAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        if (!checkParam(jsonObject)){
            invokeParameterFailureResult(jsonObject);
            return;
        }
        boolean clean = false;
        JSONArray serviceUuids = null;
        try {
            // clean is read before the array on purpose. If serviceUUIDs is missing or not an
            // array, getJSONArray throws, but clean is already set and null is passed as the
            // filter.
            clean = JsonUtil.optBoolean(jsonObject, "clean");
            serviceUuids = jsonObject.getJSONArray("serviceUUIDs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BluetoothStatusManager.getInstance().scanBle(clean, serviceUuids, getCallback());
    }

    /**
     * A request with no clean key is accepted. When the key is present, its string form must be
     * exactly "true" or "false", so boolean true passes but 1 or "TRUE" fail.
     */
    private boolean checkParam(JSONObject jsonObject) {
        if (jsonObject != null){
            if (jsonObject.has("clean")){
                try {
                    String clean = jsonObject.getString("clean");
                    return "true".equals(clean) || "false".equals(clean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                return true;
            }
        }else {
            return true;
        }
        return true;
    }
}
