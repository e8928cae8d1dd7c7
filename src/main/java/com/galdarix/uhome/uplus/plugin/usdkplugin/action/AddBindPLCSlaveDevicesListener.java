/*
 * Lets the caller subscribe to PLC slave-device bind updates for one device, then forwards each
 * update as an event. execute looks up the uSDKDevice named by the "deviceId" argument and
 * attaches this instance to it through PlcBindManager. It answers once with SUCCESS, NO_DEVICE or
 * PARAM_ERROR. After that, each onPlcDataReceived call wraps the received data under eventName and
 * eventData and passes it to onChanged. isListener returns true, so the action reports itself as a
 * listener rather than a one-shot call.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.PlcBindManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.listener.PlcDataListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加PLC绑定从设备监听器
 */
public class AddBindPLCSlaveDevicesListener extends UpPluginAction implements PlcDataListener {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddBindPLCSlaveDevicesListener";
    public static final String ACTION = "addBindPLCSlaveDevicesListener";

    private PluginPlatform platform;

    /**
     * Tag placed in the eventName field of every forwarded PLC update.
     */
    private final String EVENT_NAME = "onPLCSlaveDeviceBindStatusChange";

    public AddBindPLCSlaveDevicesListener(PluginPlatform platform) {
        this.platform = platform;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        // The base execute runs before any argument is read.
        super.execute(action, args, activity);
        try {
            UsdkPluginLog.logger().info("addBindPLCSlaveDevicesListener arguments is {}", args);
            String deviceId = JsonUtil.optString(args, "deviceId");
            UsdkPluginLog.logger().info("addBindPLCSlaveDevicesListener platform is {}", platform);
            UsdkPluginLog.logger().info("addBindPLCSlaveDevicesListener deviceId is {}", deviceId);

            uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            // An unknown deviceId ends the call here with NO_DEVICE, and no listener is attached.
            if (null == device) {
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(),
                        PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
                return;
            }
            // From here on, PLC data for this device is delivered to onPlcDataReceived on this
            // same instance.
            PlcBindManager.addPlcDataListener(this, device);

            onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(),
                    PluginErrorCode.SUCCESS.getName(), new JSONArray()));
        } catch (Exception e) {
            // Any exception during lookup or registration is reported to the caller as PARAM_ERROR
            // instead of being thrown.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginErrorCode.PARAM_ERROR.getCode(),
                    PluginErrorCode.PARAM_ERROR.getName(), new JSONArray()));
        }
    }

    @Override
    public void onPlcDataReceived(JSONObject data) {
        UsdkPluginLog.logger().info("onPlcDataReceived , data is {}", data);

        // For example, data {"a":1} becomes
        // {"eventName":"onPLCSlaveDeviceBindStatusChange","eventData":{"a":1}}.
        JSONObject retData = getRetData(EVENT_NAME, data);
        onChanged(retData);
    }

    private JSONObject getRetData(String eventName, JSONObject jsonObject) {
        JSONObject retData = new JSONObject();
        try {
            retData.put("eventName", eventName);
            retData.put("eventData", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
