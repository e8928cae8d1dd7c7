/*
 * Adds a Wi-Fi check in front of the inherited handling. execute asks WifiUtil whether Wi-Fi is
 * enabled for the activity and, only if it is, hands the same arguments to the parent's execute;
 * getAction gives this action its own name.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import org.json.JSONObject;

/**
 * "getWifiInfoForWifiPlugin": as getWifiInfoForNotCheckWiFi, once Wi-Fi is checked to be on;
 * with Wi-Fi off it fails with WIFI_DISABLED.
 */
public class UpGetConnectWifiInfo extends UpGetConnectWifiInfoNotCheckWifi {
    public static final String ACTION_NAME = "getWifiInfoForWifiPlugin";

    public UpGetConnectWifiInfo(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, Activity activity) {
        // Checked before the parent runs, so with Wi-Fi off none of the parent's work happens and
        // the caller gets only the WIFI_DISABLED failure.
        if (!WifiUtil.isWifiEnabled(activity)) {
            UpWifiPluginLog.logger().debug("UpGetConnectWifiInfo wifi is off");
            invokeFailureResult(ErrConstant.ErrCode.WIFI_DISABLED, "wifi\u4e0d\u53ef\u7528");
            return;
        }
        super.execute(action, param, activity);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
