/*
 * Static helpers that build and read the org.json values passed between the device plugin and its
 * callers. Two builders turn a list of UpDevice objects into the shapes sent to Flutter, one
 * through DeviceInfoModel and one through DeviceAttributeModel, and a null list gives an empty
 * result. The other helpers give null when the container they read is null.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.util;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * The strings of the array; null for no array.
     */
    public static String[] getStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // Each element is read with optString, so an entry that is not a string comes back as
            // its text form instead of failing.
            strings[i] = array.optString(i);
        }
        return strings;
    }

    public static JSONArray optJsonArray(JSONObject object, String key) {
        // Also null when the key is absent or holds something other than an array.
        return object == null ? null : object.optJSONArray(key);
    }

    public static void put(JSONObject object, String key, Object value) throws JSONException {
        object.put(key, value);
    }

    /**
     * Flutter's device list: one info object a device.
     */
    public static JSONArray createFlutterDeviceInfoArray(List<UpDevice> devices) throws JSONException {
        JSONArray array = new JSONArray();
        if (devices != null) {
            for (UpDevice device : devices) {
                array.put(DeviceInfoModel.toJson(DeviceInfoModel.create(device)));
            }
        }
        return array;
    }

    /**
     * Flutter's attribute changes: device id to its attributes.
     */
    public static JSONObject createFlutterDeviceAttributeArray(List<UpDevice> devices) throws JSONException {
        JSONObject object = new JSONObject();
        if (devices != null) {
            for (UpDevice device : devices) {
                // Keyed by deviceId, so two devices with the same id leave only the later one in
                // the object.
                object.put(device.deviceId(), DeviceAttributeModel.toJson(DeviceAttributeModel.createByUpDevice(device)));
            }
        }
        return object;
    }
}
