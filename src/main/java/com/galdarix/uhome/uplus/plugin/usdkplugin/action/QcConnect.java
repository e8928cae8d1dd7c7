/*
 * Starts a uSDK QC connection on a device known to DeviceManager and replies once the SDK callback
 * fires. execute reads deviceId, the istGetAllProperty flag (default false) and qcFlowType from
 * the arguments, then looks the device up. It calls QCConnect with a QCConnectInfo built from the
 * flag and flow type. Success replies with the PluginErrorCode SUCCESS code and an empty JSON
 * array; SDK failures reply with the SDK's own code and description.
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
import com.galdarix.uhome.usdk.api.QCConnectInfo;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONArray;
import org.json.JSONObject;

public class QcConnect extends UpPluginAction {

    public static String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.QcConnect";
    public static String ACTION_NAME = "qcConnectFromUsdk";

    public QcConnect(PluginPlatform mPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);

        try {
            UsdkPluginLog.logger().info("QcConnect arguments =  {}", args);
            String deviceId = JsonHelper.optString(args, "deviceId");
            // The flag is read under the key istGetAllProperty, so callers must send that exact
            // key. Without it, false is passed to setGetAllProperty.
            boolean isGetAllProperty = JsonHelper.optBoolean(args, "istGetAllProperty", false);
            int qcFlowType = JsonHelper.optInt(args, "qcFlowType");

            uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            // An unknown device ID replies PARAM_ERROR, and QCConnect is never called.
            if (device == null) {
                UsdkPluginLog.logger().info("QcConnect no device");
                onResult(
                        ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject())
                );
                return;
            }else {
                device.QCConnect(new QCConnectInfo.Builder().setGetAllProperty(isGetAllProperty)
                        .setQCFlowType(qcFlowType).build(), new ICallback() {
                    @Override
                    public void onSuccess(Object o) {
                        UsdkPluginLog.logger().info("QcConnect onSuccess o {}", o);
                        onResult(ResultUtil.createJsonResult(
                                PluginErrorCode.SUCCESS.getCode(),
                                PluginErrorCode.SUCCESS.getName(),
                                new JSONArray()));
                    }

                    @Override
                    public void onFailure(uSDKError e) {
                        UsdkPluginLog.logger().info("QcConnect uSDKError {}", e);
                        // These defaults apply only when the SDK passes a null error. Otherwise
                        // the SDK's numeric code is sent as a string.
                        String errCode = PluginError.USDK_ERROR.getErrorCode();
                        String errInfo = PluginError.USDK_ERROR.getName();
                        if (e != null) {
                            errCode = String.valueOf(e.getCode());
                            errInfo = e.getDescription();
                        }
                        onResult(ResultUtil.createJsonResult(errCode, errInfo, new JSONArray()));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResult(
                    ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject())
            );
        }
    }
}
