/*
 * Puts a mesh device into pairing mode by building a uSDKUMeshPairInfo from the caller's
 * meshPairInfo object and passing it to the device's enterUMeshPair call. execute reads deviceId,
 * then requires meshPairInfo with integer rssi, mode and devType. Any missing or non-integer field
 * raises JSONException, which is reported as PARAM_ERROR. An unknown device yields NO_DEVICE. The
 * uSDK callback reports SUCCESS, or USDK_ERROR with the error's string form as the message, and
 * every result carries an empty JSON array as data.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKUMeshPairInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mesh设备进入配网模式
 * deviceId:DeviceId string
 *     meshPairInfo:Json
 * Json callBack
 *     json result
 */
public class EnterMeshPair extends UpPluginAction {


    public static final String ACTION = "enterMeshPair";
    public static final String NAME = EnterMeshPair.class.getName();

    public EnterMeshPair(PluginPlatform pluginPlatform) {
        setPluginPlatform(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        // The ID is read outside the try, and the device lookup below decides whether it names a
        // known device.
        String device = JsonUtil.optString(arguments, "deviceId");
        UsdkPluginLog.logger().info("enterMeshPair arguments is {}", arguments);
        UsdkPluginLog.logger().info("enterMeshPair device is {}", device);
        try {
            // All three fields must be present and convertible to int. For example,
            // {"rssi":-60,"mode":1,"devType":2} passes, while a missing mode throws and ends in
            // PARAM_ERROR.
            JSONObject jsonObject = arguments.getJSONObject("meshPairInfo");
            int rssi = jsonObject.getInt("rssi");
            int mode = jsonObject.getInt("mode");
            int devType = jsonObject.getInt("devType");
            UsdkPluginLog.logger().info("enterMeshPair rssi is {}, mode is {}, devType is {}",rssi,mode,devType);

            uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(device);
            if (usdkDevice != null) {
                // The parsed values are copied into the builder, and only the built object reaches
                // uSDK.
                uSDKUMeshPairInfo.Builder builder = new uSDKUMeshPairInfo.Builder();
                builder.setDevType(devType);
                builder.setMode(mode);
                builder.setRssi(rssi);
                usdkDevice.enterUMeshPair(builder.build(), new ICallback<String>() {
                    @Override
                    public void onSuccess(String parameter) {
                        UsdkPluginLog.logger().info("enterMeshPair success {}", parameter);

                        onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(), PluginErrorCode.SUCCESS.getName(), new JSONArray()));

                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        UsdkPluginLog.logger().info("enterMeshPair error {}", uSDKError);
                        // This fallback message is used when the callback gets no error object.
                        // Otherwise the error's full toString replaces the USDK_ERROR name as the
                        // message.
                        String errorInfo = "usdk error";
                        if (uSDKError != null) {
                            errorInfo = uSDKError.toString();
                        }
                        onResult(ResultUtil.createJsonResult(PluginErrorCode.USDK_ERROR.getCode(), errorInfo, new JSONArray()));
                    }
                });
            } else {
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(), PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
            }
        }catch (JSONException e){
            // Only JSONException is caught here, which covers the meshPairInfo parsing above.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginErrorCode.PARAM_ERROR.getCode(), PluginErrorCode.PARAM_ERROR.getName(), new JSONArray()));
        }
    }
}
