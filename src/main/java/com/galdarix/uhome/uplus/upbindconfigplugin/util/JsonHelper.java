/*
 * Converts uSDK devices into JSON for plugin results and events, and reads JSON fields with
 * fallbacks. getUsdkDevices maps a device list to an array of per-device objects holding the ID,
 * the type ID, the control, config and connection states as strings, and the fault info.
 * getDeviceData, getRetData and getObjectData wrap payloads in event envelopes. The opt readers
 * catch every exception and return a fallback, so callers never see an error for a null source or
 * a missing or mistyped key.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.util;

import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.usdk.api.OnlyConfigState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKFaultInformation;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Never returns null: a null or empty list gives an empty array, and devices with a null or
     * empty ID are skipped with a log line.
     */
    public static JSONArray getUsdkDevices(ArrayList<uSDKDevice> dev) {
        JSONArray psrdevices = new JSONArray();
        if (dev == null || dev.isEmpty()) {
            Log.logger().info("getUsdkDevices deviceList is empty");
            return psrdevices;
        }

        for (uSDKDevice device : dev) {
            if (device == null || device.getDeviceId() == null
                    || device.getDeviceId().isEmpty()) {
                Log.logger().info("getUsdkDevices device is empty");
                continue;
            }
            try {
                psrdevices.put(getUsdkDeviceObject(device));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return psrdevices;
    }

    /**
     * Any exception in the body, for example a null state making a switch throw or null fault
     * info, is printed. The object is then returned with only the keys put before the failure.
     */
    private static JSONObject getUsdkDeviceObject(uSDKDevice device) {

        String deviceId = device.getDeviceId();
        DeviceControlState deviceControlState = device.getDeviceControlState();
        String uplusId = device.getUplusId();
        uSDKFaultInformation usdkfault = device.getSDKFaultInformation();
        OnlyConfigState onlyConfigState = device.getOnlyConfigState();
        uSDKDeviceStatusConst connectStatus = device.getStatus();

        JSONObject spdevice = new JSONObject();
        try {
            spdevice.put("deviceId", deviceId);
            // The uplusId is written under the key "typeId", as in getBindSuccessData.
            spdevice.put("typeId", uplusId);
            spdevice.put("controlState", getUsdkControlStateName(deviceControlState));
            spdevice.put("onlyConfigState", getOnlyConfigState(onlyConfigState));
            spdevice.put("connection", getConnectStatus(connectStatus));
            JSONObject fault = new JSONObject();
            fault.put("state", String.valueOf(usdkfault.getState()));
            fault.put("code", String.valueOf(usdkfault.getStateCode()));
            spdevice.put("faultInfo", fault);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spdevice;
    }

    /**
     * Any constant not listed here, such as a new uSDK state, maps to "none".
     */
    private static String getUsdkControlStateName(DeviceControlState state){
        switch (state){
            case CONTROLLABLE_AND_AUTHORIZED:
                return "controllableAndAuthorized";

            case CONTROLLABLE_NEW_FLOW:
                return "controllableNewFlow";
            case NEAR_CONTROLLABLE:
                return "nearControllable";

            case CONTROLLABLE:
                return "controllable";

            default:
                return "none";
        }
    }

    /**
     * Every state other than the two listed is reported as "UN_CONFIGURABLE".
     */
    private static String getOnlyConfigState(OnlyConfigState onlyConfigState) {
        switch (onlyConfigState) {
            case configurable:
                return "CONFIGURABLE";
            case nearConfigurable:
                return "NEAR_CONFIGURABLE";
            default:
                return "UN_CONFIGURABLE";
        }
    }

    /**
     * Unlisted statuses, including any offline value, all map to "OFFLINE".
     */
    private static String getConnectStatus(uSDKDeviceStatusConst connectStatus) {
        switch (connectStatus) {
            case STATUS_UNCONNECT:
                return "UNCONNECT";
            case STATUS_CONNECTING:
                return "CONNECTING";
            case STATUS_CONNECTED:
                return "CONNECTED";
            case STATUS_READY:
                return "READY";
            default:
                return "OFFLINE";
        }
    }

    /**
     * Builds the envelope {"event": event, "data": deviceObject}. With org.json a null value
     * leaves that key out.
     */
    public static JSONObject getDeviceData(String event, JSONObject deviceObject) {
        JSONObject deviceData = new JSONObject();
        try {

            deviceData.put("event", event);
            deviceData.put("data", deviceObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceData;
    }

    /**
     * Builds the envelope {"eventName", "eventData"}; getObjectData below does the same for any
     * value type.
     */
    public static JSONObject getRetData(String eventName, JSONObject eventData) {
        JSONObject source = new JSONObject();

        try {
            source.put("eventName", eventName);
            source.put("eventData", eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    public static JSONObject getObjectData(String eventName, Object eventData) {
        JSONObject source = new JSONObject();

        try {
            source.put("eventName", eventName);
            source.put("eventData", eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Returns 0 when the key is missing or not numeric, or when source is null. getInt also
     * converts numeric strings, so {"n":"7"} gives 7.
     */
    public static int optInt(JSONObject source, String name) {
        int ret = 0;
        try {
            ret = source.getInt(name);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Falls back to "". getString converts non-string values, so {"a":5} gives "5".
     */
    public static String optString(JSONObject source, String name) {
        String ret = "";
        try {
            String fetchJsonStr = source.getString(name);

            if (fetchJsonStr != null) {
                ret = fetchJsonStr;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same as the two-argument form, but the caller chooses the fallback.
     */
    public static String optString(JSONObject source, String name, String def) {
        String ret = def;
        try {
            String fetchJsonStr = source.getString(name);

            if (fetchJsonStr != null) {
                ret = fetchJsonStr;
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * getBoolean accepts true and false, or the strings "true" and "false" in any case; anything
     * else returns def.
     */
    public static boolean optBoolean(JSONObject source, String name,
                                     boolean def) {
        boolean ret = def;
        try {
            Boolean fetchJson = source.getBoolean(name);

            if (fetchJson != null) {
                ret = fetchJson;
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Returns a new empty array instead of null when the key is missing or does not hold an array.
     */
    public static JSONArray optJsonArray(JSONObject source, String name) {
        JSONArray ret = null;
        try {
            ret = source.getJSONArray(name);
        } catch (Exception e) {
            ret = new JSONArray();
        }
        return ret;
    }

    /**
     * Likewise returns an empty object rather than null on a missing or mistyped key.
     */
    public static JSONObject optJsonObject(JSONObject source, String name) {
        JSONObject ret = null;
        try {
            ret = source.getJSONObject(name);
        } catch (Exception e) {
            ret = new JSONObject();
        }

        return ret;
    }

    /**
     * A null device gives an empty object; otherwise the keys are deviceId, typeId (holding the
     * uplusId) and deviceName.
     */
    public static JSONObject getBindSuccessData(uSDKDevice device) {

        JSONObject psrdevices = new JSONObject();
        if (device == null) {
            return psrdevices;
        }

            String deviceId = device.getDeviceId();
            String uplusId = device.getUplusId();
            String deviceName = device.getDeviceName();

            try {
                psrdevices.put("deviceId", deviceId);
                psrdevices.put("typeId", uplusId);
                psrdevices.put("deviceName", deviceName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return psrdevices;
    }
}
