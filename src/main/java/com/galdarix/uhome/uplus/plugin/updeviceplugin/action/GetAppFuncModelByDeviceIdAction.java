/*
 * Plugin action that takes a deviceId from the JSON arguments, asks the device resource manager
 * for that device's application function model, and reports the outcome through the base action's
 * result methods. The argument is checked first, then the manager, and only then is the request
 * subscribed. Each early failure sends one failure result and returns. A successful result passes
 * back its extra data, and an unsuccessful result or an error is reported as ErrorCode.FAILURE.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceResourceManager;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONObject;

/**
 * 根据参数中的 deviceId 获取设备的应用功能模型
 */
public class GetAppFuncModelByDeviceIdAction extends UpDevicePluginAction {

    /**
     * Action string returned by getAction for this class.
     */
    public static final String ACTION = "getAppFuncModelForDevice";

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.GetAppFuncModelByDeviceIdAction";

    public GetAppFuncModelByDeviceIdAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        // Base handling runs before validation, so it sees the raw arguments even when they are
        // then rejected.
        super.execute(action, args, activity);

        // A missing or blank deviceId sends an argument failure built from args and stops before
        // the manager is touched.
        String deviceId = JsonUtil.optString(args, "deviceId");
        if (UpBaseHelper.isBlank(deviceId)) {
            Log.logger().info("GetAppFuncModelByDeviceIdAction 参数异常");
            invokeArgumentFailureResult(args);
            return;
        }

        // The manager can be null; without this check the request below would throw a
        // NullPointerException.
        UpDeviceResourceManager resourceManager = UpPluginDeviceManager.getInstance().getDeviceResourceManager();
        if (resourceManager == null) {
            Log.logger().info("GetAppFuncModelByDeviceIdAction UpDeviceResourceManager is null deviceId:{}", deviceId);
            invokeFailureResult(UpDeviceResult.ErrorCode.FAILURE);
            return;
        }

        resourceManager.getAppFuncModelWithDeviceId(deviceId)
                .subscribe(result -> {
                    Log.logger().info("GetAppFuncModelByDeviceIdAction callback deviceId:{} result:{}", deviceId, result);
                    if (result.isSuccessful()) {
                        invokeSuccessResult(result.getExtraData());
                    } else {
                        invokeFailureResult(UpDeviceResult.ErrorCode.FAILURE);
                    }
                }, e -> {
                    Log.logger().info("GetAppFuncModelByDeviceIdAction exception deviceId:{} result:{}", deviceId, e.toString());
                    invokeFailureResult(UpDeviceResult.ErrorCode.FAILURE);
                });
    }
}
