/*
 * Handles the qcDisconnectFromUsdk plugin action by reading a deviceId from the arguments, finding
 * the matching uSDKDevice through the shared DeviceManager instance, and asking that device to
 * QC-disconnect. The answer reaches the caller through onResult: from the ICallback once the
 * device reports back, or straight away when the device cannot be found or an exception is thrown
 * while starting the call.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONArray;
import org.json.JSONObject;

public class QcDisconnect extends UpPluginAction {

    /**
     * Fully qualified class name and the action key that getAction returns for this handler.
     */
    public static String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.QcDisconnect";
    public static String ACTION_NAME = "qcDisconnectFromUsdk";

    /**
     * Keeps nothing from the platform argument, so this action holds no state of its own.
     */
    public QcDisconnect(PluginPlatform pluginPlatform){
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void execute(String plugin, JSONObject args, Activity activity) {
        super.execute(plugin, args, activity);
        try {
            UsdkPluginLog.logger().info("QcDisconnect arguments =  {}", args);
            // If DeviceManager cannot resolve this deviceId, usdkDevice is null and the branch
            // below handles it.
            String deviceId = JsonHelper.optString(args, "deviceId");
            uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
            if (usdkDevice == null) {
                UsdkPluginLog.logger().info("QcDisconnect no device");
                // An unknown device is reported as a parameter error with an empty JSONObject as
                // data, and the method returns before any SDK call.
                onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(),PluginError.PARAM_ERROR.getName(),new JSONObject()));
                return;
            }
            // The disconnect finishes later, so execute returns on this path with no result yet;
            // the answer is sent from onSuccess or onFailure.
            usdkDevice.QCDisconnect(new ICallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    UsdkPluginLog.logger().info("QcDisconnect onSuccess o {}",o);
                    // The object passed to onSuccess is only logged, and the caller gets the
                    // success code with an empty JSONArray.
                    onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(),
                            PluginErrorCode.SUCCESS.getName(), new JSONArray()));
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    UsdkPluginLog.logger().info("QcDisconnect uSDKError {}",uSDKError);

                    // Starts from the plugin's USDK_ERROR code and name. When an error object is
                    // present, they are replaced by the SDK's numeric code turned into a string
                    // and its description; for example, code 12 becomes "12".
                    String errorCode = PluginError.USDK_ERROR.getErrorCode();
                    String msg = PluginError.USDK_ERROR.getName();
                    if(uSDKError!=null){
                        errorCode = uSDKError.getCode()+"";
                        msg = uSDKError.getDescription();
                    }
                    onResult(ResultUtil.createJsonResult(errorCode, msg,new JSONArray()));
                }
            });

        } catch (Exception e) {
            // Any exception thrown during the lookup or while starting the disconnect is reported
            // as EXCEPTION with an empty JSONArray.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginErrorCode.EXCEPTION.getCode(),
                    PluginErrorCode.EXCEPTION.getName(), new JSONArray()));
        }

    }


}
