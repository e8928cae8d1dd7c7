/*
 * Queries a device's firmware-over-the-air status asynchronously and reports the outcome through
 * the inherited result or invokeExecuteFailureResult methods. The id check and the device lookup
 * run synchronously and throw on failure. After getFOTAStatus is called, execute returns at once
 * and the answer arrives later through the ICallback.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.uplus.plugin.usdk.model.FOTAStatus;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

public class GetFOTAStatusAction extends BasePluginAction {

    public GetFOTAStatusAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    public static final String ACTION = "getFOTAStatusForUSDKPlugin";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args){
        String deviceId = JsonUtil.optString(args, "deviceId");
        // A null, empty or whitespace-only id is rejected before the device manager is consulted.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(args);
        }
        // 获取device对象
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }
        //执行操作
        device.getFOTAStatus(new ICallback<FOTAStatusInfo>(){
            @Override
            public void onFailure(uSDKError uSDKError) {
                // The uSDKError is forwarded unchanged to the shared failure path.
                invokeExecuteFailureResult(uSDKError);
            }

            @Override
            public void onSuccess(FOTAStatusInfo fotaStatusInfo) {
                log.debug("FOTA GetFOTAStatusAction = {}", fotaStatusInfo.toString());
                // The SDK's FOTAStatusInfo is converted with FOTAStatus.create before it is
                // returned, so callers receive the plugin model rather than the SDK type.
                result(FOTAStatus.create(fotaStatusInfo));
            }
        });
    }
}
