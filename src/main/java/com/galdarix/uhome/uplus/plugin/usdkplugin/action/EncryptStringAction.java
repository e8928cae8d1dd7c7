/*
 * Encrypts a plain string with a device's local key and returns the ciphertext. execute reads
 * deviceId and plainString with empty-string defaults. It stops with PARAM_ERROR when the ID is
 * empty, or with NO_DEVICE when DeviceManager has no device for it, before calling
 * encryptDataWithLocalKey. The uSDK callback reports directly, without switching threads: the
 * ciphertext string on success, or a USDK_ERROR result with an empty object on failure.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONObject;

/**
 * 用设备的密钥将一段字符串加密
 * api "encryptString"
 * deviceId:DeviceId
 *     plainString:string
 * calBack :function(data)
 *     data：加密后的密文
 */
public class EncryptStringAction extends UpPluginAction {
    
    /**
     * Fully qualified class name kept as a literal, so it must be updated by hand if the class is
     * moved or renamed.
     */
    public static String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.EncryptStringAction";
    
    private static final String DEVICE_ID="deviceId";
    private static final String PLAIN_STRING="plainString";
    
    public static String ACTION_NAME = "encryptString";
    
    public EncryptStringAction(PluginPlatform pluginPlatform) {
        setPluginPlatform(pluginPlatform);
    }
    
    @Override
    public String getAction() {
        return ACTION_NAME;
    }
    
    @Override
    public void execute(final String action, final JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        final String deviceId = args.optString(DEVICE_ID, "");
        // A missing plainString becomes "" and is still passed to the device for encryption.
        final String plainString = args.optString(PLAIN_STRING, "");
        UsdkPluginLog.logger().info("start encryptString. deviceId={}", deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            // The result is sent before the error is logged, and the return keeps the device
            // lookup from running.
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
            UsdkPluginLog.logger().error("start encryptString error: deviceId is empty!");
            return;
        }

       // The device must already be known to DeviceManager; a lookup miss is treated as NO_DEVICE.
       final uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
        if (usdkDevice == null) {
            onResult(ResultUtil.createJsonResult(PluginError.NO_DEVICE.getErrorCode(), PluginError.NO_DEVICE.getName(), new JSONObject()));
            UsdkPluginLog.logger().error("start encryptString error: usdkDevice is null!");
            return;
        }

        usdkDevice.encryptDataWithLocalKey(plainString, new ICallback<String>() {
            @Override
            public void onSuccess(String data) {
                UsdkPluginLog.logger().info("encryptString success. deviceId={}, data={}",  deviceId, data);
                onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), data));
            }

            @Override
            public void onFailure(uSDKError errorInfo) {
                UsdkPluginLog.logger().warn("encryptString failure. deviceId={}, errorInfo={}", deviceId, errorInfo.toString());
                // The uSDK error code is not passed on, so the caller sees only the generic
                // USDK_ERROR code and name.
                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
            }
        });
    }
}
