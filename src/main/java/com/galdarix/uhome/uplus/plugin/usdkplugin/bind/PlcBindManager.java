/*
 * Relays slave devices reported on a PLC master device to one registered listener, as JSON.
 * addPlcDataListener stores the listener in static state and attaches the single shared
 * DeviceListener to the given device. onReceivePLCSlaveDevice converts each report with getPlcData
 * and forwards the result. Because the listener is one static field, registering again replaces it
 * for every device that has deviceListener attached, and removePlcDataListener clears it for all
 * of them.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind;

import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.listener.PlcDataListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.DiscoverDataHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlcBindManager {


    /**
     * Only onReceivePLCSlaveDevice does any work; every other callback is left empty.
     */
    static DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onDeviceAlarm(uSDKDevice uSDKDevice, List<uSDKDeviceAlarm> list) {

        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice uSDKDevice, List<uSDKDeviceAttribute> appliance) {

        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice uSDKDevice) {

        }

        @Override
        public void onReceivePLCSlaveDevice(String bindSn, uSDKDevice uSDKDevice, uSDKError error) {
            UsdkPluginLog.logger().info("startBindPLCSlaveDevices onReceivePLCSlaveDevice bindSn is {}, result is {} ", bindSn, error);
            UsdkPluginLog.logger().info("startBindPLCSlaveDevices onReceivePLCSlaveDevice device is {}", uSDKDevice);
            super.onReceivePLCSlaveDevice(bindSn, uSDKDevice, error);
            // When no listener is registered, the report is logged and then dropped.
            if (plcDataListener != null) {
                plcDataListener.onPlcDataReceived(getPlcData(bindSn, uSDKDevice, error));
            } else {
                UsdkPluginLog.logger().info("startBindPLCSlaveDevices onReceivePLCSlaveDevice device listener is null");
            }
        }

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, int i) {

        }

        @Override
        public void onSubDeviceListChange(uSDKDevice uSDKDevice, ArrayList<uSDKDevice> arrayList) {
        }
    };

    private static PlcDataListener plcDataListener = null;

    /**
     * Overwrites any earlier listener. The same DeviceListener object is added to each device
     * passed in.
     */
    public static void addPlcDataListener(PlcDataListener listener, uSDKDevice device) {
        plcDataListener = listener;
        device.addDeviceListener(deviceListener);
    }

    /**
     * Clearing the static listener also affects other devices that still have deviceListener
     * attached, so their later reports are only logged.
     */
    public static void removePlcDataListener(uSDKDevice device) {
        plcDataListener = null;
        device.removeDeviceListener(deviceListener);
    }

    /**
     * Builds the JSON for one report. A non-OK error yields its own code and description with an
     * empty slaveDevice. A null device yields NO_DEVICE. Otherwise slaveDevice carries the device
     * fields. For example, an error whose code differs from RET_USDK_OK, with bindSn "A1", gives
     * retCode equal to that code, bindSn "A1" and slaveDevice {}.
     */
    private static JSONObject getPlcData(String bindSn, uSDKDevice uSDKDevice, uSDKError error) {
        // A null error counts as success and falls through to the device checks.
        if (error != null && error.getCode() != uSDKError.RET_USDK_OK.getCode()) {
            String retCode = PluginError.USDK_ERROR.getErrorCode();
            String retInfo = PluginError.USDK_ERROR.getName();
            if (error != null) {
                retCode = String.valueOf(error.getCode());
                retInfo = error.getDescription();
            }
            return createJsonResult(retCode, retInfo, bindSn, new JSONObject());
        }
        if (uSDKDevice == null) {
            return createJsonResult(PluginError.NO_DEVICE.getErrorCode(), PluginError.NO_DEVICE.getName(), bindSn, new JSONObject());
        }
        JSONObject discoverData = new JSONObject();
        // If filling a field throws, the exception is printed and the partly filled object is
        // still returned under the OK code.
        try {
            discoverData.put("deviceId", uSDKDevice.getDeviceId());
            discoverData.put("typeId", uSDKDevice.getUplusId());
            discoverData.put("bindSn", bindSn);
            discoverData.put("controlState", DiscoverDataHelper.getControlState(uSDKDevice.getDeviceControlState()));
            discoverData.put("onlyConfigState", DiscoverDataHelper.getOnlyConfigState(uSDKDevice.getOnlyConfigState()));
            discoverData.put("connection", DiscoverDataHelper.getConnection(uSDKDevice.getStatus()));
            discoverData.put("productCode", uSDKDevice.getProductCode());
            discoverData.put("deviceName", uSDKDevice.getDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The OK code and its description are copied from the uSDK error object, or from RET_USDK_OK when it is null.
        uSDKError result = error != null ? error : uSDKError.RET_USDK_OK;
        return createJsonResult(String.valueOf(result.getCode()), result.getDescription(), bindSn, discoverData);
    }



    /**
     * The output shape is {retCode, retInfo, bindSn, slaveDevice}. slaveDevice is left out only
     * when data is null, and every caller here passes a non-null object. Exceptions from
     * JsonUtils.put are printed, and the partly filled object is returned.
     */
    private static JSONObject createJsonResult(String retCode, String retInfo, String bindSn, Object data) {
        JSONObject jsonObj = new JSONObject();
        try {
            JsonUtils.put(jsonObj, "retCode", retCode);
            JsonUtils.put(jsonObj, "retInfo", retInfo);
            JsonUtils.put(jsonObj, "bindSn", bindSn);
            if (data != null) {
                JsonUtils.put(jsonObj, "slaveDevice", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
}
