/*
 * Converts uSDK device objects into JSON payloads for the plugin, and reads JSON values with
 * fallbacks instead of exceptions. getUsdkDevices drops null devices and devices without an ID,
 * then builds one object per device through getUsdkDeviceObject. That method maps the SDK enums to
 * fixed strings through the three private name helpers. getDeviceData, getRetData and
 * getObjectData wrap an event name and a payload, but under two different pairs of keys. The opt
 * readers swallow every exception and return a default, so a missing key, a wrong type and a null
 * object all look the same to callers.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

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
     * Returns an empty array, never null, when the list is null or empty. The result can be
     * shorter than the list because invalid entries are skipped.
     */
    public static JSONArray getUsdkDevices(ArrayList<uSDKDevice> deviceList)
    {
        JSONArray jsonArray = new JSONArray();
        if(deviceList == null || deviceList.isEmpty()){
            UsdkPluginLog.logger().info("getUsdkDevices deviceList is empty");
            return jsonArray;
        }

        for(uSDKDevice device : deviceList)
        {
            // A device whose ID is null or empty is left out instead of being written with a blank
            // ID; for example, three devices where one has an empty ID give a two-element array.
            if(device == null || device.getDeviceId() == null ||  device.getDeviceId().isEmpty()){
                UsdkPluginLog.logger().info("getUsdkDevices device is empty");
                continue;
            }

            // A failure while converting one device drops only that device; the loop goes on with
            // the rest.
            try {
                jsonArray.put(getUsdkDeviceObject(device));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  jsonArray;
    }

    /**
     * Any exception while filling the object is printed, and the partly filled object is still
     * returned, so keys after the failing put can be missing.
     */
    private static JSONObject getUsdkDeviceObject(uSDKDevice device){
        UsdkPluginLog.logger().info("DiscoverManager getUsdkDeviceObject device is {}", device);
        String deviceId = device.getDeviceId();
        DeviceControlState controlState = device.getDeviceControlState();
        String uplusTypeId = device.getUplusId();
        uSDKFaultInformation sdkFaultInformation = device.getSDKFaultInformation();
        OnlyConfigState onlyConfigState = device.getOnlyConfigState();
        uSDKDeviceStatusConst uSDKDeviceStatusConst = device.getStatus();
        JSONObject deviceObject = new JSONObject();
        try {
            deviceObject.put("deviceId", deviceId);
            deviceObject.put("typeId", uplusTypeId);
            deviceObject.put("controlState", getUsdkControlStateName(controlState));
            deviceObject.put("onlyConfigState", getOnlyConfigState(onlyConfigState));
            deviceObject.put("connection", getConnectStatus(uSDKDeviceStatusConst));
            deviceObject.put("productCode", device.getProductCode());
            deviceObject.put("deviceName", device.getDeviceName());

            // The faultInfo key is present only when the SDK reports fault information. State and
            // code are stored as strings through String.valueOf.
            if(sdkFaultInformation != null) {
                JSONObject fault = new JSONObject();
                fault.put("state", String.valueOf(sdkFaultInformation.getState()));
                fault.put("code", String.valueOf(sdkFaultInformation.getStateCode()));
                deviceObject.put("faultInfo", fault);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceObject;
    }

    /**
     * Any state other than the four listed maps to "none". A null state makes the switch throw
     * NullPointerException, and the catch in getUsdkDeviceObject absorbs it.
     */
    private static String getUsdkControlStateName(DeviceControlState state) {
        switch (state) {
            case CONTROLLABLE:
                return "controllable";
            case NEAR_CONTROLLABLE:
                return "nearControllable";
            case CONTROLLABLE_NEW_FLOW:
                return "controllableNewFlow";
            case CONTROLLABLE_AND_AUTHORIZED:
                return "controllableAndAuthorized";
            default:
                return "none";
        }
    }

    /**
     * Any value other than the two listed keeps the "UN_CONFIGURABLE" default.
     */
    private static String getOnlyConfigState(OnlyConfigState onlyConfigState) {
        String configState = "UN_CONFIGURABLE";
        switch (onlyConfigState) {
            case nearConfigurable:
                configState = "NEAR_CONFIGURABLE";
                break;
            case configurable:
                configState = "CONFIGURABLE";
                break;
            default:
                break;
        }

        return configState;
    }

    /**
     * Any status not listed, including unknown ones, is reported as "OFFLINE".
     */
    private static String getConnectStatus(uSDKDeviceStatusConst uSDKDeviceStatusConst) {
        String status = "OFFLINE";
        switch (uSDKDeviceStatusConst) {
            case STATUS_CONNECTING:
                status = "CONNECTING";
                break;
            case STATUS_CONNECTED:
                status = "CONNECTED";
                break;
            case STATUS_UNCONNECT:
                status = "UNCONNECT";
                break;
            case STATUS_READY:
                status = "READY";
                break;
            default:
                break;
        }

        return status;
    }

    /**
     * Uses the keys "event" and "data", while getRetData and getObjectData use "eventName" and
     * "eventData".
     */
    public static JSONObject getDeviceData(String event, JSONObject data){
        JSONObject deviceData = new JSONObject();
        try {
            deviceData.put("event", event);
            deviceData.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceData;
    }

    public static JSONObject getRetData(String event, JSONObject data){
        JSONObject deviceData = new JSONObject();
        try {
            deviceData.put("eventName", event);
            deviceData.put("eventData", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceData;
    }


    /**
     * Same keys as getRetData, but the payload can be any object. With org.json, putting a null
     * value removes the key instead of storing it.
     */
    public static JSONObject getObjectData(String event, Object data){
        JSONObject deviceData = new JSONObject();
        try {
            deviceData.put("eventName", event);
            deviceData.put("eventData", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceData;
    }

    /**
     * Returns 0 when the key is missing, the object is null or the value is not numeric. getInt
     * also accepts numeric strings; for example, "12" gives 12.
     */
    public static int optInt(JSONObject jsonObject, String key)
    {
        int errorCode = 0;
        try {
            errorCode = jsonObject.getInt(key);
        } catch (Exception ignore) {}
        return errorCode;
    }

    /**
     * Returns "" when the key is missing or the object is null. getString turns a non-string value
     * into its string form; for example, 5 becomes "5".
     */
    public static String optString(JSONObject jsonObject, String key)
    {
        String str = "";
        try {
            String value = jsonObject.getString(key);
            if(value != null)
                str = value;
        } catch (Exception ignore) {}
        return str;
    }

    /**
     * Same as the two-argument optString, but the caller chooses the fallback.
     */
    public static String optString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            String value = jsonObject.getString(key);
            if(value != null)
                defaultValue = value;
        } catch (Exception ignore) {}
        return defaultValue;
    }

    /**
     * getBoolean returns a primitive, and autoboxing it never gives null, so defaultValue is used
     * only when an exception is thrown.
     */
    public static boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue)
    {
        boolean success;
        try {
            Boolean value = jsonObject.getBoolean(key);
            success = value != null ? value:defaultValue;
        } catch (Exception ignore) {
            success = defaultValue;
        }
        return success;
    }

    /**
     * Returns a new empty array when the key is missing or the value is not an array, so callers
     * do not need a null check.
     */
    public static JSONArray optJsonArray(JSONObject jsonObject, String key)
    {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jsonObject.getJSONArray(key);
        } catch (Exception ignore) {}
        return jsonArray;
    }

    /**
     * Returns a new empty object on any failure, in the same way as optJsonArray.
     */
    public static JSONObject optJsonObject(JSONObject jsonObject, String key)
    {
        JSONObject value = new JSONObject();
        try {
            value = jsonObject.getJSONObject(key);
        } catch (Exception ignore) {}
        return value;
    }

    /**
     * A null device gives an empty object, not null.
     */
    public static JSONObject getBindSuccessData(uSDKDevice device)
    {
        JSONObject result = new JSONObject();
        if(device == null)
            return result;

        String deviceId = device.getDeviceId();
        String uplusTypeId = device.getUplusId();
        String deviceName = device.getDeviceName();

        try {
            result.put("deviceId", deviceId);
            result.put("typeId", uplusTypeId);
            result.put("deviceName", deviceName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null, not an empty array, for null or empty input. Elements that are not strings are
     * converted to their string form.
     */
    public static String[] getStringArray(JSONArray jsonArray)
    {
        if(jsonArray == null || jsonArray.length() == 0)
            return null;

        String[] strings = new String[jsonArray.length()];
        try {
            for (int i=0; i<jsonArray.length(); i++)
            {
                strings[i] = jsonArray.optString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strings;
    }
}
