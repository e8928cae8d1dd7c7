/*
 * Starts a firmware-over-the-air upgrade on a device. After the device id is checked and the
 * device is looked up, the firmwareID and traceID request values are copied into a DeviceFOTAInfo
 * and handed to device.startFOTA. The outcome arrives later through the ICallback, which calls
 * result with no payload on success or forwards the uSDKError on failure.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class StartFOTAAction extends BasePluginAction {

    public StartFOTAAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "startFOTAForUSDKPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args) {
        String deviceId = JsonUtil.optString(args, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }
        // 获取device对象
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        //获取参数
        DeviceFOTAInfo deviceFOTAInfo = new DeviceFOTAInfo();
        // firmwareID and traceID are not validated here; whatever JsonUtil.optString returns for
        // them is passed through.
        deviceFOTAInfo.setFirmwareID(JsonUtil.optString(args, "firmwareID"));
        deviceFOTAInfo.setTraceID(JsonUtil.optString(args, "traceID"));
        //执行升级操作
        device.startFOTA(deviceFOTAInfo, new ICallback<Void>(){
            @Override
            public void onFailure(uSDKError uSDKError) {
                invokeExecuteFailureResult(uSDKError);
            }

            @Override
            public void onSuccess(Void aVoid) {
                // Success carries no data, only the fact that the call completed.
                result();
            }
        });
    }

}
