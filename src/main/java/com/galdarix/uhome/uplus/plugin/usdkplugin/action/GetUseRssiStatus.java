/*
 * Reports whether the uSDK Binding singleton uses its RSSI strategy for the qc flow or the ble
 * flow, chosen by the type argument. The check runs synchronously on the calling thread and
 * replies once through onResult with a boolean as data.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.bind.Binding;

import org.json.JSONObject;

public class GetUseRssiStatus extends UpPluginAction {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetUseRssiStatus";
    public static final String ACTION = "getUseRssiStatus";

    public GetUseRssiStatus(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UsdkPluginLog.logger().info("getUseRssiStatus arguments {}", args);
        // Null args get a PARAM_ERROR reply without any call to the SDK.
        if (args == null) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
            return;
        }

        try {
            // A missing type makes get throw, and a non-string value fails the cast. Both cases
            // land in the catch and reply EXCEPTION with an empty object.
            String type = (String) args.get("type");
            UsdkPluginLog.logger().info("getUseRssiStatus type is {}", type);
            boolean result;
            // Matching ignores case, so "QC" and "Ble" are accepted. Any other type replies
            // PARAM_ERROR with false as data.
            if (type.equalsIgnoreCase("qc")) {
                result = Binding.getSingleInstance().getIsUseQCRSSIStrategy();
            } else if (type.equalsIgnoreCase("ble")) {
                result = Binding.getSingleInstance().getIsUseBLERSSIStrategy();
            } else {
                onResult(ResultUtil.createJsonResult(
                        PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), false));
                return;
            }
            UsdkPluginLog.logger().info("getUseRssiStatus result is {}", result);
            onResult(
                    ResultUtil.createJsonResult(
                            PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), result)
            );
        } catch (Exception e) {
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
            e.printStackTrace();
        }
    }
}
