/*
 * Opens the system Wi-Fi settings screen from the calling activity. It first asks the shared
 * provider whether any activity can handle the Wi-Fi settings intent, and starts the intent only
 * then. Having no handler and any exception thrown along the way both end in the same OPERATE_FAIL
 * failure.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.WifiPluginProvider;

import org.json.JSONObject;

public class UpJumpWifiSettingPage extends UpWifiPluginAction {

    public static final String ACTION_NAME = "jumpSettingForWifiPlugin";

    public UpJumpWifiSettingPage(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("UpJumWifiSettingPage execute param is {}", param);
        final WifiPluginProvider provider = UpWifiPluginManager.getInstance().getWifiPluginProvider();
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // Only a result above zero starts the intent; checking first avoids launching an
            // intent that nothing on the device can receive.
            if (provider.queryIntentActivities(activity, intent) > 0) {
                UpWifiPluginLog.logger().debug("UpJumWifiSettingPage execute open wifi set page");
                activity.startActivity(intent);
                // The success result carries no data and is sent as soon as startActivity returns,
                // not when the settings screen appears or closes.
                invokeSuccessResult(null);
            } else {
                UpWifiPluginLog.logger().debug("UpJumWifiSettingPage no activity can be performed for the given intent");
                invokeFailureResult(ErrConstant.ErrCode.OPERATE_FAIL, ErrConstant.ErrInfo.OPERATE_FAIL);
            }
        } catch (Exception e) {
            UpWifiPluginLog.logger().error("UpJumWifiSettingPage.execute() error", e);
            // Catching Exception covers errors from the provider query as well as from
            // startActivity, such as an ActivityNotFoundException thrown at launch.
            invokeFailureResult(ErrConstant.ErrCode.OPERATE_FAIL, ErrConstant.ErrInfo.OPERATE_FAIL);
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
