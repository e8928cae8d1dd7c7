/*
 * Answers the captive-portal query by asking the shared Wi-Fi plugin provider whether the current
 * Wi-Fi is a captive portal, and returns that boolean as a success result within the same call,
 * with no callback; the incoming parameters are only logged.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.WifiPluginProvider;

import org.json.JSONObject;

public class CaptivePortalWifi extends UpWifiPluginAction {

    public CaptivePortalWifi(PluginPlatform platform) {
        super(platform);
    }

    public static final String ACTION_NAME = "captivePortalWifiForWifiPlugin";

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("CaptivePortalWifiAction execute param is {}", param);
        final WifiPluginProvider provider = UpWifiPluginManager.getInstance().getWifiPluginProvider();
        // The provider's answer is the success payload, so false still arrives as a success, not
        // as a failure code.
        invokeSuccessResult(provider.isCaptivePortalWifi());
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
